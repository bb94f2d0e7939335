/*
 * Shows the signed-in user's payment accounts in a pull-to-refresh list. Accounts come from a
 * cookie-authenticated POST, are parsed with Jackson into QueryPayAccountModel objects, and are
 * held in mAccountModels, which the inner adapter reads. Query, add and set-default requests all
 * go through executeRequest: a successful add triggers a fresh query, and the set-default reply is
 * parsed by the same listener as the query. When launched with the extra type "choose", a tapped
 * row is returned to the caller as the result; otherwise tapping a non-default row asks to make it
 * the default.
 */
package com.briveno.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.QueryPayAccountModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/*
 * 支付宝列表
 */
public class AlipayListActivity extends BaseActivity {
	@InjectView(R.id.alipay_imageview)
	private ImageView imageView;
	@InjectView(R.id.alipay_tip_textview)
	private TextView tipTextView;
	@InjectView(R.id.alipay_bound_alipay_textview)
	private TextView boundTextView;
	@InjectView(R.id.alipay_listview)
	private PullToRefreshListView mPullToRefreshListView;
	@InjectView(R.id.alipay_add_imageview)
	private ImageView addImageView;//添加
	@InjectView(R.id.alipay_rootview_rel)
	private RelativeLayout rootView;
	@InjectView(R.id.alipay_back_imageview)
	private ImageView backImageView;

	/**
	 * Backing list shared by the adapter and the query listener; it is only replaced, by clear
	 * then add, when a parsed array has at least one element.
	 */
	private List<QueryPayAccountModel> mAccountModels;
	private ListView mListView;
	private AlipayAdapter mAdapter;
	/**
	 * Set only in onCreate when a cookie exists; otherwise it stays 0 and any later query sends
	 * Uid "0".
	 */
	private int uid;
	/**
	 * Overwritten in onCreate by the "type" intent extra, which is null when absent; null or any
	 * value other than "choose" gives the normal tap behaviour.
	 */
	private String type = "normal";//type:choose or normal

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("AlipayActivity-->onCreateView");
		setContentView(R.layout.alipay_listview_rel);
		type = getIntent().getStringExtra("type");
		
		mAccountModels = new ArrayList<QueryPayAccountModel>();
		mAdapter = new AlipayAdapter();
		// Setting the adapter before any data arrives is fine because getCount reports the empty
		// list as 0 rows.
		mPullToRefreshListView.setAdapter(mAdapter);
		// Only pulling down from the top of the list starts a refresh.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The list stays hidden until the query listener receives a non-empty array and swaps it
        // in for the empty-state image and prompts.
        mListView.setVisibility(View.GONE);

		// set pull to refresh
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// reloading.
				String label = DateUtils
						.formatDateTime(
								AlipayListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				requestPayAccountQuery();
			}
		});
		
		
		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddAlertDialog();
			}
		});
		
		boundTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddAlertDialog();
			}
		});
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Without a cookie, neither uid nor an initial query is set, so the list stays hidden
		// until the user pulls to refresh.
		if(!TextUtils.isEmpty(application.getCookie())){
			uid = application.getApplicationModel().getUid();
			requestPayAccountQuery();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("AlipayActivity-->onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One row per account in mAccountModels; the default account (getDefaultAccount() == 1) gets
	 * its own icon and every other row gets the plain one.
	 */
	private class AlipayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAccountModels != null ? mAccountModels.size() : 0;
		}

		@Override
		public QueryPayAccountModel getItem(int position) {
			return mAccountModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; a recycled row is fully rebound
			// below, including a new click listener.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.alipay_listview_item_rel, parent, false);
			
			TextView textView = ViewHolder.get(convertView,R.id.alipay_item_account_number_textview);
			ImageView imageView = ViewHolder.get(convertView,R.id.alipay_item_imageview);
			
			QueryPayAccountModel tempAccountModel = mAccountModels.get(position);
			textView.setText(tempAccountModel.getAccount());
			if(tempAccountModel.getDefaultAccount()==1){
				imageView.setImageResource(R.drawable.pay_default_icon);
			}else{
				imageView.setImageResource(R.drawable.mm_submenu_normal);
			}
			
			// The listener captures this bind's position and re-reads the model on click, so a
			// recycled row acts on the account it now shows. In choose mode the account goes back
			// as the "model" extra with RESULT_OK; otherwise only a non-default row opens the
			// confirm dialog, and tapping the default row does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Logger.d("position-->" + position);
					QueryPayAccountModel tempAccountModel = mAccountModels.get(position);
					if("choose".equals(type)){
						Intent intent = new Intent();
						intent.putExtra("model", tempAccountModel);
						setResult(RESULT_OK,intent);
						finish();
					}else if(tempAccountModel.getDefaultAccount()!=1){
						settingHandler(tempAccountModel);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Posts the user's Uid with the session cookie to load the account list; replies and failures
	 * go to the two listeners below.
	 */
	private void requestPayAccountQuery() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.service.example/api/exchangetrav/payAccountQuery", responseListenerPayAccountQuery(),
				errorListenerPayAccountQuery(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Uid", String.valueOf(uid));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};

		executeRequest(request);
	}

	private Response.Listener<String> responseListenerPayAccountQuery() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Resets the pull header on every reply, including replies to set-default requests
				// that no pull started.
				onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					// Status 0 carries data, 1 carries error.msg to toast, and 2 means not logged
					// in. Any other status is ignored, and a missing key throws JSONException,
					// which is only printed.
					switch (status) {// 判断状态
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						String queryPayAccount = data.getString("QueryPayAccount");
						// The org.json getString returns the text "null" for a JSON null, which
						// skips parsing and leaves the list unchanged. For an array value it
						// returns the array's JSON text, which Jackson then reads into
						// QueryPayAccountModel[].
						if (!queryPayAccount.equals("null")) {
							ObjectMapper mapper = new ObjectMapper();
							QueryPayAccountModel[] accountModels;
							try {
								accountModels = mapper.readValue(queryPayAccount.toString(), QueryPayAccountModel[].class);
								// An empty array, like a null value, leaves the old rows and the
								// empty-state views untouched.
								if (accountModels != null && accountModels.length > 0) {
									mAccountModels.clear();
									for (QueryPayAccountModel model : accountModels) {
										// Each account flagged as default is passed to
										// FileHelper.saveMobilePhoneMemory under ALIPAY_MODEL, in
										// array order.
										if(model.getDefaultAccount()==1){
											FileHelper.saveMobilePhoneMemory(mContext, model, FileHelper.ALIPAY_MODEL);
										}
										mAccountModels.add(model);
									}

									// Hides the empty-state views and shows the list before the
									// adapter is notified.
									imageView.setVisibility(View.GONE);
									tipTextView.setVisibility(View.GONE);
									boundTextView.setVisibility(View.GONE);
		                            mListView.setVisibility(View.VISIBLE);
									mAdapter.notifyDataSetChanged();
								}
									
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					case 1:
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(AlipayListActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(AlipayListActivity.this, getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/*用户手放开刷新后重置刷新状态*/
	private void onRefreshComplete() {
		// Delays the header reset by 500 ms; the Handler binds to the calling thread's looper,
		// which is the main thread for Volley callbacks.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	private Response.ErrorListener errorListenerPayAccountQuery() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onRefreshComplete();
				
				String msg = error.getMessage();
				if (msg != null) {
					// A message containing "hostname" is shown as not-connected text; any other
					// message, or none at all, is shown as network-busy text.
					if (msg.lastIndexOf("hostname") != -1) {
						msg = getString(R.string.the_network_not_connected);
					} else {
						msg = getString(R.string.network_busy);
					}
				} else {
					msg = getString(R.string.network_busy);
				}
				
				Util.toastMessage(AlipayListActivity.this, msg, Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d("AlipayActivity-->onStop");
		// Passes this activity as the tag, the same tag executeRequest gives
		// RequestManager.addRequest, so requests started here are cancelled when the screen stops.
		cancelAll(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("AlipayActivity-requestCode->" + requestCode);
		Logger.d("AlipayActivity-resultCode->" + resultCode);
		switch (requestCode) {
		}
	}

	/**
	 * Asks for confirmation, then posts Uid and the chosen account to make it the default. The
	 * reply goes to responseListenerPayAccountQuery, so it must have the same status and
	 * data.QueryPayAccount shape as a query reply for the list to be redrawn. Failures use the
	 * shared BaseActivity listener.
	 */
	private void settingHandler(final QueryPayAccountModel model) {
		Logger.d("-->" + model);

		CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(this);
		customBuilder.setTitle(getString(R.string.settings))
				.setMessage(getString(R.string.confirmation_set_pay_treasure_account_number))
				.setNegativeButton(getString(R.string.yht_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
								"https://www.service.example/api/exchangetrav/DefaultAccountedit", responseListenerPayAccountQuery(), errorListener(), AlipayListActivity.this) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("Uid", String.valueOf(uid));
								params.put("Account", model.getAccount());
								Logger.d("AlipayListActivity-params->" + params);
								return params;
							}

							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								HashMap<String, String> headers = new HashMap<String, String>();
								headers.put("Cookie", application.getCookie());
								return headers;
							}
						};

						executeRequest(request);
					}
				});

		customBuilder.create().show();
	}
	
	/**
	 * Opens an input dialog for a real name and an account. Confirm does nothing while either
	 * field is empty, so the dialog stays open until both are filled.
	 */
	private void showAddAlertDialog(){
		final Dialog dialog = new Dialog(AlipayListActivity.this, R.style.CustomInputDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.bound_alipay_alert_dialog_view_lin);
		dialog.show();
		
		final EditText realNameEditText = (EditText)dialog.findViewById(R.id.bound_alipay_alert_dialog_real_name_edittext);
		final EditText emailEditText = (EditText)dialog.findViewById(R.id.bound_alipay_alert_dialog_alipay_email_edittext);
		TextView confirmTextView = (TextView)dialog.findViewById(R.id.bound_alipay_alert_dialog_confirm_textview);
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(realNameEditText.getText().toString()))
					return;
				if(TextUtils.isEmpty(emailEditText.getText().toString()))
					return;
				
				// The dialog is cancelled before the request is posted, and both fields are read
				// again for the call.
				dialog.cancel();
				requestExchangetravPayAccountAdd(realNameEditText.getText().toString(),emailEditText.getText().toString());
			}
		});
	}
	

	/**
	 * Posts a new account with Type "0" and Default "0", so an added account is never made the
	 * default here; the name and account come from the dialog.
	 */
	private void requestExchangetravPayAccountAdd(final String name,final String account) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
				"https://www.service.example/api/exchangetrav/payAccountAdd", responseListenerPayAccountAdd(), errorListener(), AlipayListActivity.this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Uid", String.valueOf(uid));
				params.put("Type","0");
				params.put("Account",account);
				params.put("UserName", name);
				params.put("Default", "0");
				Logger.d("AlipayListActivity-params->" + params);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};

		executeRequest(request);
	}

	private Response.Listener<String> responseListenerPayAccountAdd() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {// 判断状态
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						Logger.d("AlipayListActivity-data->" + data);
						// On success the reply data is only logged and the list is reloaded by a
						// fresh query, so the new row appears only after that second reply.
						requestPayAccountQuery();
						break;
					case 1:
						JSONObject error = jsonObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(AlipayListActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(AlipayListActivity.this, getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
