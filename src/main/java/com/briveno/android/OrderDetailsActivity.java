/*
 * Shows one local-service order and the actions the current user may take on it. requestOrder is
 * the single path to the server: a GET by order id on open or after a modification, and a POST for
 * agree, reject, finish and estimate. Each successful response holds the latest TravelOrder, which
 * replaces travelOrderModel and is redrawn by updateView. updateView works out host or client from
 * the host uid, fills the details, and maps order status and role to at most two action labels.
 * Each label's tag holds its action for operate(). On leaving, the result carries the latest order
 * and whether it changed, except from the reservation flow's done button.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.adapters.OrderDetailsAdapter;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.BaseUserInfoModel;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.model.OrderFeatureModel;
import com.briveno.android.model.TravelOrderModel;
import com.briveno.android.popupwindows.EvaluationPopupWindow;
import com.briveno.android.popupwindows.RefusePopupWindow;
import com.briveno.android.utils.DateUtil;
import com.briveno.android.utils.Util;
import com.briveno.android.views.OrderDetailsItemViewRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 本地服务订单详情：显示订单并按身份提供同意/拒绝、修改、完成、评价操作
 */
public class OrderDetailsActivity extends BaseActivity {

	@InjectView(R.id.order_details_rootview_rel)
	private View rootView;
	@InjectView(R.id.order_details_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.order_details_done_textview)
	private TextView doneTextView;
	@InjectView(R.id.order_details_avatar_imageview)
	private ImageView avatarImageView;
	@InjectView(R.id.order_details_nickname_textview)
	private TextView nickNameTextView;
	@InjectView(R.id.order_details_private_imageview)
	private ImageView privateImageView;
	@InjectView(R.id.order_details_state_textview)
	private TextView stateTextView;
	@InjectView(R.id.order_details_number_textview)
	private TextView numberTextView;
	@InjectView(R.id.order_details_time_textview)
	private TextView timeTextView;
	@InjectView(R.id.order_details_price_textview)
	private TextView priceTextView;
	@InjectView(R.id.order_details_modes_container_lin)
	private LinearLayout modesLayout;
	@InjectView(R.id.order_details_services_container_lin)
	private LinearLayout servicesLayout;
	@InjectView(R.id.order_details_operate_container_lin)
	private LinearLayout operateLayout;
	@InjectView(R.id.order_details_left_textview)
	private TextView leftTextView;
	@InjectView(R.id.order_details_right_textview)
	private TextView rightTextView;

	/**
	 * Read from the "orderId" extra. It is the GET path and the Id parameter of every action.
	 */
	private int orderId;
	private int ownId;
	/**
	 * Null until the first GET succeeds. After that each successful response replaces it.
	 */
	private TravelOrderModel travelOrderModel;
	/**
	 * The party who is not the current user, set by updateView. The chat button does nothing while
	 * it is null.
	 */
	private BaseUserInfoModel otherUser;
	/**
	 * Set after any successful POST or a returned modification, and passed back in
	 * finishWithResult so the caller knows the order changed.
	 */
	private boolean updateOrderState = false;
	private RefusePopupWindow refusePopupWindow;
	private EvaluationPopupWindow evaluationPopupWindow;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_details_back_imageview:
				finishWithResult();
				break;
			case R.id.order_details_done_textview:
				// The done path returns RESULT_OK without the order or the updateOrderState
				// extras.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.order_details_private_imageview: {
				if (otherUser == null) {
					break;
				}
				Intent intent = new Intent(OrderDetailsActivity.this, ChatActivity.class);
				intent.putExtra("uid", String.valueOf(otherUser.getUid()));
				intent.putExtra("avatar", otherUser.getAvatar());
				intent.putExtra("nickName", otherUser.getNickName());
				startActivity(intent);
				break;
			}
			case R.id.order_details_left_textview:
			case R.id.order_details_right_textview:
				// The tag is the action string set by setOperate, so one handler serves both
				// labels.
				operate((String) v.getTag());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_view_rel);
		Intent intent = getIntent();
		orderId = intent.getIntExtra("orderId", 0);
		// 预订后进入：隐藏返回，显示完成按钮（总是返回RESULT_OK）
		if ("reserve".equals(intent.getStringExtra("type"))) {
			backImageView.setVisibility(View.GONE);
			doneTextView.setVisibility(View.VISIBLE);
		}
		ApplicationModel applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			ownId = applicationModel.getUid();
		}
		backImageView.setOnClickListener(onClickListener);
		doneTextView.setOnClickListener(onClickListener);
		privateImageView.setOnClickListener(onClickListener);
		leftTextView.setOnClickListener(onClickListener);
		rightTextView.setOnClickListener(onClickListener);
		// First load: GET with the order id as the path and no parameters.
		requestOrder(Request.Method.GET, String.valueOf(orderId), null);
	}

	@Override
	public void onBackPressed() {
		// Back follows whichever button is shown: the reservation flow's done, or the normal back
		// with the result extras.
		if (doneTextView.getVisibility() == View.VISIBLE) {
			setResult(RESULT_OK);
			finish();
		} else {
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("updateOrderState", updateOrderState);
		intent.putExtra("travelOrderModel", travelOrderModel);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void operate(String operation) {
		if ("agree".equals(operation)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Id", String.valueOf(orderId));
			// Agree and finish post only the order id. Reject and evaluation first collect input
			// in a popup.
			requestOrder(Request.Method.POST, "confirm", params);
		} else if ("reject".equals(operation)) {
			// The popup is kept in a field so a successful POST can dismiss it through
			// dismissPopupWindows. On an error status it stays open.
			refusePopupWindow = new RefusePopupWindow(this);
			refusePopupWindow.setCallBack(new RefusePopupWindow.IRefuseCallBack() {
				@Override
				public void onPositiveHandler(String refuseContent) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Id", String.valueOf(orderId));
					params.put("RejectReason", refuseContent);
					requestOrder(Request.Method.POST, "reject", params);
				}
			});
			refusePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		} else if ("modify".equals(operation)) {
			Intent intent = new Intent(this, SwapReservationActivityNew.class);
			intent.putExtra("type", "local_service");
			intent.putExtra("travelOrderModel", travelOrderModel);
			// Request code 294. An OK result marks the order changed and reloads it.
			startActivityForResult(intent, 294);
		} else if ("finish".equals(operation)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Id", String.valueOf(orderId));
			requestOrder(Request.Method.POST, "finish", params);
		} else if ("evaluation".equals(operation)) {
			evaluationPopupWindow = new EvaluationPopupWindow(this);
			evaluationPopupWindow.setCallBack(new EvaluationPopupWindow.IEvaluationCallBack() {
				@Override
				public void onPositiveHandler(int level, int grades, String hostEstimateType, String evaluationContent) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Id", String.valueOf(orderId));
					params.put("HostSatisfyLevel", String.valueOf(level));
					params.put("HostSatisfyGrade", String.valueOf(grades));
					params.put("HostEstimateType", hostEstimateType);
					params.put("HostEstimateContent", evaluationContent);
					requestOrder(Request.Method.POST, "estimate", params);
				}
			});
			evaluationPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 获取订单(GET /api/order/<id>)或执行操作(POST /api/order/<action>)，都返回最新的TravelOrder
	 */
	private void requestOrder(final int method, String path, final Map<String, String> params) {
		// The URL is the base plus path: the order id for GET, or an action name for POST.
		LoadingStringRequest request = new LoadingStringRequest(method, "https://www.tripshop.example/api/order/" + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							switch (jsonObject.getInt("status")) {
							case 0:
								String order = jsonObject.getJSONObject("data").getJSONObject("TravelOrder").toString();
								travelOrderModel = new ObjectMapper().readValue(order, TravelOrderModel.class);
								// Only actions mark the order changed and close the popups. A GET
								// just redraws.
								if (method == Request.Method.POST) {
									updateOrderState = true;
									dismissPopupWindows();
								}
								updateView();
								break;
							case 1:
								Util.toastMessage(OrderDetailsActivity.this, jsonObject.getJSONObject("error").getString("msg"), Toast.LENGTH_SHORT);
								break;
							case 2:
								Util.toastMessage(OrderDetailsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Null for the GET calls, and the action map for POSTs.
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

	private void updateView() {
		// The user is the host when the host's uid equals ownId. Otherwise the user is treated as
		// the client.
		boolean isHost = travelOrderModel.getHostUser().getUid() == ownId;
		otherUser = isHost ? travelOrderModel.getClientUser() : travelOrderModel.getHostUser();
		ImageLoader.getInstance().displayImage(otherUser.getAvatar(), avatarImageView, MainApplication.avatarOptions);
		nickNameTextView.setText(otherUser.getNickName());
		numberTextView.setText(getString(R.string.od_order_number, travelOrderModel.getOrderNum()));
		timeTextView.setText(getString(R.string.od_order_time, DateUtil.dateTransform(travelOrderModel.getOrderTime()),
				Util.getDateValue(travelOrderModel.getStartTime(), "-"), Util.getDateValue(travelOrderModel.getEndTime(), "-"),
				travelOrderModel.getMemberCount()));
		priceTextView.setText(getString(R.string.od_price, travelOrderModel.getDiscount(), travelOrderModel.getOriginalPrice()));

		modesLayout.removeAllViews();
		// Adds a row only for escort modes the order has selected, each with its date range and
		// per-day price.
		addMode(travelOrderModel.isEscortWholeDay(), R.string.od_escort_whole_day, travelOrderModel.getEscortWholeDayStart(),
				travelOrderModel.getEscortWholeDayEnd(), travelOrderModel.getEscortWholeDayPrice());
		addMode(travelOrderModel.isEscortWorkTime(), R.string.od_escort_work_time, travelOrderModel.getEscortWorkTimeStart(),
				travelOrderModel.getEscortWorkTimeEnd(), travelOrderModel.getEscortWorkTimePrice());
		addMode(travelOrderModel.isEscortAdviser(), R.string.od_escort_adviser, travelOrderModel.getEscortAdviserStart(),
				travelOrderModel.getEscortAdviserEnd(), travelOrderModel.getEscortAdviserPrice());

		// 服务列表，留言与拒绝原因以id为-1的消息条目显示
		List<FeatureServeModel> services = new ArrayList<FeatureServeModel>();
		if (travelOrderModel.getOrderFeatures() != null) {
			for (OrderFeatureModel orderFeature : travelOrderModel.getOrderFeatures()) {
				FeatureServeModel featureServe = orderFeature.getFeatureServe();
				// Each order feature's service takes the feature's times as its frequency before
				// being listed.
				featureServe.setFrequency(orderFeature.getTimes());
				services.add(featureServe);
			}
		}
		// Each non-empty message becomes an extra row with id -1. For example, a reject reason
		// "busy" adds a row reading the reason title, a full-width colon, then "busy".
		addMessage(services, R.string.od_client_leave_word, travelOrderModel.getClientLeaveWord());
		addMessage(services, R.string.od_host_leave_word, travelOrderModel.getHostLeaveWord());
		addMessage(services, R.string.reason_for_rejection, travelOrderModel.getRejectReason());
		// The adapter only builds row views. Each row is added straight into servicesLayout, so
		// all rows exist at once and none are recycled.
		OrderDetailsAdapter adapter = new OrderDetailsAdapter(this, services, displayMetrics.widthPixels);
		servicesLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			servicesLayout.addView(adapter.getView(i, null, servicesLayout));
		}

		String state = travelOrderModel.getOrderStatus().getName();
		// A discount of 0 counts as a free order, so the client may finish it without paying.
		boolean free = travelOrderModel.getDiscount() == 0;
		String left = null;
		String right = null;
		// Status and role choose the labels. For "created", the host gets reject and agree and the
		// client gets modify. For "confirmed" or "manualpay", the client of a free order gets
		// finish. For "paymented", the client gets finish. For "finished", the client gets
		// evaluation until the host has been rated. "rejected" offers nothing, and an unknown
		// status leaves the state text as it was.
		if (state.equals("created")) {
			stateTextView.setText(R.string.master_untreated);
			if (isHost) {
				left = "reject";
				right = "agree";
			} else {
				right = "modify";
			}
		} else if (state.equals("confirmed") || state.equals("manualpay")) {
			// The host always sees the guest-unpaid text. The client sees paid-wait-finish for a
			// free order and unpaid otherwise.
			stateTextView.setText(isHost ? R.string.guest_unpay : free ? R.string.payed_wait_finish : R.string.unpay);
			if (!isHost && free) {
				right = "finish";
			}
		} else if (state.equals("paymented")) {
			stateTextView.setText(R.string.payed_wait_finish);
			if (!isHost) {
				right = "finish";
			}
		} else if (state.equals("finished")) {
			stateTextView.setText(R.string.deal);
			if (!isHost && !travelOrderModel.isHostBeEstimate()) {
				right = "evaluation";
			}
		} else if (state.equals("rejected")) {
			stateTextView.setText(R.string.master_rejected);
		}
		setOperate(leftTextView, left);
		setOperate(rightTextView, right);
		// The whole bar is hidden when neither side has an action.
		operateLayout.setVisibility(left == null && right == null ? View.GONE : View.VISIBLE);
	}

	private void addMode(boolean selected, int nameId, int start, int end, int price) {
		if (selected) {
			String time = Util.getDateValue(start, "-") + " ~ " + Util.getDateValue(end, "-");
			modesLayout.addView(new OrderDetailsItemViewRel(this, getString(nameId), time,
					getString(R.string.od_price_day, price), true, true));
		}
	}

	private void addMessage(List<FeatureServeModel> services, int titleId, String content) {
		// Null or empty text adds no row.
		if (content != null && content.length() > 0) {
			FeatureServeModel message = new FeatureServeModel();
			message.setId(-1);
			message.setContent(getString(titleId) + "：" + content);
			services.add(message);
		}
	}

	private void setOperate(TextView textView, String operation) {
		// A null operation hides the label and clears its tag.
		textView.setTag(operation);
		textView.setVisibility(operation == null ? View.GONE : View.VISIBLE);
		if ("agree".equals(operation)) {
			textView.setText(R.string.agree);
		} else if ("reject".equals(operation)) {
			textView.setText(R.string.reject);
		} else if ("modify".equals(operation)) {
			textView.setText(R.string.modify_order);
		} else if ("finish".equals(operation)) {
			textView.setText(R.string.od_finish_order);
		} else if ("evaluation".equals(operation)) {
			textView.setText(R.string.evaluation);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 294 && resultCode == RESULT_OK) {// 订单已修改
			updateOrderState = true;
			// Reloads with a GET so the view shows the modified order.
			requestOrder(Request.Method.GET, String.valueOf(orderId), null);
		}
	}

	/**
	 * Called after each successful action and from onDestroy. Clearing the fields makes repeated
	 * calls harmless.
	 */
	private void dismissPopupWindows() {
		if (refusePopupWindow != null) {
			refusePopupWindow.dismiss();
			refusePopupWindow = null;
		}
		if (evaluationPopupWindow != null) {
			evaluationPopupWindow.dismiss();
			evaluationPopupWindow = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPopupWindows();
	}
}
