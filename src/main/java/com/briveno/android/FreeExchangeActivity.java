/*
 * Joins the user to a circle of the type passed in the intent extra "type". The user must tick the
 * terms checkbox before the confirm label is enabled. Confirm sends a deposit request with
 * LoadingStringRequest. On status 0 the cached ApplicationModel is marked as a member and saved,
 * and SlidingScreenActivity is started for result with the same type. When that guide screen
 * returns, this activity finishes with RESULT_OK and the type, so the caller can switch to that
 * section.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 加入自由交换圈子：同意条款并缴纳诚信保证金，成功后展示对应的引导页并返回type
 */
public class FreeExchangeActivity extends BaseActivity {

	@InjectView(R.id.free_exchange_avatar_imageview)
	private ImageView avatarImageView;
	@InjectView(R.id.free_exchange_nickname_textview)
	private TextView nickNameTextView;
	@InjectView(R.id.free_exchange_clause_checkbox)
	private CheckBox clauseCheckBox;
	@InjectView(R.id.free_exchange_clause_checkbox_textview)
	private TextView clauseTextView;
	@InjectView(R.id.free_exchange_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.free_exchange_confirm_textview)
	private TextView confirmTextView;

	/** free_exchange 或 local_service */
	private String type;
	/**
	 * Taken from the application at creation. It is used for the avatar, for the Uid request
	 * parameter and for storing the new member flag.
	 */
	private ApplicationModel applicationModel;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.free_exchange_back_imageview:
				finish();
				break;
			// Opens the terms page in WebViewActivity with isVerification false.
			case R.id.free_exchange_clause_checkbox_textview: {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("isVerification", false);
				intent.putExtra("name", getString(R.string.detailed_terms));
				intent.putExtra("url", "http://www.tripswap.example/stipulation.html");
				startActivity(intent);
				break;
			}
			case R.id.free_exchange_confirm_textview:
				requestJoin();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_exchange_view_rel);
		type = getIntent().getStringExtra("type");
		applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			ImageLoader.getInstance().displayImage(applicationModel.getAvatar(), avatarImageView, MainApplication.avatarOptions);
			nickNameTextView.setText(applicationModel.getNick());
		}
		clauseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Follows the checkbox state, so confirm works only while the terms are ticked.
				confirmTextView.setEnabled(isChecked);
			}
		});
		backImageView.setOnClickListener(onClickListener);
		clauseTextView.setOnClickListener(onClickListener);
		confirmTextView.setOnClickListener(onClickListener);
	}

	/**
	 * 缴纳诚信保证金(Rtype 1)，成功即成为圈子成员
	 */
	private void requestJoin() {
		// Posts Uid and Rtype with the session cookie. Status 1 shows the server's error message,
		// status 2 shows not-logged-in, and a parse error is only printed.
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.tripswap.example/api/exchangetrav/rechargeadd", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							switch (jsonObject.getInt("status")) {
							case 0:
								// Sets the member flag in memory and saves the whole model through
								// FileHelper, so it is still there on the next launch.
								applicationModel.setMemberFlag(1);
								FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
								Intent intent = new Intent(FreeExchangeActivity.this, SlidingScreenActivity.class);
								intent.putExtra("type", type);
								// Request code 298 is matched in onActivityResult.
								startActivityForResult(intent, 298);
								break;
							case 1:
								Util.toastMessage(FreeExchangeActivity.this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
								break;
							case 2:
								Util.toastMessage(FreeExchangeActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Uid", String.valueOf(applicationModel.getUid()));
				params.put("Rtype", "1");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code from the guide screen is not checked, so any return from it finishes
		// this screen with RESULT_OK and the type.
		if (requestCode == 298) {// 引导页看完，通知调用页切换到对应栏目
			Intent intent = new Intent();
			intent.putExtra("type", type);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether or not the join succeeded.
		super.onDestroy();
		// SwapReservationActivityNew sets this before starting this screen
		MainApplication.swap_keyboard = false;
	}
}
