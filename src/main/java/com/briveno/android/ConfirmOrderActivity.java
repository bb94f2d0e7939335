/*
 * Shows a summary of a travel order built from the extras of the launching Intent, and submits it
 * to the server either as a new order or as an edit of an existing one. onCreate copies the extras
 * into fields and turns each reserved feature service into two things: a display row for the list
 * and an entry in a JSON form. It then fills the text views. A tap on the reserve view sends the
 * edit request when an order id came in and the create request otherwise; both send the same order
 * fields plus a cookie header and share one response listener. On a success status that listener
 * parses the returned order, hands it back to the caller as the activity result and closes the
 * screen.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.model.TravelOrderModel;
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

/**
 * @see <h5>确认预定订单界面</h5>
 */
public class ConfirmOrderActivity extends BaseActivity {

	@InjectView(R.id.confirm_order_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.confirm_order_listview)
	private ListView mListView;
	@InjectView(R.id.confirm_order_start_time_textview)
	private TextView startTimeTextView;
	@InjectView(R.id.confirm_order_end_time_textview)
	private TextView endTimeTextView;
	@InjectView(R.id.confirm_order_travel_number_textview)
	private TextView numberTextView;
	@InjectView(R.id.confirm_order_message_textview)
	private TextView messageTextView;
	@InjectView(R.id.confirm_order_agreement_price_textview)
	private TextView agreementPriceTextView;
	@InjectView(R.id.confirm_order_total_price_textview)
	private TextView totalPriceTextView;
	@InjectView(R.id.confirm_order_confirm_order_textview)
	private TextView reserveTextView;

	private SimpleAdapter simpleAdapter;
	/**
	 * Rows for the SimpleAdapter; each map uses the keys serviceName and servicePrice, which must
	 * match the from array given to the adapter.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

	/**
	 * Order fields are copied from the Intent in onCreate and read again when request parameters
	 * are built; getStringExtra leaves a field null when its extra is absent.
	 */
	private String host = "";
	private String memberCount = "";
	private String discount = "";
	private String startTime = "";
	private String endTime = "";
	private String clientLeaveWord = "";
	/**
	 * JSON text of the reserved services; it stays empty when no service is reserved or
	 * serialization fails, and a reserve tap then sends nothing.
	 */
	private String orderFeatureForm = "";
	private int originalPrice = 0;

	/**
	 * -1 marks a new order; any other value selects the edit request and the "modified" toast.
	 */
	private int orderId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_view_rel);

		List<FeatureServeModel> featureServes = new ArrayList<FeatureServeModel>();

		Intent intent = getIntent();
		host = intent.getStringExtra("Host");
		memberCount = intent.getStringExtra("MemberCount");
		discount = intent.getStringExtra("Discount");
		originalPrice = intent.getIntExtra("OriginalPrice", 0);
		startTime = intent.getStringExtra("StartTime");
		endTime = intent.getStringExtra("EndTime");
		clientLeaveWord = intent.getStringExtra("ClientLeaveWord");
		// Unchecked cast: the caller must put a List of FeatureServeModel under this key.
		featureServes = (List<FeatureServeModel>) intent.getSerializableExtra("featureServes");
		orderId = intent.getIntExtra("orderId", -1);
		Logger.d("orderId-->" + orderId);

		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		int len = featureServes.size();
		for (int i = 0; i < len; i++) {
			FeatureServeModel featureServeModel = featureServes.get(i);
			// Services not flagged as reserved are left out of both the display rows and the JSON
			// form.
			if (featureServeModel.isReserve()) {
				Map<String, String> map = new HashMap<String, String>();
				// For example, name "Guide" with frequency 2 gives the label "Guide x 2".
				map.put("serviceName", featureServeModel.getName() + " x " + featureServeModel.getFrequency());
				map.put("servicePrice", "￥" + featureServeModel.getServeCharge() + "元");
				mData.add(map);

				Map<String, Object> orderFeatureMap = new HashMap<String, Object>();
				// Every service entry gets the whole order's start and end times, converted by
				// Util.getDateValue and parsed as an Integer, so that conversion must yield a
				// decimal integer string or valueOf throws NumberFormatException.
				orderFeatureMap.put("EndTime", Integer.valueOf(Util.getDateValue(endTime)));
				orderFeatureMap.put("FeatureServeId", featureServeModel.getId());
				orderFeatureMap.put("Price", featureServeModel.getServeCharge());
				orderFeatureMap.put("ServeContent", featureServeModel.getContent());
				orderFeatureMap.put("ServeName", featureServeModel.getName());
				orderFeatureMap.put("ServiceCityId", featureServeModel.getServiceCity().getCityId());
				orderFeatureMap.put("ServiceTypeId", featureServeModel.getServiceType().getId());
				orderFeatureMap.put("StartTime", Integer.valueOf(Util.getDateValue(startTime)));
				orderFeatureMap.put("Times", featureServeModel.getFrequency());
				mapList.add(orderFeatureMap);
			}
		}

		// With at least one reserved service the form becomes {"OrderFeatures":[{...},...]}; with
		// none it stays empty.
		if (mapList.size() > 0) {
			Map<String, List<Map<String, Object>>> orderFeatureFormMap = new HashMap<String, List<Map<String, Object>>>();
			orderFeatureFormMap.put("OrderFeatures", mapList);
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				orderFeatureForm = objectMapper.writeValueAsString(orderFeatureFormMap);
			} catch (JsonProcessingException e) {
				// On failure the form keeps its earlier empty value, so the reserve tap will not
				// send.
				e.printStackTrace();
			}
		}

		Logger.d("预定订单中选择的当地服务数据json-->" + orderFeatureForm);

		simpleAdapter = new SimpleAdapter(mContext, mData, R.layout.confirm_order_listview_item_rel,
				new String[] { "serviceName", "servicePrice" }, new int[] {
						R.id.confirm_order_item_service_name_textview, R.id.confirm_order_item_price_textview });
		mListView.setAdapter(simpleAdapter);

		startTimeTextView.setText(startTime);
		endTimeTextView.setText(endTime);
		numberTextView.setText(memberCount + getString(R.string.person));
		messageTextView.setText(clientLeaveWord);
		// The discount extra is shown as the agreement price and originalPrice as the total.
		agreementPriceTextView.setText("￥" + discount + getString(R.string.yuan));
		totalPriceTextView.setText("￥" + originalPrice + getString(R.string.yuan));

		backImageView.setOnClickListener(onClickListener);
		reserveTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Volley calls getParams when it builds the POST body, so the request carries the field values
	 * current at that time.
	 */
	private void requestOrderCreate() {
		String url = "https://www.sample-host.example/api/order/newcreate";
		LoadingStringRequest stringRequest = new LoadingStringRequest(Method.POST, url, responseListenerOrder(),
				errorListener(), this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Host", host);
				params.put("MemberCount", memberCount);
				params.put("Discount", discount);
				params.put("OriginalPrice", String.valueOf(originalPrice));
				params.put("StartTime", Util.getDateValue(startTime));
				params.put("EndTime", Util.getDateValue(endTime));
				params.put("ClientLeaveWord", clientLeaveWord);
				params.put("OrderFeatureForm", orderFeatureForm);
				Logger.d("params-->" + params);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The session cookie kept by the application authenticates the request.
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(stringRequest);
	}

	/**
	 * Same parameters as the create request, except that the order id is sent as oid in place of
	 * Host.
	 */
	private void requestOrderEdit() {
		String url = "https://www.sample-host.example/api/order/newedit";
		LoadingStringRequest stringRequest = new LoadingStringRequest(Method.POST, url, responseListenerOrder(),
				errorListener(), this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("oid", String.valueOf(orderId));
				params.put("MemberCount", memberCount);
				params.put("Discount", discount);
				params.put("OriginalPrice", String.valueOf(originalPrice));
				params.put("StartTime", Util.getDateValue(startTime));
				params.put("EndTime", Util.getDateValue(endTime));
				params.put("ClientLeaveWord", clientLeaveWord);
				params.put("OrderFeatureForm", orderFeatureForm);
				Logger.d("params-->" + params);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(stringRequest);
	}

	private Response.Listener<String> responseListenerOrder() {
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject josnObject = new JSONObject(response);
					int status = josnObject.getInt("status");
					// Status 0 means success with the order under data.TravelOrder, 1 carries a
					// server message in error.msg, and 2 means not logged in; any other status is
					// ignored.
					switch (status) {
					case 0:
						JSONObject data = josnObject.getJSONObject("data");
						JSONObject travelOrder = data.getJSONObject("TravelOrder");
						TravelOrderModel travelOrderModel = null;
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							// If mapping fails, the exception is only printed: no toast appears
							// and the screen stays open.
							travelOrderModel = objectMapper.readValue(travelOrder.toString(), TravelOrderModel.class);

							String message = "";
							// The toast text depends on whether this was an edit (orderId set) or
							// a new booking.
							if (orderId != -1) {
								message = getString(R.string.order_modify_success);
							} else {
								message = getString(R.string.scheduled_to_success);
							}
							Util.toastMessage(ConfirmOrderActivity.this, message, Toast.LENGTH_SHORT);
							// setResult runs before finish so the caller receives the parsed
							// order.
							setResultHandler(travelOrderModel);
							finish();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Logged whether or not the order was parsed.
						Logger.d("ConfirmOrderActivity-response->" + response);
						break;
					case 1:
						JSONObject error = josnObject.getJSONObject("error");
						String msg = error.getString("msg");
						Util.toastMessage(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(ConfirmOrderActivity.this, getString(R.string.not_logged),
								Toast.LENGTH_SHORT);
						break;

					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return responseListener;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.confirm_order_back_imageview:
				finish();
				break;
			case R.id.confirm_order_confirm_order_textview:
				// With an empty form the tap is ignored, so an order with no reserved service is
				// never sent.
				if (!TextUtils.isEmpty(orderFeatureForm)) {
					if (orderId != -1) {// 编辑订单
						requestOrderEdit();
					} else {// 新建订单
						requestOrderCreate();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		cancelAll(this);
		Logger.d("ConfirmOrderActivity-onStop->");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("ConfirmOrderActivity-onDestroy->");
	}

	/**
	 * Returns the order to the caller under the key travelOrderModel with RESULT_OK.
	 */
	private void setResultHandler(TravelOrderModel travelOrderModel) {
		Intent intent = new Intent();
		intent.putExtra("travelOrderModel", travelOrderModel);
		setResult(RESULT_OK, intent);
	}

}
