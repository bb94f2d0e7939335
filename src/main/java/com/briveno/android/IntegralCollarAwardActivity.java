/*
 * Shows the signed-in member's points screen: a header with points and earnings, a tabbed list of
 * daily tasks, and a tabbed list of routine tasks, each tab with its reward text and an action
 * button. onCreate first asks the IntegralTime endpoint, and because operateType1 still holds the
 * text "null", that reply fans out into the balance, sign-in rule, daily total, rule list and
 * platform reward requests. Each reply stores numbers in fields and repaints a view. The tab
 * listener later builds its highlighted text from those stored fields, so what a tab shows depends
 * on which replies have already arrived. Results from launched screens come back through
 * onActivityResult, which re-queries the task count and the balance.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.IntegralRulesListModel;
import com.briveno.android.model.IntegraladdlistModel;
import com.briveno.android.model.MemberMoneyDistributionModel;
import com.briveno.android.model.QueryPrivateIntegralModel;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 积分领取奖励界面
 */
public class IntegralCollarAwardActivity extends BaseActivity {

	/**
	 * Read once in onCreate. When the application has no model, no request is sent, uid and idcode
	 * stay 0, and the avatar and nickname keep their defaults.
	 */
	private ApplicationModel applicationModel;

	@InjectView(R.id.integral_award_back_imageview)
	private ImageView backImageView;

	@InjectView(R.id.integral_award_withdrawal_imageview)
	private ImageView withdrawalImageView;

	@InjectView(R.id.integral_award_rootview_lin)
	private LinearLayout rootView;

	@InjectView(R.id.integral_award_avatar_imageview)
	private ImageView avatarImageView;

	@InjectView(R.id.integral_award_nickname_textview)
	private TextView nickNameTextView;

	/**
	 * Shows the my_score_number text with the point value highlighted from character 5. onCreate
	 * fills it with a placeholder and updateTopView refreshes it.
	 */
	@InjectView(R.id.integral_award_points_textview)
	private TextView minePointsTextView;

	@InjectView(R.id.integral_award_balance_yesterday_texiview)
	private TextView balanceYesterdayTextView;

	@InjectView(R.id.integral_award_cumulative_points_textview)
	private TextView cumulativePointsTextView;

	@InjectView(R.id.integral_award_points_details_texiview)
	private TextView pointsDetailsTextView;

	@InjectView(R.id.integral_award_daily_tasks_points_texiview2)
	private TextView dailyTasksPointsTextView;

	/**
	 * Shows how many times the selected daily task was done against its limit. Only the
	 * IntegralTime reply writes it, and only while a daily tab is selected.
	 */
	@InjectView(R.id.integral_award_complete_count_textview)
	private TextView completeCountTextView1;

	@InjectView(R.id.integral_award_daily_tasks_details_texiview)
	private TextView dailyTasksDetailsTextView;

	@InjectView(R.id.integral_award_routine_task_details_texiview)
	private TextView routineTaskDetailsTextView;

	@InjectView(R.id.integral_award_routine_task_reward_operate_imageview)
	private ImageView routineTaskRewardOperateImageView;

	@InjectView(R.id.integral_award_routine_task_reward_explain_textview)
	private TextView routineTaskRewardExplainTextView;

	/**
	 * separateImageView1 to 5 belong to the daily-task tabs. Each daily case in the tab listener
	 * makes exactly one of them visible, matching the checked button.
	 */
	@InjectView(R.id.integral_award_separate_imageview1)
	private ImageView separateImageView1;

	@InjectView(R.id.integral_award_separate_imageview2)
	private ImageView separateImageView2;

	@InjectView(R.id.integral_award_separate_imageview3)
	private ImageView separateImageView3;

	@InjectView(R.id.integral_award_separate_imageview4)
	private ImageView separateImageView4;

	@InjectView(R.id.integral_award_separate_imageview5)
	private ImageView separateImageView5;

	/**
	 * separateImageView6 to 10 do the same for the routine-task tabs.
	 */
	@InjectView(R.id.integral_award_separate_imageview6)
	private ImageView separateImageView6;

	@InjectView(R.id.integral_award_separate_imageview7)
	private ImageView separateImageView7;

	@InjectView(R.id.integral_award_separate_imageview8)
	private ImageView separateImageView8;

	@InjectView(R.id.integral_award_separate_imageview9)
	private ImageView separateImageView9;

	@InjectView(R.id.integral_award_separate_imageview10)
	private ImageView separateImageView10;

	@InjectView(R.id.integral_award_checkins_explain_textview)
	private TextView checkinsExplainTextView;

	@InjectView(R.id.integral_award_travel_praise_explain_textview)
	private TextView travelPraiseExplainTextView;

	@InjectView(R.id.integral_award_travel_praise_imageview)
	private ImageView travelPraiseImageView;

	/**
	 * Holds the explanation and action button for the four travel-note tabs. It is hidden while
	 * the check-in tab is selected.
	 */
	@InjectView(R.id.integral_award_travel_praise_container_lin)
	private LinearLayout travelPraiseContainerRel;

	/**
	 * Both radio groups share onCheckedChangeListener. Their button IDs differ, so a single switch
	 * serves both groups.
	 */
	@InjectView(R.id.withdrawals_rewards_mission_rewards_radiogroup)
	private RadioGroup everydayGroup;

	@InjectView(R.id.withdrawals_rewards_routine_task_reward_radiogroup)
	private RadioGroup ruleTaskGroup;

	/**
	 * Two-decimal pattern used by updateTopView. The US symbols force a dot as separator, so
	 * Double.valueOf can parse the output under any device locale.
	 */
	private DecimalFormat df;
	/**
	 * Scratch builder reused by most display code. Each use creates a new instance and hands it to
	 * a TextView, so no text carries over between uses.
	 */
	private SpannableStringBuilder style;
	/**
	 * Created on first use in showSharePopupWindow and then kept, so repeated invites reuse one
	 * window. onDestroy dismisses and clears it.
	 */
	private SharePopupWindow sharePopupWindow;

	/**
	 * operateType1 names the checked daily tab and starts as the text "null", which routes the
	 * first IntegralTime reply into the full reload. operateType2 names the checked routine tab
	 * and starts on the perfect-information tab shown at launch. Both fields steer the two action
	 * buttons.
	 */
	private String operateType1 = "null", operateType2 = "perfect_information", nickName = "";
	/**
	 * checkTimes stays 0 until an IntegralTime reply supplies a non-zero Num, and after that it no
	 * longer changes. While it is 0, the balance reply shows the sign-in toast. dayIntegral holds
	 * the day's total from everyoneIntegralQuery.
	 */
	private int uid = 0, idcode = 0, checkTimes = 0, dayIntegral = 0;
	/**
	 * Shared text for the value being highlighted. Each caller sets it just before formatting, so
	 * any handler may overwrite what another left.
	 */
	private String chars = "0", chars1 = "0";

	// 签到积分
	private int signPoints = 0;
	// 点赞游记获得积分
	private int praisePoints = 0;
	// 评论游记获得积分
	private int commentPoints = 0;
	// 关注游记获得积分
	private int attentionPoints = 0;
	// 发表游记获得积分
	private int publishPoints = 0;
	// 完善信息获得积分
	private int validatePoints = 0;
	// 平台奖励
	private int earnPoints = 0;
	// 我的邀请
	private int invitePoints1 = 0;
	// 邀请获得积分
	private int invitePoints2 = 0;
	// 订单评价获得积分
	private int evaluatePoints = 0;
	// 发布服务获得积分
	private int applyPoints = 0;

	// 点赞游记次数
	private int praiseCounts = 0;
	// 评论游记次数
	private int commentCounts = 0;
	// 关注游记次数
	private int attentionCounts = 0;
	// 发表游记次数
	private int publishCounts = 0;
	// 可兑换的积分
	private String exchangeIntegral = "0";
	// 已提交申请积分
	private String willintegral = "0";

	/**
	 * Lays out the screen and starts the request chain when a member model exists. It paints every
	 * highlighted line with "0" placeholders so the views are filled before replies arrive, then
	 * wires the click and tab listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_collar_award_view_rel);
		df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

		String avatar = "";
		applicationModel = application.getApplicationModel();
		if (applicationModel != null) {
			if (applicationModel.getAvatar() != null) {
				avatar = applicationModel.getAvatar();
			}
			if (applicationModel.getNick() != null) {
				nickName = applicationModel.getNick();
			}
			uid = applicationModel.getUid();
			idcode = applicationModel.getIdcode();
			// Sends operation "balanceQuery" while operateType1 is still "null", so the reply
			// loads all the other sections (see the IntegralTime handler).
			requestExchangetravIntegralTime("balanceQuery");
		}
		ImageLoader.getInstance().displayImage(avatar, avatarImageView, MainApplication.avatarOptions);
		nickNameTextView.setText(nickName);

		// Each span starts where its resource places the argument. Here the score begins at
		// character 5, so with "0" the highlight covers characters 5 to 6. If the resource text
		// changes, this offset has to move with it.
		style = new SpannableStringBuilder(getString(R.string.my_score_number, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 5, 5 + chars.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		minePointsTextView.setText(style);

		// Offsets differ per resource and come from each string's own layout: 4 for yesterday's
		// earnings, 9 for the cumulative line, 8 for today's points, 10 for check-in and 9 for
		// perfect information.
		style = new SpannableStringBuilder(getString(R.string.bring_bonus_yuan_balance_yesterday, chars1));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 4, 4 + chars1.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		balanceYesterdayTextView.setText(style);

		style = new SpannableStringBuilder(getString(R.string.balance_cumulative_gain_bonus_points, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 9, 9 + chars.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		cumulativePointsTextView.setText(style);

		style = new SpannableStringBuilder(getString(R.string.today_obtained_points, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 8, 8 + chars.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		dailyTasksPointsTextView.setText(style);

		style = new SpannableStringBuilder(getString(R.string.checkins_explain, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 10, 10 + chars.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		checkinsExplainTextView.setText(style);

		style = new SpannableStringBuilder(getString(R.string.perfect_information_explain, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 9, 9 + chars.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		routineTaskRewardExplainTextView.setText(style);

		// All buttons share onClickListener, which branches on the view ID.
		backImageView.setOnClickListener(onClickListener);
		withdrawalImageView.setOnClickListener(onClickListener);
		pointsDetailsTextView.setOnClickListener(onClickListener);
		dailyTasksDetailsTextView.setOnClickListener(onClickListener);
		routineTaskDetailsTextView.setOnClickListener(onClickListener);
		travelPraiseImageView.setOnClickListener(onClickListener);
		routineTaskRewardOperateImageView.setOnClickListener(onClickListener);

		everydayGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		ruleTaskGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	// 显示分享框
	private void showSharePopupWindow() {
		// Title and content are reset on every show, so a reused window still reflects the current
		// nickname and idcode.
		if (sharePopupWindow == null) {
			sharePopupWindow = new SharePopupWindow(this, getString(R.string.invite_friends));
		}
		sharePopupWindow.setShareTitle(getString(R.string.friends_share_title, nickName));
		// An idcode of 0 means none is known, so the generic share text without a code is used.
		if (idcode != 0) {
			sharePopupWindow.setShareContent(getString(R.string.friends_share_content2, idcode));
		} else {
			sharePopupWindow.setShareContent(getString(R.string.friends_share_content1));
		}
		sharePopupWindow.setShareLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.briveno.android");
		// Centred on the root layout. Called from the invite tab's button and after the platform
		// reward page returns RESULT_OK.
		sharePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Runs for both radio groups. A daily tab records its type in operateType1, asks IntegralTime
	 * for that operation's count, then paints the reward text from points that updateTaskView
	 * loaded earlier. Routine tabs only repaint from stored fields. Until the rule list arrives,
	 * all these points read 0.
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// Check-in sends no request and leaves operateType1 unchanged. The action image is
			// made invisible, so the previous type cannot be triggered from this tab.
			case R.id.integral_award_checkins_radiobutton:// 签到
				separateImageView1.setVisibility(View.VISIBLE);
				separateImageView2.setVisibility(View.INVISIBLE);
				separateImageView3.setVisibility(View.INVISIBLE);
				separateImageView4.setVisibility(View.INVISIBLE);
				separateImageView5.setVisibility(View.INVISIBLE);
				travelPraiseContainerRel.setVisibility(View.INVISIBLE);
				checkinsExplainTextView.setVisibility(View.VISIBLE);
				travelPraiseImageView.setVisibility(View.INVISIBLE);
				break;
			case R.id.integral_award_travel_praise_radiobutton:// 给游记点赞
				// Set before the request because the reply handler reads operateType1 to pick
				// praiseCounts as the limit.
				operateType1 = "praise";
				requestExchangetravIntegralTime("like");
				separateImageView1.setVisibility(View.INVISIBLE);
				separateImageView2.setVisibility(View.VISIBLE);
				separateImageView3.setVisibility(View.INVISIBLE);
				separateImageView4.setVisibility(View.INVISIBLE);
				separateImageView5.setVisibility(View.INVISIBLE);
				travelPraiseContainerRel.setVisibility(View.VISIBLE);
				checkinsExplainTextView.setVisibility(View.GONE);
				travelPraiseImageView.setImageResource(R.drawable.go_travel_praise);
				travelPraiseImageView.setVisibility(View.VISIBLE);
				// Example: praisePoints 5 gives chars "5" and a highlight over characters 10 to 11
				// of travel_praise_explain.
				chars = String.valueOf(praisePoints);
				style = new SpannableStringBuilder(getString(R.string.travel_praise_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 10, 10 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				travelPraiseExplainTextView.setText(style);
				break;
			case R.id.integral_award_travel_comment_radiobutton:// 评论游记
				operateType1 = "comment";
				requestExchangetravIntegralTime("postcomment");
				separateImageView1.setVisibility(View.INVISIBLE);
				separateImageView2.setVisibility(View.INVISIBLE);
				separateImageView3.setVisibility(View.VISIBLE);
				separateImageView4.setVisibility(View.INVISIBLE);
				separateImageView5.setVisibility(View.INVISIBLE);
				travelPraiseContainerRel.setVisibility(View.VISIBLE);
				checkinsExplainTextView.setVisibility(View.GONE);
				travelPraiseImageView.setImageResource(R.drawable.go_comment);
				travelPraiseImageView.setVisibility(View.VISIBLE);
				chars = String.valueOf(commentPoints);
				// The comment and attention explanation strings place their value at character 12.
				// The praise and publish strings place it at 10.
				style = new SpannableStringBuilder(getString(R.string.travel_comment_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 12, 12 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				travelPraiseExplainTextView.setText(style);
				break;
			case R.id.integral_award_attention_tour_radiobutton:// 关注他人游记
				operateType1 = "attention";
				requestExchangetravIntegralTime("follow");
				separateImageView1.setVisibility(View.INVISIBLE);
				separateImageView2.setVisibility(View.INVISIBLE);
				separateImageView3.setVisibility(View.INVISIBLE);
				separateImageView4.setVisibility(View.VISIBLE);
				separateImageView5.setVisibility(View.INVISIBLE);
				travelPraiseContainerRel.setVisibility(View.VISIBLE);
				checkinsExplainTextView.setVisibility(View.GONE);
				travelPraiseImageView.setImageResource(R.drawable.go_attention);
				travelPraiseImageView.setVisibility(View.VISIBLE);
				chars = String.valueOf(attentionPoints);
				style = new SpannableStringBuilder(getString(R.string.attention_tour_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 12, 12 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				travelPraiseExplainTextView.setText(style);
				break;
			case R.id.integral_award_published_travels_radiobutton:// 发表游记
				operateType1 = "published_travels";
				requestExchangetravIntegralTime("post");
				separateImageView1.setVisibility(View.INVISIBLE);
				separateImageView2.setVisibility(View.INVISIBLE);
				separateImageView3.setVisibility(View.INVISIBLE);
				separateImageView4.setVisibility(View.INVISIBLE);
				separateImageView5.setVisibility(View.VISIBLE);
				travelPraiseContainerRel.setVisibility(View.VISIBLE);
				checkinsExplainTextView.setVisibility(View.GONE);
				travelPraiseImageView.setImageResource(R.drawable.go_published);
				travelPraiseImageView.setVisibility(View.VISIBLE);
				chars = String.valueOf(publishPoints);
				style = new SpannableStringBuilder(getString(R.string.published_travels_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 10, 10 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				travelPraiseExplainTextView.setText(style);
				break;
			case R.id.integral_award_perfect_information_radiobutton:// 完善个人信息
				// Paints the same text that onCreate and updateTaskView show, so re-selecting this
				// tab restores the launch view.
				operateType2 = "perfect_information";
				separateImageView6.setVisibility(View.VISIBLE);
				separateImageView7.setVisibility(View.INVISIBLE);
				separateImageView8.setVisibility(View.INVISIBLE);
				separateImageView9.setVisibility(View.INVISIBLE);
				separateImageView10.setVisibility(View.INVISIBLE);
				routineTaskRewardOperateImageView.setImageResource(R.drawable.go_perfect);
				chars = String.valueOf(validatePoints);
				style = new SpannableStringBuilder(getString(R.string.perfect_information_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 9, 9 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				routineTaskRewardExplainTextView.setText(style);
				break;
			case R.id.integral_award_earn_radiobutton:// 平台奖励
				// earnPoints comes from the MemberMoneyDistributionQuery1 reply and reads 0 if
				// that reply has not arrived. Its value is highlighted from character 19 of
				// earn_100_explain.
				operateType2 = "earn";
				separateImageView6.setVisibility(View.INVISIBLE);
				separateImageView7.setVisibility(View.VISIBLE);
				separateImageView8.setVisibility(View.INVISIBLE);
				separateImageView9.setVisibility(View.INVISIBLE);
				separateImageView10.setVisibility(View.INVISIBLE);
				routineTaskRewardOperateImageView.setImageResource(R.drawable.go_invite);
				chars = String.valueOf(earnPoints);
				style = new SpannableStringBuilder(getString(R.string.earn_100_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 19, 19 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				routineTaskRewardExplainTextView.setText(style);
				break;
			case R.id.integral_award_invite_friends_radiobutton:// 邀请好友
				operateType2 = "invite_friends";
				separateImageView6.setVisibility(View.INVISIBLE);
				separateImageView7.setVisibility(View.INVISIBLE);
				separateImageView8.setVisibility(View.VISIBLE);
				separateImageView9.setVisibility(View.INVISIBLE);
				separateImageView10.setVisibility(View.INVISIBLE);
				routineTaskRewardOperateImageView.setImageResource(R.drawable.go_invite);
				// Two highlights: invitePoints1 from 11, and invitePoints2 from 28 plus the first
				// value's length, because the first value pushes the rest of the text along.
				// Example: "50" and "20" highlight 11 to 13 and 30 to 32.
				chars = String.valueOf(invitePoints1);
				chars1 = String.valueOf(invitePoints2);
				style = new SpannableStringBuilder(getString(R.string.invite_friends_explain, chars, chars1));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 11, 11 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 28 + chars.length(),
						28 + chars.length() + chars1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				routineTaskRewardExplainTextView.setText(style);
				break;
			case R.id.integral_award_evaluation_orders_radiobutton:// 评价订单
				operateType2 = "evaluation";
				separateImageView6.setVisibility(View.INVISIBLE);
				separateImageView7.setVisibility(View.INVISIBLE);
				separateImageView8.setVisibility(View.INVISIBLE);
				separateImageView9.setVisibility(View.VISIBLE);
				separateImageView10.setVisibility(View.INVISIBLE);
				routineTaskRewardOperateImageView.setImageResource(R.drawable.go_evaluation);
				chars = String.valueOf(evaluatePoints);
				style = new SpannableStringBuilder(getString(R.string.evaluation_orders_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 17, 17 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				routineTaskRewardExplainTextView.setText(style);
				break;
			case R.id.integral_award_published_service_radiobutton:// 申请换汇
				operateType2 = "published_service";
				separateImageView6.setVisibility(View.INVISIBLE);
				separateImageView7.setVisibility(View.INVISIBLE);
				separateImageView8.setVisibility(View.INVISIBLE);
				separateImageView9.setVisibility(View.INVISIBLE);
				separateImageView10.setVisibility(View.VISIBLE);
				routineTaskRewardOperateImageView.setImageResource(R.drawable.go_apply_exchange_image);
				// The service value is highlighted from character 13. This tab's button posts an
				// event and closes the screen instead of opening another one.
				chars = String.valueOf(applyPoints);
				style = new SpannableStringBuilder(getString(R.string.published_service_explain, chars));
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 13, 13 + chars.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				routineTaskRewardExplainTextView.setText(style);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Back closes the screen. The other buttons open screens for a result with codes 296, 306,
	 * 308, 275 or 304, which onActivityResult matches to decide what to reload.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.integral_award_back_imageview:
				finish();
				break;
			case R.id.integral_award_withdrawal_imageview:// 获取现金奖励
				Intent intent2 = new Intent(IntegralCollarAwardActivity.this, WithdrawalsActivity.class);
				intent2.putExtra("type", "integral_reward");
				intent2.putExtra("exchangeIntegral", exchangeIntegral);
				intent2.putExtra("willintegral", willintegral);
				intent2.putExtra("amounts", "0");
				// Passes exchangeIntegral and willintegral as text. exchangeIntegral holds the
				// last balance reply's points, or "0" before any reply. Code 296 makes a RESULT_OK
				// reload the balance.
				startActivityForResult(intent2, 296);
				break;
			case R.id.integral_award_points_details_texiview:// 我的积分详情
				// The second argument picks the detail list: 1 for all points, 2 for today's
				// points, 3 for the routine-task history. uid limits it to this member.
				application.startDetailsActivity(mContext, 1, uid);
				break;
			case R.id.integral_award_daily_tasks_details_texiview:// 今日积分明细
				application.startDetailsActivity(mContext, 2, uid);
				break;
			case R.id.integral_award_routine_task_details_texiview:// 积分明细
				application.startDetailsActivity(mContext, 3, uid);
				break;
			case R.id.integral_award_travel_praise_imageview:// 前往游记点赞、评论游记、关注他人游记、发表游记
				// Praise and comment both open the full travel list with code 306. Attention opens
				// the followed list with 308, and publishing opens the editor with 275. Any other
				// operateType1, such as the initial "null", does nothing.
				if (operateType1.equals("praise") || operateType1.equals("comment")) {
					Intent intent = new Intent(IntegralCollarAwardActivity.this, TravelsActivity.class);
					intent.putExtra("type", "all");
					startActivityForResult(intent, 306);
				} else if (operateType1.equals("attention")) {
					Intent intent = new Intent(IntegralCollarAwardActivity.this, MyTourActivity.class);
					intent.putExtra("api_name_sign", "followers");
					startActivityForResult(intent, 308);
				} else if (operateType1.equals("published_travels")) {
					Intent intent = new Intent(IntegralCollarAwardActivity.this, ReleaseNotesActivity.class);
					startActivityForResult(intent, 275);
				}
				break;
			case R.id.integral_award_routine_task_reward_operate_imageview:// 完善个人信息，平台奖励，邀请好友，评价订单，申请换汇
				// Opens the profile screen without a request code, so nothing reloads when the
				// user returns.
				if (operateType2.equals("perfect_information")) {
					Intent intent = new Intent(IntegralCollarAwardActivity.this, PersonalInformationActivity.class);
					startActivity(intent);
				} else if (operateType2.equals("earn")) {
					String url = "http://www.travel-points.example/invite.html";
					// Without a session cookie the page gets invite=noinvite. With a cookie it
					// gets the member's idcode, and no query at all if the model is missing.
					if (TextUtils.isEmpty(application.getCookie())) {
						url += "?invite=noinvite";
					} else {
						if (applicationModel != null) {
							url += "?invite=" + applicationModel.getIdcode();
						}
					}
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("isVerification", false);
					intent.putExtra("name", getString(R.string.particulars));
					intent.putExtra("url", url);
					// A RESULT_OK from this page under code 304 opens the share window.
					startActivityForResult(intent, 304);
				} else if (operateType2.equals("invite_friends")) {
					showSharePopupWindow();
				} else if (operateType2.equals("evaluation")) {
					Intent intent = new Intent(IntegralCollarAwardActivity.this, FreeExchangeOrderActivity.class);
					startActivity(intent);
				} else if (operateType2.equals("published_service")) {
					// Broadcasts a show_exchange_ring1 event with an empty JSON payload on the
					// default EventBus, then finishes so that whatever subscribes to it comes back
					// into view.
					CustomEvent event = new CustomEvent();
					event.type = "show_exchange_ring1";
					event.jsonObject = new JSONObject();
					EventBus.getDefault().post(event);
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Calls cancelAll with this activity on every stop. Each request here passes this activity as
	 * the last LoadingStringRequest argument.
	 */
	@Override
	public void onStop() {
		super.onStop();
		cancelAll(this);
	}

	/**
	 * Dismisses the share window and drops the reference before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
	}

	// 获取积分领取奖励数据
	private void requestExchangetravIntegralTime(final String operate_name) {
		// Posts Userid, the current year-month from Util and the operation name, with the stored
		// cookie as a header. The operations sent are balanceQuery, like, postcomment, follow and
		// post. Volley calls getParams at send time, so uid is read then.
		String url = "https://www.travel-points.example/api/exchangetrav/IntegralTime";
		LoadingStringRequest mStringRequest = new LoadingStringRequest(Method.POST, url,
				responseListenerExchangetravIntegralTime(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(uid));
				params.put("Date", Util.getSystemDataYM(IntegralCollarAwardActivity.this));
				params.put("Operation", operate_name);
				Logger.d("IntegralCollarAwardActivity-params->" + params);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(mStringRequest);
	}

	/**
	 * Handler for IntegralTime. It reads operateType1 when the reply arrives, not when the request
	 * was sent, so a tab change in between compares the count with the newly selected task's
	 * limit.
	 */
	private Response.Listener<String> responseListenerExchangetravIntegralTime() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Status 0 means success, 1 carries a message under error.msg, 2 means not
					// logged in, and other values are ignored. Every handler in this class uses
					// the same scheme.
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 正常
						String jsonArray = jsonObject.getJSONObject("data").getString("IntegralCount");
						Logger.d("IntegralCollarAwardActivity-->" + jsonArray);
						// A JSON null under IntegralCount reaches getString as the text "null" and
						// is skipped. An empty array makes get(0) throw JSONException, which the
						// outer catch logs.
						if (!jsonArray.equals("null")) {
							JSONArray jsonArray2 = new JSONArray(jsonArray);
							JSONObject jsonObject2 = (JSONObject) jsonArray2.get(0);
							// checkTimes takes Num only while it is still 0, so it keeps the first
							// non-zero count it sees.
							if (checkTimes == 0) {
								checkTimes = jsonObject2.getInt("Num");
							}
							Logger.d("IntegralCollarAwardActivity-checkTimes->" + checkTimes);
							int count = jsonObject2.getInt("Num");
							String count2 = String.valueOf(count);
							int count3 = 0;
							// count3 is the daily limit for the selected task. It stays 0 when
							// operateType1 names no daily task.
							if (operateType1.equals("praise")) {// 点赞游记
								count3 = praiseCounts;
							} else if (operateType1.equals("comment")) {// 评论游记
								count3 = commentCounts;
							} else if (operateType1.equals("attention")) {// 关注他人游记
								count3 = attentionCounts;
							} else if (operateType1.equals("published_travels")) {// 发表游记
								count3 = publishCounts;
							}

							// For a daily task, only the completion line is updated. Otherwise, as
							// in the launch case with "null", the reply fans out into five
							// requests (balance, sign-in rule, today's total, rule list and
							// platform reward), whose replies may arrive in any order.
							if (operateType1.equals("praise") || operateType1.equals("comment")
									|| operateType1.equals("attention") || operateType1.equals("published_travels")) {
								// When the count reaches or passes the limit, completed_explain is
								// used with the count highlighted from character 4. Below the
								// limit, complet_explain is used from character 3. Example: Num 2
								// and praiseCounts 5 give the second form, highlighting characters
								// 3 to 4.
								if (count >= count3) {
									style = new SpannableStringBuilder(
											getString(R.string.completed_explain, count2, count3));
									style.setSpan(
											new ForegroundColorSpan(
													getResources().getColor(R.color.cF47A00)),
											4, 4 + count2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								} else {
									style = new SpannableStringBuilder(
											getString(R.string.complet_explain, count2, count3));
									style.setSpan(
											new ForegroundColorSpan(
													getResources().getColor(R.color.cF47A00)),
											3, 3 + count2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								}
								completeCountTextView1.setText(style);

							} else {
								// 签到积分
								requestExchangetravBalanceQuery();
								// 签到积分
								requestExchangetravIntegraladdlist("balanceQuery");
								// 每日任务
								requestExchangetravEveryoneIntegralQuery();
								// 每日任务规则
								requestExchangetravIntegralList();
								// 平台奖励
								requestExchangetravMemberMoneyDistributionQuery1();
							}
						}
						break;
					case 1:// 异常
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(IntegralCollarAwardActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.not_logged),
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
	}

	// 签到规则
	private void requestExchangetravIntegraladdlist(final String operate_name) {
		// Sends Integraladdlist the same Userid, Date and Operation fields as IntegralTime. It is
		// called only with balanceQuery, from the launch fan-out.
		String url = "https://www.travel-points.example/api/exchangetrav/Integraladdlist";
		LoadingStringRequest mStringRequest = new LoadingStringRequest(Method.POST, url,
				responseListenerExchangetravIntegraladdlist(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(uid));
				params.put("Date", Util.getSystemDataYM(IntegralCollarAwardActivity.this));
				params.put("Operation", operate_name);
				Logger.d("IntegralCollarAwardActivity-params->" + params);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(mStringRequest);
	}

	/**
	 * Handler for the sign-in rules. It takes RulesNumber from the first entry as the check-in
	 * reward and repaints the check-in line. A null or empty list leaves the placeholder in place.
	 */
	private Response.Listener<String> responseListenerExchangetravIntegraladdlist() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 正常
						String jsonArray = jsonObject.getJSONObject("data").getString("Integraladdlist");
						Logger.d("IntegralCollarAwardActivity-->" + jsonArray);
						if (!jsonArray.equals("null")) {
							// Jackson maps the array text to models. A parse or mapping failure is
							// printed and the view stays as it was.
							ObjectMapper objectMapper = new ObjectMapper();
							try {
								IntegraladdlistModel[] infos = objectMapper.readValue(jsonArray,
										IntegraladdlistModel[].class);
								if (infos != null && infos.length > 0) {
									Logger.d("IntegralCollarAwardActivity-models->" + infos[0]);
									signPoints = infos[0].getRulesNumber();
									chars = String.valueOf(signPoints);
									style = new SpannableStringBuilder(getString(R.string.checkins_explain, chars));
									style.setSpan(
											new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 10,
											10 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
									checkinsExplainTextView.setText(style);
									// If checkTimes is still 0 here, a second balance query goes
									// out, and its reply shows the sign-in toast as well.
									if (checkTimes == 0) {
										requestExchangetravBalanceQuery();
									}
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
					case 1:// 异常
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(IntegralCollarAwardActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.not_logged),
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
	}

	// 查询会员积分、本金收益和本日收益
	private void requestExchangetravBalanceQuery() {
		// Sends only Userid and the cookie. Called from the launch fan-out, from the sign-in rule
		// reply and from onActivityResult after tasks or withdrawals.
		String url = "https://www.travel-points.example/api/exchangetrav/balanceQuery";
		LoadingStringRequest mStringRequest = new LoadingStringRequest(Method.POST, url,
				responseListenerExchangetravBalanceQuery(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(uid));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(mStringRequest);
	}

	/**
	 * Handler for the balance query. While checkTimes is 0 it shows the sign_in_today toast before
	 * parsing, then passes the first QueryPrivateIntegral entry to updateTopView.
	 */
	private Response.Listener<String> responseListenerExchangetravBalanceQuery() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 正常
						if (checkTimes == 0) {
							Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.sign_in_today),
									Toast.LENGTH_SHORT);
						}
						String jsonArray = jsonObject.getJSONObject("data").getString("QueryPrivateIntegral");
						Logger.d("IntegralCollarAwardActivity-->" + jsonArray);
						if (!jsonArray.equals("null")) {
							ObjectMapper objectMapper = new ObjectMapper();
							try {
								QueryPrivateIntegralModel[] models = objectMapper.readValue(jsonArray,
										QueryPrivateIntegralModel[].class);
								// Only the first model is used. An empty array leaves the header
								// unchanged.
								if (models != null && models.length > 0) {
									updateTopView(models[0]);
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
					case 1:// 异常
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(IntegralCollarAwardActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.not_logged),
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
	}

	// 平台奖励
	private void requestExchangetravMemberMoneyDistributionQuery1() {
		// Sends no form fields, only the cookie header.
		String url = "https://www.travel-points.example/api/exchangetrav/MemberMoneyDistributionQuery1";
		LoadingStringRequest mStringRequest = new LoadingStringRequest(Method.POST, url,
				responseListenerExchangetravMemberMoneyDistributionQuery1(), errorListener(), this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(mStringRequest);
	}

	private Response.Listener<String> responseListenerExchangetravMemberMoneyDistributionQuery1() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 正常
						String jsonArray = jsonObject.getJSONObject("data").getString("MemberMoneyDistribution");
						Logger.d("IntegralCollarAwardActivity-->" + jsonArray);
						if (!jsonArray.equals("null")) {
							ObjectMapper objectMapper = new ObjectMapper();
							try {
								MemberMoneyDistributionModel[] models = objectMapper.readValue(jsonArray,
										MemberMoneyDistributionModel[].class);
								if (models != null && models.length > 0) {
									Logger.d("IntegralCollarAwardActivity-models->" + models[0]);
									// The amount is only stored here. It appears the next time the
									// platform reward tab is checked, because nothing repaints
									// that tab from this handler.
									earnPoints = models[0].getMoney();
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
					case 1:// 异常
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(IntegralCollarAwardActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.not_logged),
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
	}

	/**
	 * Updates the header from one balance record: points (also kept in exchangeIntegral),
	 * yesterday's interest and total interest. Precondition: model is non-null, because the amount
	 * lines read it directly.
	 */
	private void updateTopView(QueryPrivateIntegralModel model) {
		if (model != null) {
			// Kept as text because it is passed as an extra to the withdrawal screen.
			exchangeIntegral = String.valueOf(model.getIntegral());
			SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.my_score_number, exchangeIntegral));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 5,
					5 + exchangeIntegral.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			minePointsTextView.setText(style);
		}

		String chars2 = String.valueOf(Double.valueOf(df.format(model.getPrinciple())));

		// Rounded to two places, then reparsed to drop trailing zeros. Examples: 3.456 becomes
		// "3.46"; 3.0 becomes "3.00" and then "3.0"; 0.5 becomes ".50" and then "0.5". The
		// highlight length follows the reparsed text.
		String chars3 = String.valueOf(Double.valueOf(df.format(model.getInterest())));
		SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.bring_bonus_yuan_balance_yesterday, chars3));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 4, 4 + chars3.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		balanceYesterdayTextView.setText(style);

		String chars4 = String.valueOf(Double.valueOf(df.format(model.getTotalinterest())));
		style = new SpannableStringBuilder(getString(R.string.balance_cumulative_gain_bonus_points, chars4));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 9, 9 + chars4.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		cumulativePointsTextView.setText(style);
	}

	// 积分规则列表
	private void requestExchangetravIntegralList() {
		// The rule list request sends no form fields and no cookie header.
		String url = "http://www.travel-points.example/api/exchangetrav/IntegralList";
		LoadingStringRequest mStringRequest = new LoadingStringRequest(Method.POST, url,
				responseListenerExchangetravIntegralList(), errorListener(), this);
		executeRequest(mStringRequest);
	}

	/**
	 * Handler for the rule list. Any non-empty array is passed to updateTaskView.
	 */
	private Response.Listener<String> responseListenerExchangetravIntegralList() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 正常
						String jsonArray = jsonObject.getJSONObject("data").getString("IntegralRulesList");
						Logger.d("IntegralCollarAwardActivity-->" + jsonArray);
						if (!jsonArray.equals("null")) {
							ObjectMapper objectMapper = new ObjectMapper();
							try {
								IntegralRulesListModel[] infos = objectMapper.readValue(jsonArray,
										IntegralRulesListModel[].class);
								if (infos != null && infos.length > 0) {
									Logger.d("IntegralCollarAwardActivity-->" + infos.length);
									updateTaskView(infos);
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
					case 1:// 异常
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(IntegralCollarAwardActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.not_logged),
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
	}

	/**
	 * Matches each rule's IntegralObjectName against localized string resources, so the names must
	 * equal the app's own text exactly. Unmatched rules are ignored, and a repeated name keeps the
	 * last entry. Number becomes the reward points, and for the four travel-note tasks Time
	 * becomes the daily limit.
	 */
	private void updateTaskView(IntegralRulesListModel[] infos) {
		IntegralRulesListModel model;
		int length = infos.length;
		for (int j = 0; j < length; j++) {
			model = infos[j];
			if (model.getIntegralObjectName().equals(getString(R.string.travel_praise))) {// 点赞游记
				praisePoints = model.getNumber();
				praiseCounts = model.getTime();
			}
			if (model.getIntegralObjectName().equals(getString(R.string.travel_comment))) {// 评论游记
				commentPoints = model.getNumber();
				commentCounts = model.getTime();
			}
			if (model.getIntegralObjectName().equals(getString(R.string.attention_tour))) {// 关注他人游记
				attentionPoints = model.getNumber();
				attentionCounts = model.getTime();
			}
			if (model.getIntegralObjectName().equals(getString(R.string.publish_travels))) {// 发表游记
				publishPoints = model.getNumber();
				publishCounts = model.getTime();
			}
			if (model.getIntegralObjectName().equals(getString(R.string.perfect_information))) {// 完善信息
				validatePoints = model.getNumber();
			}
			if (model.getIntegralObjectName().equals(getString(R.string.invite_friends))) {// 邀请好友
				// Invite rules are split by Source: 0 fills the first invite value and any other
				// source fills the second. Both appear on the invite tab.
				if (model.getSource() == 0) {
					invitePoints1 = model.getNumber();
				} else {
					invitePoints2 = model.getNumber();
				}
			}
			if (model.getIntegralObjectName().equals(getString(R.string.evaluation_orders))) {// 评价订单
				evaluatePoints = model.getNumber();
			}
			if (model.getIntegralObjectName().equals(getString(R.string.publish_service))) {// 申请换汇
				applyPoints = model.getNumber();
			}
		}
		// Repaints the perfect-information text because that routine tab is the one shown at
		// launch. The other tabs repaint only when checked.
		chars = String.valueOf(validatePoints);
		style = new SpannableStringBuilder(getString(R.string.perfect_information_explain, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 9, 9 + chars.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		routineTaskRewardExplainTextView.setText(style);
	}

	// 每日任务
	private void requestExchangetravEveryoneIntegralQuery() {
		// Sends Userid and the cookie. The reply sets today's points line.
		String url = "https://www.travel-points.example/api/exchangetrav/everyoneIntegralQuery";
		LoadingStringRequest mStringRequest = new LoadingStringRequest(Method.POST, url,
				responseListenerExchangetravEveryoneIntegralQuery(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Userid", String.valueOf(uid));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", application.getCookie());
				return headers;
			}
		};
		executeRequest(mStringRequest);
	}

	private Response.Listener<String> responseListenerExchangetravEveryoneIntegralQuery() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:// 正常
						String jsonArray = jsonObject.getJSONObject("data").getString("EveryoneIntegralList");
						Logger.d("IntegralCollarAwardActivity-->" + jsonArray);
						if (!jsonArray.equals("null")) {
							JSONArray jsonArray2 = new JSONArray(jsonArray);
							JSONObject jsonObject2 = (JSONObject) jsonArray2.get(0);
							// Reads Intgral_number from the first entry, and an empty array throws
							// JSONException, which is logged. Example: 12 gives "12", highlighted
							// at characters 8 to 10.
							dayIntegral = jsonObject2.getInt("Intgral_number");
							Logger.d("IntegralCollarAwardActivity-dayIntegral->" + dayIntegral);
							chars = String.valueOf(dayIntegral);
							style = new SpannableStringBuilder(getString(R.string.today_obtained_points, chars));
							style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 8,
									8 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							dailyTasksPointsTextView.setText(style);
						}
						break;
					case 1:// 异常
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(IntegralCollarAwardActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:// 未登录
						Util.toastMessage(IntegralCollarAwardActivity.this, getString(R.string.not_logged),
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
	}

	/**
	 * Reloads only after RESULT_OK from the screens launched by onClickListener. Other codes and
	 * results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A finished withdrawal refreshes the header, so exchangeIntegral holds the new points.
		case 296:
			Logger.d("IntegralCollarAwardActivity-->request_code_withdrawals_activity");
			if (resultCode == RESULT_OK) {
				// 签到积分
				requestExchangetravBalanceQuery();
			}
			break;
		// Returning from the platform reward page with RESULT_OK opens the share window.
		case 304:
			Logger.d("IntegralCollarAwardActivity-->request_code_webview_activity");
			if (resultCode == RESULT_OK) {
				showSharePopupWindow();
			}
			break;
		// The travel list serves both praise and comment, so the operation sent follows
		// operateType1. Either way, the balance is refreshed too.
		case 306:
			Logger.d("IntegralCollarAwardActivity-->request_travels_activity");
			if (resultCode == RESULT_OK) {
				// 每日任务
				if (operateType1.equals("praise")) {
					// 点赞游记
					requestExchangetravIntegralTime("like");
				} else if (operateType1.equals("comment")) {
					// 评论游记
					requestExchangetravIntegralTime("postcomment");
				}
				// 签到积分
				requestExchangetravBalanceQuery();
			}
			break;
		// Returning from the followed list refreshes the follow count and the balance.
		case 308:
			Logger.d("IntegralCollarAwardActivity-->request_my_tour_activity");
			if (resultCode == RESULT_OK) {
				// 每日任务
				requestExchangetravIntegralTime("follow");
				// 签到积分
				requestExchangetravBalanceQuery();
			}
			break;
		// Returning from the editor refreshes the post count and the balance.
		case 275:
			Logger.d("IntegralCollarAwardActivity-->request_release_notes_activity");
			if (resultCode == RESULT_OK) {
				// 每日任务
				requestExchangetravIntegralTime("post");
				// 签到积分
				requestExchangetravBalanceQuery();
			}
			break;
		default:
			break;
		}
	}
}
