/*
 * Shows the user's wallet (integrity deposit, cash award, account balance and service revenue)
 * fetched from the wallet query endpoint, and opens a withdrawal screen for whichever row is
 * tapped. onCreate wires every clickable view to one shared listener and calls requestWallet,
 * whose response handler fills the amount fields and text views. Those fields then feed the extras
 * of the withdrawal intents. When a recharge (request 290) or withdrawal (request 296) screen
 * returns RESULT_OK, the wallet is queried again, so the amounts shown and passed on follow the
 * server after each change.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.RechargeOrderModel;
import com.briveno.android.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 充值提现：显示诚信保证金、现金奖励、账户余额、服务收入，各项进入提现页面
 */
public class RechargeWithdrawalsActivity extends BaseActivity {

	@InjectView(R.id.recharge_withdrawals_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.recharge_withdrawals_deposit_textview)
	private TextView depositTextView;
	@InjectView(R.id.recharge_withdrawals_cash_award_textview)
	private TextView cashAwardTextView;
	@InjectView(R.id.recharge_withdrawals_account_balance_textview)
	private TextView accountBalanceTextView;
	@InjectView(R.id.recharge_withdrawals_service_revenue_textview)
	private TextView serviceRevenueTextView;
	@InjectView(R.id.recharge_withdrawals_recharge_textview)
	private TextView rechargeTextView;

	/**
	 * Stays 0 when the application holds no model; the wallet request then sends "0" as Uid.
	 */
	private int uid;
	/** 诚信保证金的充值订单，未缴纳时为null */
	private RechargeOrderModel depositOrder;
	/**
	 * Start at "0" so a row tapped before the wallet response arrives still passes a numeric
	 * amount.
	 */
	private String cashAward = "0";
	private String accountBalance = "0";
	private String serviceRevenue = "0";

	/**
	 * Single listener for the back arrow, the recharge link and the four wallet rows, dispatched
	 * by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recharge_withdrawals_back_imageview:
				finish();
				break;
			case R.id.recharge_withdrawals_recharge_textview: {
				Intent intent = new Intent(RechargeWithdrawalsActivity.this, FreeExchangeActivity.class);
				intent.putExtra("type", "free_exchange");
				// Request code 290 is checked in onActivityResult to reload the wallet after a
				// recharge.
				startActivityForResult(intent, 290);
				break;
			}
			case R.id.recharge_withdrawals_deposit_rel:
				// The deposit row does nothing until a deposit order exists; when it does, the
				// withdrawal screen also gets the order number.
				if (depositOrder != null) {
					Intent intent = withdrawals("integrity_deposit", String.valueOf(depositOrder.getMoney()));
					intent.putExtra("orderNo", depositOrder.getOrderNo());
					startActivityForResult(intent, 296);
				}
				break;
			case R.id.recharge_withdrawals_cash_award_rel:
				startActivityForResult(withdrawals("cash_award", cashAward), 296);
				break;
			case R.id.recharge_withdrawals_account_balance_rel:
				startActivityForResult(withdrawals("account_balance", accountBalance), 296);
				break;
			case R.id.recharge_withdrawals_service_revenue_rel:
				startActivityForResult(withdrawals("service_revenue", serviceRevenue), 296);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_withdrawals_view_lin);
		ApplicationModel applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			uid = applicationModel.getUid();
		}
		backImageView.setOnClickListener(onClickListener);
		rechargeTextView.setOnClickListener(onClickListener);
		findViewById(R.id.recharge_withdrawals_deposit_rel).setOnClickListener(onClickListener);
		findViewById(R.id.recharge_withdrawals_cash_award_rel).setOnClickListener(onClickListener);
		findViewById(R.id.recharge_withdrawals_account_balance_rel).setOnClickListener(onClickListener);
		findViewById(R.id.recharge_withdrawals_service_revenue_rel).setOnClickListener(onClickListener);
		// Loads the amounts at start; onActivityResult repeats it after a successful child screen.
		requestWallet();
	}

	/** WithdrawalsActivity needs amounts as a numeric string */
	private Intent withdrawals(String type, String amounts) {
		Intent intent = new Intent(this, WithdrawalsActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("amounts", amounts);
		return intent;
	}

	/**
	 * Posts the Uid with the session cookie; status 0 fills the fields and views, 1 toasts the
	 * server's error message, 2 toasts the not-logged-in text.
	 */
	private void requestWallet() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.tripswap.example/api/exchangetrav/walletQuery", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							switch (jsonObject.getInt("status")) {
							case 0:
								JSONObject data = jsonObject.getJSONObject("data");
								// String.valueOf(double) always keeps a decimal part, so 12 from
								// the server becomes "12.0" and 0 becomes "0.0".
								cashAward = String.valueOf(data.getDouble("CashAward"));
								accountBalance = String.valueOf(data.getDouble("AccountBalance"));
								serviceRevenue = String.valueOf(data.getDouble("ServiceRevenue"));
								String order = data.getString("RechargeOrder");
								// The server sends RechargeOrder as a string; the literal text
								// "null" means no deposit order, anything else is read as JSON by
								// Jackson.
								depositOrder = order.equals("null") ? null : new ObjectMapper().readValue(order, RechargeOrderModel.class);
								depositTextView.setText(getString(R.string.rw_amount_yuan, depositOrder == null ? "0" : String.valueOf(depositOrder.getMoney())));
								cashAwardTextView.setText(getString(R.string.rw_amount_yuan, cashAward));
								accountBalanceTextView.setText(getString(R.string.rw_amount_yuan, accountBalance));
								serviceRevenueTextView.setText(getString(R.string.rw_amount_yuan, serviceRevenue));
								// The recharge link is offered only while no deposit order exists,
								// and hidden once one does.
								rechargeTextView.setVisibility(depositOrder == null ? View.VISIBLE : View.GONE);
								break;
							case 1:
								Util.toastMessage(RechargeWithdrawalsActivity.this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
								break;
							case 2:
								Util.toastMessage(RechargeWithdrawalsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
								break;
							}
						} catch (Exception e) {
							// A malformed response or a missing key stops here, leaving the
							// earlier amounts and views unchanged.
							e.printStackTrace();
						}
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Uid", String.valueOf(uid));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The session cookie from the application is sent so the server can tie the
				// request to the logged-in user.
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled child screen, leaves the shown amounts as they
		// are.
		if ((requestCode == 296 || requestCode == 290) && resultCode == RESULT_OK) {
			requestWallet();
		}
	}
}
