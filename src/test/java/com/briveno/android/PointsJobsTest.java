package com.briveno.android;

import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.android.events.CustomEvent;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.QueryPayAccountModel;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.backend.BackendServer;

import de.greenrobot.event.EventBus;

/** The points, pay-account and wallet jobs. */
@RunWith(JobTestRunner.class)
public class PointsJobsTest {
	/**
	 * Set once per class; the server behind it is the one JobTestSupport keeps for the whole run.
	 */
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	@Test
	public void openingThePointsScreenSignsInOnceADay() throws Exception {
		BackendServer.User user = backend.addUser("13918000001", "secret1", "积分一");
		// Crediting 1000 points dated yesterday shows as yesterday's income of 10.0 at 100 points
		// per unit, and today's sign-in adds 5, making 1005.
		backend.points.credit(user, LocalDate.now().minusDays(1), "发表游记", 1000);
		login(user);
		Intent intent = fromPersonalTab(R.id.self_my_score_rel);
		assertEquals(IntegralCollarAwardActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<IntegralCollarAwardActivity> first = Robolectric.buildActivity(IntegralCollarAwardActivity.class, intent).setup();
		Activity screen = first.get();
		// The first opening credits the sign-in once: 1000 + 5 = 1005 in the balance, the
		// accumulated total and today's total alike.
		awaitTexts(screen, "我的积分：1005", "昨日收益10.0元", "累计获得奖励积分：1005.0", "今日已获得积分：5", "每日签到一次，可获得5积分",
				"完善个人信息可获得20积分");
		assertTrue(ShadowToast.showedToast("今天已经签到过了"));

		first.pause().stop();// leaving the screen cancels its requests, so only the second screen's replies count
		// Cleared so that the check below sees only toasts from the second screen.
		ShadowToast.reset();
		screen = Robolectric.buildActivity(IntegralCollarAwardActivity.class, intent).setup().get();
		awaitTexts(screen, "我的积分：1005", "今日已获得积分：5");
		assertFalse(ShadowToast.showedToast("今天已经签到过了"));
		assertEquals(1005, backend.points.points(user));
	}

	@Test
	public void dailyTasksCountTodaysActivitiesAndGoToTheirScreens() throws Exception {
		BackendServer.User user = backend.addUser("13918000002", "secret1", "积分二");
		backend.logActivity(user, "like");
		backend.logActivity(user, "like");
		backend.logActivity(user, "comment");
		login(user);
		Activity screen = pointsScreen();
		awaitTexts(screen, "今日已获得积分：12");// sign-in 5, two likes 2 each, a comment 3
		// The praise task shows the two likes logged above, out of 5.
		Intent travels = dailyGo(screen, R.id.integral_award_travel_praise_radiobutton, "已完成2次，共5次");
		assertEquals(TravelsActivity.class.getName(), travels.getComponent().getClassName());
		assertEquals("all", travels.getStringExtra("type"));
		assertEquals(TravelsActivity.class.getName(), dailyGo(screen, R.id.integral_award_travel_comment_radiobutton, "已完成1次，共5次").getComponent().getClassName());
		Intent follows = dailyGo(screen, R.id.integral_award_attention_tour_radiobutton, "已完成0次，共5次");
		assertEquals(MyTourActivity.class.getName(), follows.getComponent().getClassName());
		assertEquals("followers", follows.getStringExtra("api_name_sign"));
		// Logged after the screen opened, yet the published-travels progress must show it, with
		// its cap of 1 reached.
		backend.logActivity(user, "post");
		assertEquals(ReleaseNotesActivity.class.getName(), dailyGo(screen, R.id.integral_award_published_travels_radiobutton, "已经完成1次，已达上限1次").getComponent().getClassName());
	}

	@Test
	public void routineTasksGoToTheirScreens() throws Exception {
		BackendServer.User user = backend.addUser("13918000003", "secret1", "积分三");
		login(user);
		ExchangeRing ring = new ExchangeRing();
		// The runner gives each test a fresh default bus, so only this test's events reach ring.
		EventBus.getDefault().register(ring);
		Activity screen = pointsScreen();
		awaitTexts(screen, "完善个人信息可获得20积分");
		assertEquals(PersonalInformationActivity.class.getName(), routineGo(screen, R.id.integral_award_perfect_information_radiobutton).getComponent().getClassName());
		Intent web = routineGo(screen, R.id.integral_award_earn_radiobutton);
		// While the earn radio is checked, the screen shows its reward text; the web screen's link
		// carries the user's id.
		assertTrue(texts(screen.getWindow().getDecorView()).contains("平台奖励：邀请的好友完成首单后额外获得100积分"));
		assertEquals("http://www.travel-points.example/invite.html?invite=" + user.uid, web.getStringExtra("url"));
		// Inviting friends starts no activity; it shows the share popup instead.
		assertNull(routineGo(screen, R.id.integral_award_invite_friends_radiobutton));
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof SharePopupWindow && share.isShowing());
		assertEquals(FreeExchangeOrderActivity.class.getName(), routineGo(screen, R.id.integral_award_evaluation_orders_radiobutton).getComponent().getClassName());
		// This task starts no activity; it finishes the points screen and posts the event that
		// ring records.
		routineGo(screen, R.id.integral_award_published_service_radiobutton);
		// Unregistered only after the clicks, so that ring has heard the event asserted below.
		EventBus.getDefault().unregister(ring);
		assertTrue(screen.isFinishing());
		assertEquals("show_exchange_ring1", ring.type);
	}

	@Test
	public void cashingOutPointsTakesThemOffAtTheExchangeRule() throws Exception {
		BackendServer.User user = backend.addUser("13918000004", "secret1", "积分四");
		backend.points.credit(user, LocalDate.now().minusDays(1), "发表游记", 1000);
		login(user);
		Activity screen = pointsScreen();
		awaitTexts(screen, "我的积分：1005");
		screen.findViewById(R.id.integral_award_withdrawal_imageview).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		Activity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class, intent).setup().get();
		// 1005 points at 100 per unit give 10.05 available.
		awaitTexts(withdraw, "当前可提现10.05元");
		((CheckBox) withdraw.findViewById(R.id.withdrawals_checkbox)).setChecked(true);
		// The agreement checkbox above is ticked first, as the confirm button expects.
		EditText amount = (EditText) withdraw.findViewById(R.id.withdrawals_amount_edittext);
		amount.setText("2000");
		withdraw.findViewById(R.id.withdrawals_confirm_withdrawals_textview).performClick();
		// The amount is in points here: 2000 is above the 1005 held, so it is refused and nothing
		// changes.
		assertEquals("最多可兑换1005积分", ShadowToast.getTextOfLatestToast());

		// 400 points become 4.0 cashed out and leave 605.
		amount.setText("400");
		withdraw.findViewById(R.id.withdrawals_confirm_withdrawals_textview).performClick();
		Dialog done = await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提现成功") ? ShadowDialog.getLatestDialog() : null);
		done.findViewById(R.id.reminder_tip_dialog_know_textview).performClick();
		// The withdraw screen reports success; the test passes it to the points screen, which then
		// reloads to 605.
		assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
		shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
		awaitTexts(screen, "我的积分：605");
		assertEquals(605, backend.points.points(user));
		assertEquals(4.0, backend.points.cashOuts(user).get(0).get("Money"));
		Activity wallet = Robolectric.buildActivity(RechargeWithdrawalsActivity.class).setup().get();
		// The 4.0 cashed out from points shows as the wallet's cash award.
		awaitTexts(wallet, "4.0元");// the cash award
		assertEquals("4.0元", ((TextView) wallet.findViewById(R.id.recharge_withdrawals_cash_award_textview)).getText().toString());
	}

	@Test
	public void thePointsAndWithdrawScreensOpenWhereTheDecimalSeparatorIsAComma() throws Exception {
		BackendServer.User user = backend.addUser("13918000010", "secret1", "积分十");
		backend.points.credit(user, LocalDate.now().minusDays(1), "发表游记", 1000);
		login(user);
		Locale before = Locale.getDefault();
		// A comma separator here must not change the amounts the screens show, which stay 10.05
		// with a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity screen = pointsScreen();
			awaitTexts(screen, "我的积分：1005");
			screen.findViewById(R.id.integral_award_withdrawal_imageview).performClick();
			Activity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
			awaitTexts(withdraw, "当前可提现10.05元");
		} finally {
			// Restored even on failure, so later tests in the same JVM keep the old locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void bindingAccountsListsThemAndAnotherBecomesTheDefault() throws Exception {
		BackendServer.User user = backend.addUser("13918000005", "secret1", "积分五");
		login(user);
		Intent intent = fromPersonalTab(R.id.self_pay_rel);
		Activity list = Robolectric.buildActivity(AlipayListActivity.class, intent).setup().get();
		list.findViewById(R.id.alipay_bound_alipay_textview).performClick();
		bind("王五", "wang5@example.com");
		// The first bound account becomes the default, marked with a star.
		awaitRows(list, "wang5@example.com*");
		list.findViewById(R.id.alipay_add_imageview).performClick();
		bind("王五", "13918000005");
		awaitRows(list, "wang5@example.com*|13918000005");

		// The row view comes from the adapter, and tapping it asks whether to make it the
		// withdrawal account.
		row(list, 1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定设置该支付宝账号为提现账号吗？"));
		confirm.findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
		awaitRows(list, "wang5@example.com|13918000005*");
		assertEquals(1, backend.points.accounts(user).get(1).get("DefaultAccount"));
		assertEquals("13918000005", ((QueryPayAccountModel) FileHelper.readDataFromLocal(list, FileHelper.ALIPAY_MODEL)).getAccount());
	}

	@Test
	public void theWithdrawScreenBindsAndPicksAnAccount() throws Exception {
		BackendServer.User user = backend.addUser("13918000006", "secret1", "积分六");
		login(user);
		Activity wallet = Robolectric.buildActivity(RechargeWithdrawalsActivity.class).setup().get();
		// A new user's wallet shows a cash award of 0.0.
		awaitTexts(wallet, "0.0元");
		wallet.findViewById(R.id.recharge_withdrawals_cash_award_rel).performClick();
		Activity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		assertTrue(texts(withdraw.getWindow().getDecorView()).contains("还未绑定支付宝账号"));
		// With no account bound, the withdraw screen offers the bind dialog that bind fills in.
		withdraw.findViewById(R.id.withdrawals_bind_immediately_textview).performClick();
		bind("赵六", "zhao6@example.com");
		awaitTexts(withdraw, "zhao6@example.com");
		assertEquals("赵六", backend.points.accounts(user).get(0).get("UserName"));

		withdraw.findViewById(R.id.withdrawals_pay_container_lin).performClick();
		Intent choose = shadowOf(withdraw).getNextStartedActivity();
		// In choose mode, tapping a row returns the account instead of asking about a default.
		assertEquals("choose", choose.getStringExtra("type"));
		Activity list = Robolectric.buildActivity(AlipayListActivity.class, choose).setup().get();
		list.findViewById(R.id.alipay_add_imageview).performClick();
		bind("赵六", "zhao6b@example.com");
		awaitRows(list, "zhao6@example.com*|zhao6b@example.com");
		row(list, 1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The list's result intent is handed to the withdraw screen, which then shows the picked
		// account.
		shadowOf(withdraw).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("zhao6b@example.com", ((TextView) withdraw.findViewById(R.id.withdrawals_paypal_accounty_textview)).getText().toString());
	}

	@Test
	public void theWalletShowsTheDepositPaid() throws Exception {
		BackendServer.User user = backend.addUser("13918000007", "secret1", "积分七");
		// as a paid deposit (/api/exchangetrav/rechargeadd) stores it
		user.deposit = new LinkedHashMap<String, Object>(Map.of("Id", 1, "OrderNo", "R13918000007", "State", "paid", "Rtype", 1, "Money", 500));
		login(user);
		Activity wallet = Robolectric.buildActivity(RechargeWithdrawalsActivity.class, fromPersonalTab(R.id.self_recharge_withdrawals_rel)).setup().get();
		awaitTexts(wallet, "500.0元");
		assertEquals(View.GONE, wallet.findViewById(R.id.recharge_withdrawals_recharge_textview).getVisibility());
		wallet.findViewById(R.id.recharge_withdrawals_deposit_rel).performClick();
		// The deposit row opens with the deposit's order number.
		assertEquals("R13918000007", shadowOf(wallet).getNextStartedActivity().getStringExtra("orderNo"));
	}

	@Test
	public void theWalletCashesOutEachAmountAndRefundsTheDeposit() throws Exception {
		BackendServer.User user = backend.addUser("13918000008", "secret1", "积分八");
		// Member flag 1 with a paid deposit; refunding the deposit below must reset the flag to 0.
		user.memberFlag = 1;
		// The deposit is a mutable copy, since Map.of gives an unmodifiable map.
		user.deposit = new LinkedHashMap<String, Object>(Map.of("Id", 2, "OrderNo", "R13918000008", "State", "paid", "Rtype", 1, "Money", 500));
		backend.points.fund(user, "CashAward", 6);
		backend.points.fund(user, "AccountBalance", 20);
		backend.points.fund(user, "ServiceRevenue", 30);
		login(user);
		Activity wallet = Robolectric.buildActivity(RechargeWithdrawalsActivity.class, fromPersonalTab(R.id.self_recharge_withdrawals_rel)).setup().get();
		// The wallet shows the deposit and the three funded balances.
		awaitTexts(wallet, "500.0元", "6.0元", "20.0元", "30.0元");

		// the cash award goes to an account bound on the way; more than the award is refused
		Activity withdraw = cashOut(wallet, R.id.recharge_withdrawals_cash_award_rel);
		withdraw.findViewById(R.id.withdrawals_bind_immediately_textview).performClick();
		bind("钱八", "qian8@example.com");
		awaitTexts(withdraw, "qian8@example.com");
		((EditText) withdraw.findViewById(R.id.withdrawals_amount_edittext)).setText("7");
		// 7 is above the 6 cash award, so it is refused with a toast and nothing is recorded.
		withdraw.findViewById(R.id.withdrawals_confirm_withdrawals_textview).performClick();
		assertEquals("最多可提现6.0元", ShadowToast.getTextOfLatestToast());
		confirmCashOut(wallet, withdraw, "6");
		awaitShown(wallet, R.id.recharge_withdrawals_cash_award_textview, "0.0元");

		// Ticking the deposit checkbox moves the 20 balance into the deposit, 500 + 20 = 520, so
		// its record has no account.
		withdraw = cashOut(wallet, R.id.recharge_withdrawals_account_balance_rel);
		((CheckBox) withdraw.findViewById(R.id.withdrawals_deposit_checkbox)).setChecked(true);
		confirmCashOut(wallet, withdraw, "20");
		awaitShown(wallet, R.id.recharge_withdrawals_deposit_textview, "520.0元");
		awaitShown(wallet, R.id.recharge_withdrawals_account_balance_textview, "0.0元");

		withdraw = cashOut(wallet, R.id.recharge_withdrawals_service_revenue_rel);
		((CheckBox) withdraw.findViewById(R.id.withdrawals_mention_checkbox)).setChecked(true);
		// Passing null keeps the prefilled amount, the whole 30 of service revenue.
		confirmCashOut(wallet, withdraw, null);
		awaitShown(wallet, R.id.recharge_withdrawals_service_revenue_textview, "0.0元");

		// The deposit refund pays out all 520, after which the wallet offers recharge again and
		// the member flag drops to 0.
		confirmCashOut(wallet, cashOut(wallet, R.id.recharge_withdrawals_deposit_rel), null);
		awaitShown(wallet, R.id.recharge_withdrawals_deposit_textview, "0元");
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.recharge_withdrawals_recharge_textview).getVisibility());
		assertEquals(0, user.memberFlag);
		assertEquals(0, ((ApplicationModel) FileHelper.readDataFromLocal(wallet, FileHelper.APPLICATION_MODEL)).getMemberFlag());
		StringBuilder records = new StringBuilder();
		for (Map<String, Object> row : backend.points.withdrawals(user)) {
			// Each record joins Money, Type and Account, so 20.01null reads as Money 20.0, Type 1
			// and no account.
			records.append(row.get("Money")).append(row.get("Type")).append(row.get("Account")).append(" ");
		}
		assertEquals("6.02qian8@example.com 20.01null 30.02qian8@example.com 520.02qian8@example.com ", records.toString());
	}

	private static Activity cashOut(Activity wallet, int row) {
		wallet.findViewById(row).performClick();
		// peek leaves the intent queued, so that confirmCashOut can take it later with
		// getNextStartedActivity for receiveResult.
		return Robolectric.buildActivity(WithdrawalsActivity.class, shadowOf(wallet).peekNextStartedActivity()).setup().get();
	}

	/** Agrees, types the amount (null: the prefilled one), confirms, and hands the wallet the result once the screen is done. */
	private static void confirmCashOut(Activity wallet, Activity withdraw, String amount) throws Exception {
		((CheckBox) withdraw.findViewById(R.id.withdrawals_checkbox)).setChecked(true);
		if (amount != null) {
			((EditText) withdraw.findViewById(R.id.withdrawals_amount_edittext)).setText(amount);
		}
		// The latest dialog before the tap, so that a new success dialog can be told apart from
		// it.
		Dialog before = ShadowDialog.getLatestDialog();
		withdraw.findViewById(R.id.withdrawals_confirm_withdrawals_textview).performClick();
		// Waits for either outcome: the screen finishes at once, or it shows a new dialog that
		// must be dismissed.
		await(() -> withdraw.isFinishing() || ShadowDialog.getLatestDialog() != before ? true : null);
		if (!withdraw.isFinishing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.reminder_tip_dialog_know_textview).performClick();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
		// Consumes the intent that cashOut peeked and hands the wallet the result, so that it
		// reloads its amounts.
		shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivity(), Activity.RESULT_OK, null);
	}

	private static void awaitShown(Activity screen, int id, String text) throws Exception {
		// An exact match on one view, since a text such as 0.0元 may already sit in another row,
		// which awaitTexts would accept.
		await(() -> text.equals(((TextView) screen.findViewById(id)).getText().toString()) ? true : null);
	}

	private static Intent fromPersonalTab(int row) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Selects the personal tab and idles so that its rows exist before one is clicked.
		main.get().findViewById(R.id.self).performClick();
		ShadowLooper.idleMainLooper();
		main.get().findViewById(row).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// Only the started intent is kept; the main screen is torn down.
		main.pause().stop().destroy();
		return next;
	}

	/** What MainActivity hears on the event bus: the exchange-ring tab asked for. */
	public static class ExchangeRing {
		String type;

		public void onEventMainThread(CustomEvent event) {
			type = event.type;
		}
	}

	private static Activity pointsScreen() {
		return Robolectric.buildActivity(IntegralCollarAwardActivity.class).setup().get();
	}

	private static void awaitTexts(final Activity screen, final String... parts) throws Exception {
		try {
			await(() -> {
				for (String part : parts) {
					if (!texts(screen.getWindow().getDecorView()).contains(part)) {
						return null;
					}
				}
				return true;
			});
		} catch (AssertionError e) {
			// The timeout from await is replaced by one that shows what the screen and the last
			// toast held.
			throw new AssertionError(texts(screen.getWindow().getDecorView()) + " / toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Checks a daily task's radio, waits for its progress, taps its go button: the screen it opens. */
	private static Intent dailyGo(Activity screen, int radio, String progress) throws Exception {
		screen.findViewById(radio).performClick();
		awaitTexts(screen, progress);
		// Every daily task shares this one go button; the checked radio decides where it leads.
		screen.findViewById(R.id.integral_award_travel_praise_imageview).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Intent routineGo(Activity screen, int radio) {
		screen.findViewById(radio).performClick();
		// Every routine task shares this go button as well.
		screen.findViewById(R.id.integral_award_routine_task_reward_operate_imageview).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Fills the bind dialog as a user does and confirms. */
	private static void bind(String name, String account) {
		// The caller's click has just opened the bind dialog, so it is the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.bound_alipay_alert_dialog_real_name_edittext)).setText(name);
		((EditText) dialog.findViewById(R.id.bound_alipay_alert_dialog_alipay_email_edittext)).setText(account);
		dialog.findViewById(R.id.bound_alipay_alert_dialog_confirm_textview).performClick();
	}

	private static View row(Activity list, int position) {
		ListView listView = JobTestSupport.find(list.findViewById(R.id.alipay_listview), ListView.class);
		// The list's adapter is wrapped for its header or footer, and a row view is built from the
		// inner adapter.
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(position, null, listView);
	}

	/** Waits for the account list to show these rows: their accounts, "|" between, the default one marked "*". */
	private static void awaitRows(final Activity list, final String expected) throws Exception {
		// Kept outside the lambda so that the failure can report the last rows seen.
		final StringBuilder rows = new StringBuilder();
		try {
			await(() -> {
				ListView listView = JobTestSupport.find(list.findViewById(R.id.alipay_listview), ListView.class);
				rows.setLength(0);
				// A hidden list counts as no rows, giving the empty string.
				for (int i = 0; listView.getVisibility() == View.VISIBLE && i < ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount(); i++) {
					View row = row(list, i);
					ImageView icon = (ImageView) row.findViewById(R.id.alipay_item_imageview);
					// The default account is the row whose icon was made from the default-pay
					// drawable.
					rows.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.alipay_item_account_number_textview)).getText())
							.append(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pay_default_icon ? "*" : "");
				}
				return rows.toString().equals(expected) ? true : null;
			});
		} catch (AssertionError e) {
			throw new AssertionError("rows: " + rows);
		}
	}
}
