/*
 * Loads one free-exchange order by its id and shows its first two child orders as an upper row and
 * a lower row. The row with buttons depends on whether the logged-in user is party A or party B of
 * the order. Each action button's displayed text, set by updateView, decides what a tap does:
 * agree, reject, cancel, submit, resubmit or evaluate. A tap stores the target child order and an
 * operation name in fields. The POST requests read those fields when they build their params.
 * Successful child-order edits fetch the order again and redraw the screen, and updateSign tells
 * the caller on exit that something changed.
 */
package com.briveno.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.layout.CustomRelLayout;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.ChildOrderModel;
import com.briveno.android.model.FreeOrderInformationModel;
import com.briveno.android.model.FreeOrderReviewsModel;
import com.briveno.android.popupwindows.DateSelectionPopupWindow;
import com.briveno.android.popupwindows.EvaluationPopupWindow;
import com.briveno.android.popupwindows.RefusePopupWindow;
import com.briveno.android.utils.DateUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.time.JudgeDate;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The view fields below are bound by id and are used only after setContentView runs in onCreate.
 */
public class FreeExchangeOrderDetailsActivity extends BaseActivity {
	/**
	 * Anchor view for the date, evaluation and refuse popups.
	 */
	@InjectView(R.id.free_exchange_order_details_rootview_rel)
	private CustomRelLayout rootView;
	/**
	 * A tap on this outer container hides the soft keyboard.
	 */
	@InjectView(R.id.free_exchange_order_details_container_rel)
	private RelativeLayout containerLayout;
	@InjectView(R.id.free_exchange_order_details_back_imageview)
	private ImageView backImageView;
	/**
	 * Shown instead of the back icon only when the launching intent's type is "reserve". A tap
	 * always finishes with RESULT_OK.
	 */
	@InjectView(R.id.free_exchange_order_hang_textview)
	private TextView hangTextView;
	@InjectView(R.id.free_exchange_order_details_scrollview)
	private ScrollView mScrollView;
	@InjectView(R.id.free_exchange_order_details_number_texteview)
	private TextView numberTextView;
	@InjectView(R.id.free_exchange_order_details_time_texteview)
	private TextView timeTextView;
	@InjectView(R.id.free_exchange_order_details_dividing_strip_view2)
	private View dividingStripView2;
	@InjectView(R.id.free_exchange_order_details_mine_order_state_texteview)
	private TextView mineOrderStateTextView;
	@InjectView(R.id.free_exchange_order_details_mine_trip_number_texteview)
	private TextView mineTripNumberTextView;
	/**
	 * Upper-row link. Its text is either the rejection-reason string or the check-evaluation
	 * string, and the click handler compares that text to decide which dialog to open.
	 */
	@InjectView(R.id.free_exchange_order_details_evaluation_info_textview1)
	private TextView evaluationInfoTextView;
	/**
	 * Upper-row secondary button. updateView sets its text to reject or cancel, and that text
	 * selects the operation.
	 */
	@InjectView(R.id.free_exchange_order_details_reject_textview1)
	private TextView rejectTextView1;
	/**
	 * Upper-row primary button. Its text (agree, submit, resubmit or evaluation) selects the
	 * operation.
	 */
	@InjectView(R.id.free_exchange_order_details_agree_textview1)
	private TextView agreeTextView1;
	@InjectView(R.id.free_exchange_order_details_avatar_imageview1)
	private ImageView mineAvatarImageView;
	@InjectView(R.id.free_exchange_order_details_nickname_textview1)
	private TextView mineNickNameTextView;
	@InjectView(R.id.free_exchange_order_details_mine_starting_city_name_textview)
	private TextView mineStartingCityTextView;
	@InjectView(R.id.free_exchange_order_details_mine_swap_city_name_textview)
	private TextView mineSwapCityTextView;
	@InjectView(R.id.free_exchange_order_details_separate_view3)
	private View separateView3;
	@InjectView(R.id.free_exchange_order_details_avatar_imageview2)
	private ImageView otherAvatarImageView;
	@InjectView(R.id.free_exchange_order_details_nickname_textview2)
	private TextView otherNickNameTextView;
	@InjectView(R.id.free_exchange_order_details_ta_order_state_texteview)
	private TextView taOrderStateTextView;
	@InjectView(R.id.free_exchange_order_details_ta_trip_number_texteview)
	private TextView taTripNumberTextView;
	/**
	 * Lower-row counterpart of evaluationInfoTextView, driven the same way by its text.
	 */
	@InjectView(R.id.free_exchange_order_details_evaluation_info_textview2)
	private TextView reasonRejectionTextView;
	@InjectView(R.id.free_exchange_order_details_reject_textview2)
	private TextView rejectTextView2;
	@InjectView(R.id.free_exchange_order_details_agree_textview2)
	private TextView agreeTextView2;
	/**
	 * City block of the lower row. The chat icon is aligned under it when the viewer is party A.
	 */
	@InjectView(R.id.free_exchange_order_details_ta_city_container)
	private LinearLayout cityContainer;
	@InjectView(R.id.free_exchange_order_details_separate_view4)
	private View separateView4;
	@InjectView(R.id.free_exchange_order_details_ta_starting_city_name_textview)
	private TextView taStartingCityTextView;
	@InjectView(R.id.free_exchange_order_details_ta_swap_city_name_textview)
	private TextView taSwapCityTextView;
	@InjectView(R.id.free_exchange_order_details_ta_plan_imageview)
	private ImageView taPlanImageView;
	@InjectView(R.id.free_exchange_order_details_ta_travel_time_textview)
	private TextView taTravelTime;
	@InjectView(R.id.free_exchange_order_details_start_time_textview)
	private TextView mineStartTimeTextView;
	@InjectView(R.id.free_exchange_order_details_ta_to_textview)
	private TextView toTextView;
	@InjectView(R.id.free_exchange_order_details_end_time_textview)
	private TextView mineEndTimeTextView;
	@InjectView(R.id.free_exchange_order_details_ta_end_time_textview)
	private TextView taEndTimeTextView;
	@InjectView(R.id.free_exchange_order_details_ta_wish_imageview)
	private ImageView taWishImageView;
	@InjectView(R.id.free_exchange_order_details_mine_wish_edittext)
	private EditText mineWishEditText;
	@InjectView(R.id.free_exchange_order_details_ta_wish_edittext)
	private EditText taWishEditText;
	@InjectView(R.id.free_exchange_order_details_dividing_strip_view4)
	private View dividingStripView4;
	@InjectView(R.id.free_exchange_order_details_mine_travel_time_textview)
	private TextView mineTravelTimeTextView;
	@InjectView(R.id.free_exchange_order_details_ta_starting_city_textview)
	private TextView taStartingCity;
	@InjectView(R.id.free_exchange_order_details_ta_swap_city_textview)
	private TextView taSwapCity;
	@InjectView(R.id.free_exchange_order_details_ta_start_time_textview)
	private TextView taStartTimeTextView;
	@InjectView(R.id.free_exchange_order_details_plan_imageview)
	private ImageView minePlanImageView;
	@InjectView(R.id.free_exchange_order_details_wish_imageview)
	private ImageView mineWishImageView;
	/**
	 * Opens a chat with the other party. Its position and target are set in updateView.
	 */
	@InjectView(R.id.free_exchange_order_details_private_imageview)
	private ImageView privateImageView;

	/**
	 * The next three popups are kept so onDestroy can dismiss any that are still showing.
	 */
	private DateSelectionPopupWindow dateSelectionPopupWindow;
	private EvaluationPopupWindow evaluationPopupWindow;
	private RefusePopupWindow refusePopupWindow;
	/**
	 * Layout params of dividingStripView2, captured once in onCreate. updateView changes their
	 * height to stretch or shrink the gap when the lower row is hidden or shown.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Layout params of the chat icon. updateView adds alignment rules to place it under the other
	 * party's city block.
	 */
	private RelativeLayout.LayoutParams privateLayoutParams;
	/**
	 * Stays 0 when the launching intent carries no "orderId" extra. It is sent as the query's Id.
	 */
	private int orderId = 0;
	/**
	 * Uid of the logged-in user. Comparing it with the order's user A id decides every
	 * role-dependent branch; it stays 0 if no application model exists.
	 */
	private int ownId;
	/**
	 * Set only by a successful query response. Click handlers and request builders dereference it,
	 * so they rely on a prior load.
	 */
	private FreeOrderInformationModel model;
	/**
	 * Child order the latest button acted on (index 0 for the upper row, 1 for the lower). The
	 * edit, review and check-evaluation code read it.
	 */
	private ChildOrderModel currentModel = null;
	/**
	 * Second child order. It is set only by the upper-row reject or cancel path, and only when at
	 * least two child orders exist.
	 */
	private ChildOrderModel secondModel = null;
	/**
	 * Name of the pending operation: "agree", "submit", "re_submit", "evaluation", "refuse" or
	 * "cancel". It is read inside getParams and in response listeners, so it must be set before
	 * the request is queued.
	 */
	private String operationType;
	/**
	 * Becomes true after a successful operation. The back icon then returns RESULT_OK instead of
	 * finishing without a result.
	 */
	private boolean updateSign = false;
	/**
	 * Text typed into the refuse popup. It is sent as Remarks for refuse operations on the child
	 * order and on the second child order.
	 */
	private String mRefuseContent = "";
	private Dialog evaluationDialog;
	/**
	 * Id of the user being reviewed, always the other party. It is set before the evaluation popup
	 * opens.
	 */
	private int Userid;
	/**
	 * When true, a successful child-order edit next moves the second child order to state 3
	 * instead of re-querying. The second edit's success clears it.
	 */
	private boolean updateSecondOrderState = false;
	/**
	 * True when the reject came from the upper row, false from the lower row. The refuse callback
	 * sends the main-order revise only when it is true.
	 */
	private boolean secondChildState = false;
	/**
	 * The next three fields hold the chat target chosen in updateView: always the party other than
	 * the viewer.
	 */
	private int chatUserId;
	private String chatUserAvatar;
	private String chatUserNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "type" extra is compared with equals, so callers must supply it.
		String type = intent.getStringExtra("type");
		orderId = intent.getIntExtra("orderId", 0);

		setContentView(R.layout.free_exchange_order_details_view_rel);
		// Both params objects are taken right after setContentView, because the injected views
		// exist only from then on.
		layoutParams = (RelativeLayout.LayoutParams) dividingStripView2.getLayoutParams();
		privateLayoutParams = (RelativeLayout.LayoutParams) privateImageView.getLayoutParams();
		ApplicationModel applicationModel = application.getApplicationModel();
		// The order is fetched only when a logged-in application model exists. Otherwise the
		// screen keeps its layout defaults and ownId stays 0.
		if (applicationModel != null) {
			ownId = applicationModel.getUid();
			requestExchangetravFreeOrderQuery();
		}
		// Entry from the "reserve" flow replaces the back icon with the hang button, so the user
		// leaves with RESULT_OK.
		if (type.equals("reserve")) {
			backImageView.setVisibility(View.GONE);
			hangTextView.setVisibility(View.VISIBLE);
		} else if (type.equals("submit_return")) {
			// Posting the scroll defers it until after the first layout pass; an immediate
			// fullScroll would run before the content has a height.
			new Handler().post(new Runnable() {
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}

		Logger.d("FreeExchangeOrderDetailsActivity-ownId->" + ownId);
		Logger.d("FreeExchangeOrderDetailsActivity-orderId->" + orderId);

		// One shared listener serves every clickable view and dispatches on the view id.
		containerLayout.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		hangTextView.setOnClickListener(onClickListener);
		privateImageView.setOnClickListener(onClickListener);
		mineStartTimeTextView.setOnClickListener(onClickListener);
		mineEndTimeTextView.setOnClickListener(onClickListener);
		taStartTimeTextView.setOnClickListener(onClickListener);
		taEndTimeTextView.setOnClickListener(onClickListener);
		agreeTextView1.setOnClickListener(onClickListener);
		agreeTextView2.setOnClickListener(onClickListener);
		rejectTextView1.setOnClickListener(onClickListener);
		rejectTextView2.setOnClickListener(onClickListener);
		evaluationInfoTextView.setOnClickListener(onClickListener);
		reasonRejectionTextView.setOnClickListener(onClickListener);
	}

	/**
	 * For the agree, reject and info views, the branch depends on the text updateView last
	 * assigned. Renaming a string resource or changing which text a state gets therefore changes
	 * the behavior.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			String tipContent;
			String startTime;
			String endTime;
			switch (view.getId()) {
			// All four date fields open the same picker, and the chosen date is written back into
			// the tapped field.
			case R.id.free_exchange_order_details_start_time_textview:
			case R.id.free_exchange_order_details_end_time_textview:
			case R.id.free_exchange_order_details_ta_start_time_textview:
			case R.id.free_exchange_order_details_ta_end_time_textview:
				showTimePopupWindow((TextView) view);
				break;
			case R.id.free_exchange_order_hang_textview:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.free_exchange_order_details_back_imageview:
				// Without a successful operation the activity finishes with no result set, so the
				// caller sees a cancelled result.
				if (updateSign) {
					setResult(RESULT_OK);
				}
				finish();
				break;
			case R.id.free_exchange_order_details_container_rel:
				Logger.d("FreeExchangeOrderDetailsActivity-->inputMethodManager");
				// Only a focused view can supply the window token needed to hide the keyboard;
				// with no focus nothing happens.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			// Upper row, acting on child order 0. Dates are read from the upper-row fields for
			// validation, though the request itself picks fields by the viewer's role.
			case R.id.free_exchange_order_details_agree_textview1:// 同意、提交、重新提交
				currentModel = model.getChildOrderModels()[0];
				Logger.d("FreeExchangeOrderDetailsActivity-currentModel->" + currentModel);
				tipContent = agreeTextView1.getText().toString();
				startTime = mineStartTimeTextView.getText().toString();
				endTime = mineEndTimeTextView.getText().toString();
				if (tipContent.equals(getString(R.string.agree))) {
					Logger.d("agreeTextView1-->agree");
					operationType = "agree";
					// Agree sends the child-order edit (ChildState 2) and the main-order revise
					// (Forderstate 1) together. Only the child edit's response triggers the
					// re-query.
					requestExchangetravFreeChildOrderEdit();
					requestExchangetravFreeOrderRevise();
				} else if (tipContent.equals(getString(R.string.submit))) {
					Logger.d("agreeTextView1-->submit");
					// Validation runs in order: empty start, empty end, then Util.judgeTime. The
					// first failure toasts and sends nothing.
					if (TextUtils.isEmpty(startTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.start_time)), Toast.LENGTH_SHORT);
					} else if (TextUtils.isEmpty(endTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.end_time)), Toast.LENGTH_SHORT);
					} else {
						if (!Util.judgeTime(startTime, endTime)) {
							Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.service_time_error), Toast.LENGTH_SHORT);
							// Leaves the listener entirely, so no operation name is stored and no
							// request is sent.
							return;
						}

						operationType = "submit";
						requestExchangetravFreeOrderEdit();
					}
				} else if (tipContent.equals(getString(R.string.re_submit))) {
					Logger.d("agreeTextView1-->re_submit");
					if (TextUtils.isEmpty(startTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.start_time)), Toast.LENGTH_SHORT);
					} else if (TextUtils.isEmpty(endTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.end_time)), Toast.LENGTH_SHORT);
					} else {
						if (!Util.judgeTime(startTime, endTime)) {
							Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.service_time_error), Toast.LENGTH_SHORT);
							return;
						}
						operationType = "re_submit";
						// A child order in state 0 is updated in place by its child id. Any other
						// state goes through the endpoint keyed by the main order number instead.
						if (currentModel.getChildState() == 0) {
							requestExchangetravFreeOrderEdit();
						} else {
							requestExchangetravFreeOrderBackAdd2();
						}
					}
				} else if (tipContent.equals(getString(R.string.evaluation))) {
					Logger.d("agreeTextView1-->evaluation");
					operationType = "evaluation";
					// The reviewed user is the other party. For example, with ownId 7, user A 7
					// and user B 9, Userid becomes 9; with ownId 9 it becomes 7.
					if (ownId == model.getUserAId()) {
						Userid = model.getUserBId();
					} else {
						Userid = model.getUserAId();
					}
					showEvaluationPopupWindow();
				}
				break;
			// Upper-row reject or cancel, always on child order 0.
			case R.id.free_exchange_order_details_reject_textview1:// 拒绝,取消
				currentModel = model.getChildOrderModels()[0];
				Logger.d("FreeExchangeOrderDetailsActivity-currentModel->" + currentModel);

				tipContent = rejectTextView1.getText().toString();
				if (tipContent.equals(getString(R.string.reject))) {
					Logger.d("rejectTextView1-->reject");
					operationType = "refuse";
					// Marks the reject as coming from the upper row, so the refuse callback also
					// revises the main order.
					secondChildState = true;
					// When a second child order exists in state 6, success of this reject also
					// pushes that child to state 3 through the chained second edit.
					if (model.getChildOrderModels().length > 1) {
						secondModel = model.getChildOrderModels()[1];
						if (secondModel != null && secondModel.getChildState() == 6) {
							updateSecondOrderState = true;
						}
					}
					showRefusePopupWindow();
				} else if (tipContent.equals(getString(R.string.yht_cancel))) {
					Logger.d("rejectTextView1-->cancel");
					operationType = "cancel";
					// Upper-row cancel is sent at once without a confirmation dialog. It sends
					// ChildState 4 and Forderstate 2.
					requestExchangetravFreeChildOrderEdit();
					requestExchangetravFreeOrderRevise();
					// Setting the flag after queueing still takes effect, because Volley delivers
					// responses on the main thread only after this handler returns.
					if (model.getChildOrderModels().length > 1) {
						secondModel = model.getChildOrderModels()[1];
						if (secondModel != null && secondModel.getChildState() == 6) {
							updateSecondOrderState = true;
						}
					}
				}
				break;
			// Lower row, acting on child order 1. Same text-driven branches as the upper row, with
			// dates read from the lower-row fields.
			case R.id.free_exchange_order_details_agree_textview2:
				currentModel = model.getChildOrderModels()[1];
				Logger.d("FreeExchangeOrderDetailsActivity-currentModel->" + currentModel);
				tipContent = agreeTextView2.getText().toString();
				startTime = taStartTimeTextView.getText().toString();
				endTime = taEndTimeTextView.getText().toString();
				if (tipContent.equals(getString(R.string.agree))) {
					Logger.d("agreeTextView2-->agree");
					operationType = "agree";
					requestExchangetravFreeChildOrderEdit();
					requestExchangetravFreeOrderRevise();
				} else if (tipContent.equals(getString(R.string.submit))) {
					Logger.d("agreeTextView2-->submit");
					if (TextUtils.isEmpty(startTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.start_time)), Toast.LENGTH_SHORT);
					} else if (TextUtils.isEmpty(endTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.end_time)), Toast.LENGTH_SHORT);
					} else {
						if (!Util.judgeTime(startTime, endTime)) {
							Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.service_time_error), Toast.LENGTH_SHORT);
							return;
						}
						operationType = "submit";
						requestExchangetravFreeOrderEdit();
					}
				} else if (tipContent.equals(getString(R.string.re_submit))) {
					Logger.d("agreeTextView2-->re_submit");
					if (TextUtils.isEmpty(startTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.start_time)), Toast.LENGTH_SHORT);
					} else if (TextUtils.isEmpty(endTime)) {
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.cannot_be_empty, getString(R.string.end_time)), Toast.LENGTH_SHORT);
					} else {
						if (!Util.judgeTime(startTime, endTime)) {
							Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.service_time_error), Toast.LENGTH_SHORT);
							return;
						}
						operationType = "re_submit";
						if (currentModel.getChildState() == 0) {
							requestExchangetravFreeOrderEdit();
						} else {
							requestExchangetravFreeOrderBackAdd2();
						}
					}
				} else if (tipContent.equals(getString(R.string.evaluation))) {
					Logger.d("agreeTextView2-->evaluation");
					operationType = "evaluation";
					if (ownId == model.getUserAId()) {
						Userid = model.getUserBId();
					} else {
						Userid = model.getUserAId();
					}
					showEvaluationPopupWindow();
				}
				break;
			// Lower-row reject or cancel on child order 1.
			case R.id.free_exchange_order_details_reject_textview2:
				currentModel = model.getChildOrderModels()[1];
				Logger.d("FreeExchangeOrderDetailsActivity-currentModel->" + currentModel);
				tipContent = rejectTextView2.getText().toString();
				if (tipContent.equals(getString(R.string.reject))) {
					Logger.d("rejectTextView2-->reject");
					// A lower-row reject revises only the child order, not the main order, and
					// triggers no second-child edit.
					secondChildState = false;
					operationType = "refuse";
					showRefusePopupWindow();
				} else if (tipContent.equals(getString(R.string.yht_cancel))) {
					Logger.d("rejectTextView2-->cancel");
					operationType = "cancel";
					// Cancel here first asks for confirmation. Only the dialog's confirm button
					// sends the child edit, with ChildState 4.
					showReminderAlertDialog();
				}
				break;
			case R.id.free_exchange_order_details_evaluation_info_textview1:
				tipContent = evaluationInfoTextView.getText().toString();
				// Shows the child order's remark, or a default message when the remark is null or
				// empty.
				if (tipContent.equals(getString(R.string.reason_for_rejection))) {
					tipContent = model.getChildOrderModels()[0].getRemark();
					if (TextUtils.isEmpty(tipContent)) {
						tipContent = getString(R.string.time_inappropriate_receive_please_adjust_your_travel_time);
					}
					showRejectionAlertDialog(tipContent);
				} else if (tipContent.equals(getString(R.string.check_evaluation))) {
					// currentModel must be set here, because the evaluation dialog reads its
					// reviews from currentModel.
					currentModel = model.getChildOrderModels()[0];
					checkEvaluationAlertDialog();
				}
				break;
			case R.id.free_exchange_order_details_evaluation_info_textview2:
				tipContent = reasonRejectionTextView.getText().toString();
				if (tipContent.equals(getString(R.string.reason_for_rejection))) {
					tipContent = model.getChildOrderModels()[1].getRemark();
					if (TextUtils.isEmpty(tipContent)) {
						tipContent = getString(R.string.time_inappropriate_receive_please_adjust_your_travel_time);
					}
					showRejectionAlertDialog(tipContent);
				} else if (tipContent.equals(getString(R.string.check_evaluation))) {
					currentModel = model.getChildOrderModels()[1];
					checkEvaluationAlertDialog();
				}
				break;
			case R.id.free_exchange_order_details_private_imageview:
				Intent intent = new Intent(FreeExchangeOrderDetailsActivity.this, ChatActivity.class);
				// The chat screen receives the uid as a String, not an int.
				intent.putExtra("uid", String.valueOf(chatUserId));
				intent.putExtra("avatar", chatUserAvatar);
				intent.putExtra("nickName", chatUserNickName);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the date picker for one field. A picked date is written to the field only when
	 * Util.greaterThanToday accepts it; otherwise a toast appears and the field keeps its old
	 * text.
	 */
	private void showTimePopupWindow(final TextView textView) {
		Util.getCurrentDate();
		String time = textView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// The current text is parsed only when it matches yyyy-MM-dd, so placeholder text such as
		// the pending string is skipped.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(Util.dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		dateSelectionPopupWindow = new DateSelectionPopupWindow(this);
		dateSelectionPopupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		dateSelectionPopupWindow.setCallBack(new DateSelectionPopupWindow.IOnSelectedDateCallBack() {
			@Override
			public void onSelectedDate(String date) {
				Logger.d("date-->" + date);
				if (!Util.greaterThanToday(date)) {
					Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.greater_less_than_time), Toast.LENGTH_SHORT);
				} else {
					textView.setText(date);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelAll(this);
	}

	@Override
	protected Response.ErrorListener errorListener() {
		onRefreshComplete();
		return super.errorListener();
	}

	private void onRefreshComplete() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 500);
	}

	/**
	 * POSTs the order id with Page fixed to "1" and sends the session cookie. The response
	 * replaces model and redraws through updateView.
	 */
	private void requestExchangetravFreeOrderQuery() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/freeOrderquery", responseListenerExchangetravFreeOrderQuery(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Id", String.valueOf(orderId));
				params.put("Page", "1");
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	private Response.Listener<String> responseListenerExchangetravFreeOrderQuery() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						Logger.d("FreeExchangeOrderDetailsActivity-data->" + data);
						String freeOrderInformation = data.getString("FreeOrderInformation");
						ObjectMapper mapper = new ObjectMapper();
						// org.json returns the text "null" from getString for a JSON null, so that
						// literal is checked before Jackson parses the array.
						if (!freeOrderInformation.equals("null")) {
							try {
								FreeOrderInformationModel[] freeOrderInformationModels = mapper.readValue(freeOrderInformation, FreeOrderInformationModel[].class);
								// Only the first entry of the array is used; an empty array leaves
								// model and the screen unchanged.
								if (freeOrderInformationModels != null && freeOrderInformationModels.length > 0) {
									model = freeOrderInformationModels[0];
									updateView();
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
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Redraws the whole screen from model. Child order 0 fills the upper row and child order 1 the
	 * lower row. Button texts, colours and visibility are chosen by each child order's state and
	 * by whether the viewer is user A. The click handler later reads those texts back.
	 */
	private void updateView() {
		Logger.d("FreeExchangeOrderDetailsActivity-model->" + model);
		if (model == null) {
			return;
		}
		ChildOrderModel mineModel = null;
		ChildOrderModel otherModel = null;
		String orderState = "";

		// A's city is shown as departure and B's city as destination.
		String orderNum = model.getForderNo();
		String departure = model.getCityAName();
		String destination = model.getCityBName();
		numberTextView.setText(getString(R.string.free_order_number, orderNum));
		timeTextView.setText(getString(R.string.free_order_time, DateUtil.dateTransform(model.getCreatDate())));
		// A null child array leaves both rows without child data. A single entry leaves otherModel
		// null, which later hides the lower row.
		if (model.getChildOrderModels() != null) {
			mineModel = model.getChildOrderModels()[0];
			if (model.getChildOrderModels().length > 1) {
				otherModel = model.getChildOrderModels()[1];
			}
		}

		// The chat target and icon position always point at the other party. Viewer A chats with
		// B, and the icon sits under the lower row's city block; viewer B chats with A, under the
		// upper row's.
		if (ownId == model.getUserAId()) {
			chatUserId = model.getUserBId();
			chatUserAvatar = model.getAvatarB();
			chatUserNickName = model.getNickBName();
			privateLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.free_exchange_order_details_ta_city_container);
			privateLayoutParams.addRule(RelativeLayout.BELOW, R.id.free_exchange_order_details_ta_city_container);
		} else {
			chatUserId = model.getUserAId();
			chatUserAvatar = model.getAvatarA();
			chatUserNickName = model.getNickAName();
			privateLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.free_exchange_order_details_mine_city_container);
			privateLayoutParams.addRule(RelativeLayout.BELOW, R.id.free_exchange_order_details_mine_city_container);
		}

		// The upper row always shows user A and the lower row always shows user B, regardless of
		// who is viewing.
		ImageLoader.getInstance().displayImage(model.getAvatarA(), mineAvatarImageView, MainApplication.avatarOptions);
		ImageLoader.getInstance().displayImage(model.getAvatarB(), otherAvatarImageView, MainApplication.avatarOptions);

		mineNickNameTextView.setText(model.getNickAName());
		otherNickNameTextView.setText(model.getNickBName());
		mineStartingCityTextView.setText(departure);
		mineSwapCityTextView.setText(destination);
		// B's row shows the same two cities in reverse order.
		taStartingCityTextView.setText(destination);
		taSwapCityTextView.setText(departure);

		if (mineModel != null) {
			// The trip number joins the order number and the child number with a dash, e.g. order
			// "F100" and child 2 give "F100-2".
			String trip_number = orderNum + "-" + mineModel.getChildNo();
			mineTripNumberTextView.setText(getString(R.string.trip_number, trip_number));

			// State 1 offers the rejection reason. States 2 and 3 offer the evaluation view only
			// when at least one review exists.
			if (mineModel.getChildState() == 1) {
				evaluationInfoTextView.setText(R.string.reason_for_rejection);
				evaluationInfoTextView.setVisibility(View.VISIBLE);
			} else if (mineModel.getChildState() == 2 || mineModel.getChildState() == 3) {
				FreeOrderReviewsModel[] models = mineModel.getReviewsModels();
				if (models != null && models.length > 0) {
					evaluationInfoTextView.setText(R.string.check_evaluation);
					evaluationInfoTextView.setVisibility(View.VISIBLE);
				}
			}

			String startTime;
			String endTime;
			// A date value of 0 is shown as the pending string. Any other value is formatted by
			// Util.getDateValue with "-" as the separator.
			if (mineModel.getBeginDate() == 0) {
				startTime = getString(R.string.pending);
			} else {
				startTime = Util.getDateValue(mineModel.getBeginDate(), "-");
			}
			if (mineModel.getEndDate() == 0) {
				endTime = getString(R.string.pending);
			} else {
				endTime = Util.getDateValue(mineModel.getEndDate(), "-");
			}
			SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.travel_time_other, startTime, endTime));
			style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 5, startTime.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), startTime.length() + 8, startTime.length() + 8 + endTime.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mineStartTimeTextView.setText(startTime);
			mineEndTimeTextView.setText(endTime);
			String travelWish = mineModel.getWishTrav();
			// An empty wish leaves the field as it is here. The role branches below then fill in a
			// placeholder or hint.
			if (!travelWish.equals("")) {
				mineWishEditText.setText(travelWish);
			}
			// Viewer is A, so the upper row is the viewer's own child order. State 0 keeps its
			// fields editable with resubmit and cancel; every other listed state locks the fields.
			if (ownId == model.getUserAId()) {
				if (mineModel.getChildState() == 0) {
					if (travelWish.equals("")) {
						// A hint, unlike setText, leaves the field empty, so nothing
						// placeholder-like is sent if the user resubmits without typing.
						mineWishEditText.setHint(getString(R.string.provide_your_exclusive_service));
					}
					orderState = getString(R.string.wait_agree);
					agreeTextView1.setBackgroundResource(R.color.top_container_background_color);
					agreeTextView1.setText(R.string.re_submit);
					rejectTextView1.setBackgroundResource(R.color.cE5E5E5);
					rejectTextView1.setText(R.string.yht_cancel);
					agreeTextView1.setVisibility(View.VISIBLE);
					rejectTextView1.setVisibility(View.VISIBLE);
				} else if (mineModel.getChildState() == 2) {
					if (travelWish.equals("")) {
						mineWishEditText.setText(getString(R.string.pending));
					}
					updateMineInputView();
					// Has the viewer already reviewed this child order? Only the first two reviews
					// are checked. For example, reviews created by [9, 7] with ownId 7 give true,
					// so the row shows been_evaluated and hides the evaluation button.
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = mineModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}

					if (bool) {
						// Once the viewer's review exists, only the state text remains and no
						// action button shows.
						orderState = getString(R.string.been_evaluated);
						agreeTextView1.setVisibility(View.GONE);
					} else {
						orderState = getString(R.string.wait_evaluate);
						agreeTextView1.setText(R.string.evaluation);
						agreeTextView1.setVisibility(View.VISIBLE);
						agreeTextView1.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView1.setVisibility(View.GONE);
				} else if (mineModel.getChildState() == 1) {
					if (travelWish.equals("")) {
						mineWishEditText.setText(getString(R.string.pending));
					}
					updateMineInputView();
					orderState = getString(R.string.rejected);
					// A rejected upper row shows no buttons for viewer A; only the
					// rejection-reason link remains.
					agreeTextView1.setVisibility(View.GONE);
					rejectTextView1.setVisibility(View.GONE);
				} else if (mineModel.getChildState() == 3) {
					if (travelWish.equals("")) {
						mineWishEditText.setText(getString(R.string.pending));
					}
					updateMineInputView();
					orderState = getString(R.string.finished);
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = mineModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}
					// State 3 keeps the finished text and offers evaluation only if the viewer has
					// not reviewed yet.
					if (bool) {
						agreeTextView1.setVisibility(View.GONE);
					} else {
						agreeTextView1.setText(R.string.evaluation);
						agreeTextView1.setVisibility(View.VISIBLE);
						agreeTextView1.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView1.setVisibility(View.GONE);
				} else if (mineModel.getChildState() == 4) {
					if (travelWish.equals("")) {
						mineWishEditText.setText(getString(R.string.pending));
					}
					updateMineInputView();
					orderState = getString(R.string.canceled);
					agreeTextView1.setVisibility(View.GONE);
					rejectTextView1.setVisibility(View.GONE);
				}
			} else {
				minePlanImageView.setImageResource(R.drawable.ta_plan);
				mineWishImageView.setImageResource(R.drawable.ta_wish);
				updateMineInputView();
				if (travelWish.equals("")) {
					mineWishEditText.setText(getString(R.string.no_other_wish_fill_travel));
				}
				// Viewer B decides on A's pending child order with agree and reject.
				if (mineModel.getChildState() == 0) {
					orderState = getString(R.string.wait_agree);
					agreeTextView1.setBackgroundResource(R.color.top_container_background_color);
					agreeTextView1.setText(R.string.agree);
					rejectTextView1.setBackgroundResource(R.color.cE5E5E5);
					rejectTextView1.setText(R.string.reject);
					agreeTextView1.setVisibility(View.VISIBLE);
					rejectTextView1.setVisibility(View.VISIBLE);
				} else if (mineModel.getChildState() == 2) {
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = mineModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}
					if (bool) {
						orderState = getString(R.string.been_evaluated);
						agreeTextView1.setVisibility(View.GONE);
					} else {
						orderState = getString(R.string.wait_evaluate);
						agreeTextView1.setText(R.string.evaluation);
						agreeTextView1.setVisibility(View.VISIBLE);
						agreeTextView1.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView1.setVisibility(View.GONE);
				} else if (mineModel.getChildState() == 1) {
					orderState = getString(R.string.rejected);
					agreeTextView1.setVisibility(View.GONE);
					rejectTextView1.setVisibility(View.GONE);
				} else if (mineModel.getChildState() == 3) {
					orderState = getString(R.string.finished);
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = mineModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}
					if (bool) {
						agreeTextView1.setVisibility(View.GONE);
					} else {
						agreeTextView1.setText(R.string.evaluation);
						agreeTextView1.setVisibility(View.VISIBLE);
						agreeTextView1.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView1.setVisibility(View.GONE);
				} else if (mineModel.getChildState() == 4) {
					orderState = getString(R.string.canceled);
					agreeTextView1.setVisibility(View.GONE);
					rejectTextView1.setVisibility(View.GONE);
				}
			}
			// States not handled above (for example 6 in the upper row) leave the state text
			// empty.
			mineOrderStateTextView.setText(orderState);
		}
		if (mineModel != null) {
			// The lower row is hidden when the upper child order is in state 0, 1 or 4, or when no
			// second child order exists. The divider is stretched to fill the screen below it,
			// e.g. screen height 1920 minus divider top 1200 gives height 720, and drawing stops
			// here.
			int childState = mineModel.getChildState();
			if (childState == 0 || childState == 1 || childState == 4 || otherModel == null) {
				int[] location = new int[2];
				dividingStripView2.getLocationOnScreen(location);
				layoutParams.height = Util.getScreenHeight(FreeExchangeOrderDetailsActivity.this) - location[1];
				showView(View.GONE);
				return;
			}
		}

		// The lower row is hidden exactly when its trip-number view is GONE. This test restores
		// the normal divider height and shows the row again after an earlier collapse.
		if (taTripNumberTextView.getVisibility() == View.GONE) {
			layoutParams.height = mResources.getDimensionPixelSize(R.dimen.dimen30);
			showView(View.VISIBLE);
		}

		// Lower row, built the same way from child order 1.
		if (otherModel != null) {
			String trip_number = orderNum + "-" + otherModel.getChildNo();
			taTripNumberTextView.setText(getString(R.string.trip_number, trip_number));
			if (otherModel.getChildState() == 1) {
				reasonRejectionTextView.setText(R.string.reason_for_rejection);
				reasonRejectionTextView.setVisibility(View.VISIBLE);
			} else if (otherModel.getChildState() == 2 || otherModel.getChildState() == 3) {
				FreeOrderReviewsModel[] models = otherModel.getReviewsModels();
				if (models != null && models.length > 0) {
					reasonRejectionTextView.setText(R.string.check_evaluation);
					reasonRejectionTextView.setVisibility(View.VISIBLE);
				}
			}

			String startTime;
			String endTime;
			if (otherModel.getBeginDate() == 0) {
				startTime = getString(R.string.pending);
			} else {
				startTime = Util.getDateValue(otherModel.getBeginDate(), "-");
			}
			if (otherModel.getEndDate() == 0) {
				endTime = getString(R.string.pending);
			} else {
				endTime = Util.getDateValue(otherModel.getEndDate(), "-");
			}
			SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.travel_time_other, startTime, endTime));
			style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 5, startTime.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), startTime.length() + 8, startTime.length() + 8 + endTime.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			taStartTimeTextView.setText(startTime);
			taEndTimeTextView.setText(endTime);
			String travelWish = otherModel.getWishTrav();
			if (!travelWish.equals("")) {
				taWishEditText.setText(travelWish);
			}
			// Viewer is A, so the lower row is B's child order. It is always locked, and A can
			// only agree, reject or evaluate.
			if (ownId == model.getUserAId()) {
				if (travelWish.equals("")) {
					taWishEditText.setText(getString(R.string.no_other_wish_fill_travel));
				}
				taPlanImageView.setImageResource(R.drawable.ta_plan);
				taWishImageView.setImageResource(R.drawable.ta_wish);
				updateTaInputView();
				// State 6 means B's submission is still awaited, so A sees the state text and no
				// buttons.
				if (otherModel.getChildState() == 6) {
					orderState = getString(R.string.wait_submit_return);
					agreeTextView2.setVisibility(View.GONE);
					rejectTextView2.setVisibility(View.GONE);
				} else if (otherModel.getChildState() == 2) {
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = otherModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}
					if (bool) {
						orderState = getString(R.string.been_evaluated);
						agreeTextView2.setVisibility(View.GONE);
					} else {
						orderState = getString(R.string.wait_evaluate);
						agreeTextView2.setText(R.string.evaluation);
						agreeTextView2.setVisibility(View.VISIBLE);
						agreeTextView2.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView2.setVisibility(View.GONE);
				} else if (otherModel.getChildState() == 1) {
					orderState = getString(R.string.rejected);
					agreeTextView2.setVisibility(View.GONE);
					rejectTextView2.setVisibility(View.GONE);
				} else if (otherModel.getChildState() == 0) {
					orderState = getString(R.string.wait_agree);
					agreeTextView2.setBackgroundResource(R.color.top_container_background_color);
					agreeTextView2.setText(R.string.agree);
					rejectTextView2.setBackgroundResource(R.color.cE5E5E5);
					rejectTextView2.setText(R.string.reject);
					agreeTextView2.setVisibility(View.VISIBLE);
					rejectTextView2.setVisibility(View.VISIBLE);
				} else if (otherModel.getChildState() == 3) {
					orderState = getString(R.string.finished);
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = otherModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}
					if (bool) {
						agreeTextView2.setVisibility(View.GONE);
					} else {
						agreeTextView2.setText(R.string.evaluation);
						agreeTextView2.setVisibility(View.VISIBLE);
						agreeTextView2.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView2.setVisibility(View.GONE);
				} else if (otherModel.getChildState() == 4) {
					orderState = getString(R.string.canceled);
					agreeTextView2.setVisibility(View.GONE);
					rejectTextView2.setVisibility(View.GONE);
				}
			} else {
				if (otherModel.getChildState() == 6) {
					if (travelWish.equals("")) {
						taWishEditText.setHint(getString(R.string.provide_your_exclusive_service));
					}
					orderState = getString(R.string.wait_submit_return);
					agreeTextView2.setBackgroundResource(R.color.cF47A00);
					agreeTextView2.setText(R.string.submit);
					rejectTextView2.setBackgroundResource(R.color.cE5E5E5);
					rejectTextView2.setText(R.string.yht_cancel);
					agreeTextView2.setVisibility(View.VISIBLE);
					rejectTextView2.setVisibility(View.VISIBLE);

					// Scrolls to the bottom after layout so B's editable submit row is visible.
					new Handler().post(new Runnable() {
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				} else if (otherModel.getChildState() == 2) {
					if (travelWish.equals("")) {
						taWishEditText.setText(getString(R.string.pending));
					}
					updateTaInputView();
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = otherModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}

					if (bool) {
						orderState = getString(R.string.been_evaluated);
						agreeTextView2.setVisibility(View.GONE);
					} else {
						orderState = getString(R.string.wait_evaluate);
						agreeTextView2.setText(R.string.evaluation);
						agreeTextView2.setVisibility(View.VISIBLE);
						agreeTextView2.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView2.setVisibility(View.GONE);
				} else if (otherModel.getChildState() == 1) {
					if (travelWish.equals("")) {
						taWishEditText.setHint(getString(R.string.provide_your_exclusive_service));
					}
					// Even after a rejection, B can resubmit new dates or cancel. The resubmit
					// goes through the order-number endpoint because the state is not 0.
					orderState = getString(R.string.rejected);
					agreeTextView2.setBackgroundResource(R.color.top_container_background_color);
					agreeTextView2.setText(R.string.re_submit);
					rejectTextView2.setBackgroundResource(R.color.cE5E5E5);
					rejectTextView2.setText(R.string.yht_cancel);
					agreeTextView2.setVisibility(View.VISIBLE);
					rejectTextView2.setVisibility(View.VISIBLE);
				} else if (otherModel.getChildState() == 0) {
					if (travelWish.equals("")) {
						taWishEditText.setHint(getString(R.string.provide_your_exclusive_service));
					}
					orderState = getString(R.string.wait_agree);
					agreeTextView2.setBackgroundResource(R.color.top_container_background_color);
					agreeTextView2.setText(R.string.re_submit);
					rejectTextView2.setBackgroundResource(R.color.cE5E5E5);
					rejectTextView2.setText(R.string.yht_cancel);
					agreeTextView2.setVisibility(View.VISIBLE);
					rejectTextView2.setVisibility(View.VISIBLE);
				} else if (otherModel.getChildState() == 3) {
					if (travelWish.equals("")) {
						taWishEditText.setText(getString(R.string.pending));
					}
					updateTaInputView();
					orderState = getString(R.string.finished);
					boolean bool = false;
					FreeOrderReviewsModel[] reviewsModels = otherModel.getReviewsModels();
					if (reviewsModels != null && reviewsModels.length > 0) {
						if (reviewsModels[0].getCreatUserId() == ownId) {
							bool = true;
						} else if (!bool && reviewsModels.length > 1) {
							bool = reviewsModels[1].getCreatUserId() == ownId;
						}
					}
					if (bool) {
						agreeTextView2.setVisibility(View.GONE);
					} else {
						agreeTextView2.setText(R.string.evaluation);
						agreeTextView2.setVisibility(View.VISIBLE);
						agreeTextView2.setBackgroundResource(R.color.cf3ce00);
					}
					rejectTextView2.setVisibility(View.GONE);
				} else if (otherModel.getChildState() == 4) {
					if (travelWish.equals("")) {
						taWishEditText.setText(getString(R.string.pending));
					}
					updateTaInputView();
					orderState = getString(R.string.canceled);
					agreeTextView2.setVisibility(View.GONE);
					rejectTextView2.setVisibility(View.GONE);
				}
			}
			// taOrderStateTextView shows whatever orderState holds after the lower-row branch: the
			// upper row's leftover text if no listed state matched.
			taOrderStateTextView.setText(orderState);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps popups and dialogs from outliving the window they were shown on.
		super.onDestroy();
		if (dateSelectionPopupWindow != null) {
			dateSelectionPopupWindow.dismiss();
			dateSelectionPopupWindow = null;
		}
		if (evaluationDialog != null) {
			evaluationDialog.dismiss();
			evaluationDialog = null;
		}
		if (evaluationPopupWindow != null) {
			evaluationPopupWindow.dismiss();
			evaluationPopupWindow = null;
		}
		if (refusePopupWindow != null) {
			refusePopupWindow.dismiss();
			refusePopupWindow = null;
		}
	}

	/**
	 * Sends new dates and wish keyed by the main order number. The sending user's own fields are
	 * chosen by role: upper-row fields for A, lower-row fields for B.
	 */
	private void requestExchangetravFreeOrderBackAdd2() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/freeOrderbackadd2", responseListenerExchangetravOperationResult(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("FreeorderNo", model.getForderNo());
				String wish = "";
				if (ownId == model.getUserAId()) {
					params.put("BeginDate", Util.getDateValue(mineStartTimeTextView.getText().toString()));
					params.put("EndDate", Util.getDateValue(mineEndTimeTextView.getText().toString()));
					wish = mineWishEditText.getText().toString();
				} else {
					params.put("BeginDate", Util.getDateValue(taStartTimeTextView.getText().toString()));
					params.put("EndDate", Util.getDateValue(taEndTimeTextView.getText().toString()));
					wish = taWishEditText.getText().toString();
				}
				// Placeholder texts written by updateView (pending, no-other-wish, service hint)
				// are sent as an empty wish, never as user text.
				if (wish.equals(getString(R.string.pending)) || wish.equals(getString(R.string.no_other_wish_fill_travel)) || wish.equals(getString(R.string.provide_your_exclusive_service))) {
					wish = "";
				}
				params.put("Wish", wish);
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	/**
	 * Same body as the order-number endpoint, but keyed by currentModel's child id. It is used for
	 * a first submit and for resubmitting a child order still in state 0.
	 */
	private void requestExchangetravFreeOrderEdit() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/freeOrderedit1", responseListenerExchangetravOperationResult(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Corderid", String.valueOf(currentModel.getId()));
				String wish = "";
				if (ownId == model.getUserAId()) {
					params.put("BeginDate", Util.getDateValue(mineStartTimeTextView.getText().toString()));
					params.put("EndDate", Util.getDateValue(mineEndTimeTextView.getText().toString()));
					wish = mineWishEditText.getText().toString();
				} else {
					params.put("BeginDate", Util.getDateValue(taStartTimeTextView.getText().toString()));
					params.put("EndDate", Util.getDateValue(taEndTimeTextView.getText().toString()));
					wish = taWishEditText.getText().toString();
				}
				if (wish.equals(getString(R.string.pending)) || wish.equals(getString(R.string.no_other_wish_fill_travel)) || wish.equals(getString(R.string.provide_your_exclusive_service))) {
					wish = "";
				}
				params.put("Wish", wish);
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	/**
	 * Updates currentModel's state. Agree sends 2, refuse sends 1 plus Remarks, cancel sends 4,
	 * evaluation resends the current state; submit operations add no ChildState.
	 */
	private void requestExchangetravFreeChildOrderEdit() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/FreeChildOrderEdit", responseListenerExchangetravOperationResult(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Corderid", String.valueOf(currentModel.getId()));
				params.put("Isflag", String.valueOf(currentModel.getFlag()));
				// Evaluation forces AppraiseState 1 and AppraiseSource 2. Every other operation
				// echoes the child order's current values, so only state changes.
				if (operationType.equals("evaluation")) {
					params.put("AppraiseState", "1");
					params.put("AppraiseSource", "2");
				} else {
					params.put("AppraiseState", String.valueOf(currentModel.getAppraiseState()));
					params.put("AppraiseSource", String.valueOf(currentModel.getAppraiseSource()));
				}
				if (operationType.equals("agree")) {
					params.put("ChildState", String.valueOf(2));
				} else if (operationType.equals("refuse")) {
					params.put("ChildState", String.valueOf(1));
					params.put("Remarks", mRefuseContent);
				} else if (operationType.equals("cancel")) {
					params.put("ChildState", String.valueOf(4));
				} else if (operationType.equals("evaluation")) {
					params.put("ChildState", String.valueOf(currentModel.getChildState()));
				}
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	/**
	 * Revises the main order: Forderstate 1 after agree, 2 after refuse or cancel. Any other
	 * operation sends only the order id.
	 */
	private void requestExchangetravFreeOrderRevise() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/FreeOrderEdit", responseListenerExchangetravOperationResultOther(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Orderid", String.valueOf(model.getId()));
				if (operationType.equals("agree")) {
					params.put("Forderstate", String.valueOf(1));
				} else if (operationType.equals("refuse") || operationType.equals("cancel")) {
					params.put("Forderstate", String.valueOf(2));
				}
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	/**
	 * Handles success of every child-order edit and order-number submit. It marks the screen as
	 * changed, then either runs the chained second-child edit or re-queries the order.
	 */
	private Response.Listener<String> responseListenerExchangetravOperationResult() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						Logger.d("FreeExchangeOrderDetailsActivity-data->" + data);
						updateSign = true;
						// The chained second-child edit re-queries only after it succeeds, so the
						// screen is redrawn once, after both edits.
						if (updateSecondOrderState) {
							requestExchangetravFreeChildOrderEditSecond();
						} else {
							requestExchangetravFreeOrderQuery();
						}
						if (operationType.equals("re_submit") || operationType.equals("submit")) {
							Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.certification_success), Toast.LENGTH_SHORT);
						}
						// The refuse popup stays open until the server accepts the reject, so a
						// failed reject can be retried with the same text.
						if (operationType.equals("refuse") && refusePopupWindow != null) {
							refusePopupWindow.dismiss();
						}
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Response of the main-order revise. Success only logs and triggers no re-query, because the
	 * paired child edit's response already redraws.
	 */
	private Response.Listener<String> responseListenerExchangetravOperationResultOther() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						Logger.d("主订单修改成功");
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Posts a review of Userid for currentModel. level goes out as StarNum and grades as Grades.
	 */
	private void requestExchangetravFreereviewsAdd(int level, int grades, String evaluationContent) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/freereviewsadd", responseListenerExchangetravFreereviewsAdd(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(Userid));
				params.put("OrderId", String.valueOf(model.getId()));
				params.put("ChildOrderId", String.valueOf(currentModel.getId()));
				params.put("Grades", String.valueOf(grades));
				params.put("StarNum", String.valueOf(level));
				params.put("Reviews", evaluationContent);
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	private Response.Listener<String> responseListenerExchangetravFreereviewsAdd() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						Logger.d("FreeExchangeOrderDetailsActivity-data->" + data);
						if (evaluationPopupWindow != null) {
							evaluationPopupWindow.dismiss();
						}
						// The review list is as last fetched. If the child order already had a
						// review, the child edit runs with operationType "evaluation", and its
						// success sets updateSign and re-queries; otherwise this handler does both
						// directly.
						FreeOrderReviewsModel[] models = currentModel.getReviewsModels();
						if (models != null && models.length > 0) {
							requestExchangetravFreeChildOrderEdit();
						} else {
							updateSign = true;
							requestExchangetravFreeOrderQuery();
						}
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Makes the upper row read-only. No code here re-enables it, so once locked it stays locked
	 * through later redraws.
	 */
	private void updateMineInputView() {
		mineStartTimeTextView.setEnabled(false);
		mineEndTimeTextView.setEnabled(false);
		mineStartTimeTextView.setBackgroundResource(R.drawable.rectangle_frame_transparent);
		mineEndTimeTextView.setBackgroundResource(R.drawable.rectangle_frame_transparent);
		mineWishEditText.setEnabled(false);
		mineWishEditText.setFocusable(false);
		mineWishEditText.setFocusableInTouchMode(false);
		mineWishEditText.setBackgroundResource(R.drawable.rectangle_frame_transparent);
		mineWishEditText.setPadding(0, -5, 10, 0);
	}

	/**
	 * Lower-row counterpart of updateMineInputView, equally permanent.
	 */
	private void updateTaInputView() {
		taStartTimeTextView.setEnabled(false);
		taEndTimeTextView.setEnabled(false);
		taStartTimeTextView.setBackgroundResource(R.drawable.rectangle_frame_transparent);
		taEndTimeTextView.setBackgroundResource(R.drawable.rectangle_frame_transparent);
		taWishEditText.setEnabled(false);
		taWishEditText.setFocusable(false);
		taWishEditText.setFocusableInTouchMode(false);
		taWishEditText.setBackgroundResource(R.drawable.rectangle_frame_transparent);
		taWishEditText.setPadding(0, -5, 10, 0);
	}

	/**
	 * Shows or hides the whole lower row. The chat icon follows only for viewer A, because only
	 * then is it placed under the lower row. model must already be loaded.
	 */
	private void showView(int visibility) {
		taTripNumberTextView.setVisibility(visibility);
		taOrderStateTextView.setVisibility(visibility);
		separateView3.setVisibility(visibility);
		otherNickNameTextView.setVisibility(visibility);
		otherAvatarImageView.setVisibility(visibility);
		separateView3.setVisibility(visibility);
		cityContainer.setVisibility(visibility);
		separateView4.setVisibility(visibility);
		taPlanImageView.setVisibility(visibility);
		taTravelTime.setVisibility(visibility);
		taStartTimeTextView.setVisibility(visibility);
		toTextView.setVisibility(visibility);
		taEndTimeTextView.setVisibility(visibility);
		taWishImageView.setVisibility(visibility);
		taWishEditText.setVisibility(visibility);
		dividingStripView4.setVisibility(visibility);
		agreeTextView2.setVisibility(visibility);
		rejectTextView2.setVisibility(visibility);
		if (ownId == model.getUserAId()) {
			privateImageView.setVisibility(visibility);
		}
	}

	private void showEvaluationPopupWindow() {
		evaluationPopupWindow = new EvaluationPopupWindow(this);
		evaluationPopupWindow.setCallBack(new EvaluationPopupWindow.IEvaluationCallBack() {
			@Override
			public void onPositiveHandler(int level, int grades, String hostEstimateType, String evaluationContent) {
				requestExchangetravFreereviewsAdd(level, grades, evaluationContent);
			}
		});
		evaluationPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private void showRefusePopupWindow() {
		refusePopupWindow = new RefusePopupWindow(this);
		refusePopupWindow.setCallBack(new RefusePopupWindow.IRefuseCallBack() {

			@Override
			public void onPositiveHandler(String refuseContent) {
				// The reason is stored before the request is queued, so getParams and the chained
				// second-child edit both read it as Remarks.
				mRefuseContent = refuseContent;
				requestExchangetravFreeChildOrderEdit();
				if (secondChildState) {
					requestExchangetravFreeOrderRevise();
				}
			}
		});
		refusePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Read-only dialog with the rejection title and the given text. It cannot be dismissed by an
	 * outside tap, only by its button.
	 */
	private void showRejectionAlertDialog(String tipContent) {
		final Dialog dialog = new Dialog(this, R.style.CustomInputDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.reminder_tip_dialog_lin);
		dialog.show();
		TextView titleTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_title_textview);
		TextView contentTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_content_textview);
		TextView knowTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_know_textview);
		titleTextView.setText(getString(R.string.reason_for_rejection));
		contentTextView.setText(tipContent);
		knowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Shows up to two reviews of currentModel. It reads index 0 without a length check, which
	 * holds because the link is shown only when reviews exist.
	 */
	private void checkEvaluationAlertDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomInputDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.check_evaluation_dialog_lin);
		dialog.show();
		Logger.d("FreeExchangeOrderDetailsActivity-models->" + currentModel);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.check_evaluation_dialog_title_textview);
		TextView nickNameTextView1 = (TextView) dialog.findViewById(R.id.check_evaluation_nickname_textview1);
		TextView timeTextView1 = (TextView) dialog.findViewById(R.id.check_evaluation_time_textview1);
		ImageView starLevelImageView1 = (ImageView) dialog.findViewById(R.id.check_evaluation_star_level_imageview1);
		ImageView starLevelImageView2 = (ImageView) dialog.findViewById(R.id.check_evaluation_star_level_imageview2);
		ImageView starLevelImageView3 = (ImageView) dialog.findViewById(R.id.check_evaluation_star_level_imageview3);
		ImageView starLevelImageView4 = (ImageView) dialog.findViewById(R.id.check_evaluation_star_level_imageview4);
		ImageView starLevelImageView5 = (ImageView) dialog.findViewById(R.id.check_evaluation_star_level_imageview5);
		TextView contentTextView1 = (TextView) dialog.findViewById(R.id.check_evaluation_dialog_content_textview1);
		ImageView dashedImageView = (ImageView) dialog.findViewById(R.id.check_evaluation_dashed_imageview);
		TextView nickNameTextView2 = (TextView) dialog.findViewById(R.id.check_evaluation_nickname_textview2);
		TextView timeTextView2 = (TextView) dialog.findViewById(R.id.check_evaluation_time_textview2);
		ImageView sideStarLevelImageView1 = (ImageView) dialog.findViewById(R.id.check_evaluation_side_star_level_imageview1);
		ImageView sideStarLevelImageView2 = (ImageView) dialog.findViewById(R.id.check_evaluation_side_star_level_imageview2);
		ImageView sideStarLevelImageView3 = (ImageView) dialog.findViewById(R.id.check_evaluation_side_star_level_imageview3);
		ImageView sideStarLevelImageView4 = (ImageView) dialog.findViewById(R.id.check_evaluation_side_star_level_imageview4);
		ImageView sideStarLevelImageView5 = (ImageView) dialog.findViewById(R.id.check_evaluation_side_star_level_imageview5);
		TextView contentTextView2 = (TextView) dialog.findViewById(R.id.check_evaluation_dialog_content_textview2);
		titleTextView.setText(R.string.check_evaluation);
		FreeOrderReviewsModel model = currentModel.getReviewsModels()[0];
		if (model != null) {
			// A null nickname is shown as the system-evaluation label.
			if (model.getNickName() != null) {
				nickNameTextView1.setText(getString(R.string.who_evaluation, model.getNickName()));
			} else {
				nickNameTextView1.setText(getString(R.string.system_evaluation));
			}
			timeTextView1.setText(DateUtil.dateTransform(model.getCreatDate()));
			// Star values 1 to 4 light that many of the five stars. Other values leave the images
			// as the layout sets them.
			if (model.getStarNum() == 1) {
				starLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView2.setBackgroundResource(R.drawable.star_grey_small);
				starLevelImageView3.setBackgroundResource(R.drawable.star_grey_small);
				starLevelImageView4.setBackgroundResource(R.drawable.star_grey_small);
				starLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
			} else if (model.getStarNum() == 2) {
				starLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView2.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView3.setBackgroundResource(R.drawable.star_grey_small);
				starLevelImageView4.setBackgroundResource(R.drawable.star_grey_small);
				starLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
			} else if (model.getStarNum() == 3) {
				starLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView2.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView3.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView4.setBackgroundResource(R.drawable.star_grey_small);
				starLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
			} else if (model.getStarNum() == 4) {
				starLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView2.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView3.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView4.setBackgroundResource(R.drawable.star_light_small);
				starLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
			}

			// A review with null text is shown as the default very-good text.
			if (model.getReviews() != null) {
				contentTextView1.setText(model.getReviews());
			} else {
				contentTextView1.setText(getString(R.string.very_good));
			}
		}

		// Without a second review the divider and the whole second block are hidden, leaving one
		// review in the dialog.
		if (currentModel.getReviewsModels().length > 1) {
			model = currentModel.getReviewsModels()[1];
			if (model != null) {
				if (model.getNickName() != null) {
					nickNameTextView2.setText(getString(R.string.who_evaluation, model.getNickName()));
				} else {
					nickNameTextView2.setText(getString(R.string.system_evaluation));
				}
				timeTextView2.setText(DateUtil.dateTransform(model.getCreatDate()));
				if (model.getStarNum() == 1) {
					sideStarLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView2.setBackgroundResource(R.drawable.star_grey_small);
					sideStarLevelImageView3.setBackgroundResource(R.drawable.star_grey_small);
					sideStarLevelImageView4.setBackgroundResource(R.drawable.star_grey_small);
					sideStarLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
				} else if (model.getStarNum() == 2) {
					sideStarLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView2.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView3.setBackgroundResource(R.drawable.star_grey_small);
					sideStarLevelImageView4.setBackgroundResource(R.drawable.star_grey_small);
					sideStarLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
				} else if (model.getStarNum() == 3) {
					sideStarLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView2.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView3.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView4.setBackgroundResource(R.drawable.star_grey_small);
					sideStarLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
				} else if (model.getStarNum() == 4) {
					sideStarLevelImageView1.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView2.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView3.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView4.setBackgroundResource(R.drawable.star_light_small);
					sideStarLevelImageView5.setBackgroundResource(R.drawable.star_grey_small);
				}

				if (model.getReviews() != null) {
					contentTextView2.setText(model.getReviews());
				} else {
					contentTextView2.setText(getString(R.string.very_good));
				}
			}
		} else {
			dashedImageView.setVisibility(View.GONE);
			nickNameTextView2.setVisibility(View.GONE);
			timeTextView2.setVisibility(View.GONE);
			sideStarLevelImageView1.setVisibility(View.GONE);
			sideStarLevelImageView2.setVisibility(View.GONE);
			sideStarLevelImageView3.setVisibility(View.GONE);
			sideStarLevelImageView4.setVisibility(View.GONE);
			sideStarLevelImageView5.setVisibility(View.GONE);
			contentTextView2.setVisibility(View.GONE);
		}

		TextView knowTextView = (TextView) dialog.findViewById(R.id.check_evaluation_dialog_know_textview);
		knowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Confirmation for a lower-row cancel. Confirm sends only the child edit with ChildState 4;
	 * the negative button just closes the dialog.
	 */
	private void showReminderAlertDialog() {
		CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(FreeExchangeOrderDetailsActivity.this);
		customBuilder.setTitle(getString(R.string.reminder)).setMessage(getString(R.string.you_cancel_deemed_automatically_journey_cancellation)).setNegativeButton(getString(R.string.yht_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestExchangetravFreeChildOrderEdit();
			}
		}).create().show();
	}

	/**
	 * Moves secondModel to state 3, echoing its flag and appraisal values. It adds the refuse text
	 * as Remarks only when the triggering operation was a reject.
	 */
	private void requestExchangetravFreeChildOrderEditSecond() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripswap.example/api/exchangetrav/FreeChildOrderEdit", responseListenerExchangetravOperationResultSecond(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Corderid", String.valueOf(secondModel.getId()));
				params.put("Isflag", String.valueOf(secondModel.getFlag()));
				params.put("AppraiseState", String.valueOf(secondModel.getAppraiseState()));
				params.put("AppraiseSource", String.valueOf(secondModel.getAppraiseSource()));
				params.put("ChildState", String.valueOf(3));
				if (operationType.equals("refuse")) {
					params.put("Remarks", mRefuseContent);
				}
				Logger.d("FreeExchangeOrderDetailsActivity-params->" + params);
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

	private Response.Listener<String> responseListenerExchangetravOperationResultSecond() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject data = jsonObject.getJSONObject("data");
						Logger.d("FreeExchangeOrderDetailsActivity-data->" + data);
						// Clears the chain flag so later operations re-query directly, then
						// redraws with both child orders updated.
						updateSecondOrderState = false;
						requestExchangetravFreeOrderQuery();
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(FreeExchangeOrderDetailsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
