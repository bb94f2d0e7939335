/*
 * Robolectric tests that drive the free-swap screens against a backend shared by every test in the
 * class, then check both the backend records and what the screens show. Each test seeds its own
 * users, under distinct phone numbers, and its own orders through `backend.swaps`. It then logs a
 * user in, builds the screens with intents like the ones the app sends, and feeds results between
 * them with `receiveResult`. Most waits go through `await` with a lambda that yields null until
 * the condition holds. Screens that change state are reached through `details`, `click` and
 * `shows`, which wait for a button's expected label before acting on it.
 */
package com.briveno.android;

import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.awaitEquals;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.backend.BackendServer;
import com.briveno.backend.BackendServer.User;

/** The free-swap jobs: joining the circle, the exchange ring, swap cities, reserving, handling a swap order, orders, reviews. */
@RunWith(JobTestRunner.class)
public class SwapJobsTest {
	/**
	 * View ids on the order detail screen. The agree and reject buttons change their label with
	 * the order's state, so the tests identify a step by id plus label rather than by id alone.
	 */
	private static final int AGREE1 = R.id.free_exchange_order_details_agree_textview1, AGREE2 = R.id.free_exchange_order_details_agree_textview2,
			REJECT1 = R.id.free_exchange_order_details_reject_textview1, REJECT2 = R.id.free_exchange_order_details_reject_textview2,
			TA_START = R.id.free_exchange_order_details_ta_start_time_textview, TA_END = R.id.free_exchange_order_details_ta_end_time_textview,
			MINE_STATE = R.id.free_exchange_order_details_mine_order_state_texteview;
	/**
	 * Set once in `startBackend` and used by every test and static helper; users and orders from
	 * earlier tests stay in it.
	 */
	private static BackendServer backend;
	/**
	 * Counter for the `Id` of city entries made by `city`. It is pre-incremented, so the first
	 * entry gets 1401, and being static it keeps counting across tests.
	 */
	private static int cityEntry = 1400;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	@Test
	public void joinsTheCircleOnlyOnceTheDepositIsPaid() throws Exception {
		User me = backend.addUser("13914000101", "secret1", "入圈者");
		MainApplication app = login(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.homepage_free_exchange_container_lin).performClick();
		FreeExchangeActivity join = open(FreeExchangeActivity.class, shadowOf(main).getNextStartedActivity());
		((CheckBox) join.findViewById(R.id.free_exchange_clause_checkbox)).setChecked(true);
		join.findViewById(R.id.free_exchange_confirm_textview).performClick();
		// With no deposit paid, the confirm click only shows this toast. The two checks below
		// prove that membership did not change and no screen was started.
		await(() -> "保证金未支付".equals(ShadowToast.getTextOfLatestToast()) ? 1 : null);
		assertEquals(0, me.memberFlag);
		assertNull(shadowOf(join).getNextStartedActivity());

		// Once the deposit is paid, the same click sets membership on both sides: `me.memberFlag`
		// in the backend and the flag in the app's model.
		backend.swaps.payDeposit(me);
		join.findViewById(R.id.free_exchange_confirm_textview).performClick();
		Intent slides = await(() -> shadowOf(join).getNextStartedActivity());
		assertEquals(SlidingScreenActivity.class.getName(), slides.getComponent().getClassName());
		assertEquals("free_exchange", slides.getStringExtra("type"));
		assertEquals(1, me.memberFlag);
		assertEquals(1, app.getApplicationModel().getMemberFlag());
		assertEquals(500, me.deposit.get("Money")); // what the wallet shows
		// Handing the slides screen's OK result back makes the join screen set its own result
		// carrying the same `type` extra.
		shadowOf(join).receiveResult(slides, Activity.RESULT_OK, null);
		assertEquals("free_exchange", shadowOf(join).getResultIntent().getStringExtra("type"));
	}

	@Test
	public void theRingShowsMembersAndSwapsForMyCities() throws Exception {
		User m1 = traveller("13914001201", "丽江去拉萨", "丽江", "拉萨");
		User m2 = traveller("13914001202", "拉萨去丽江", "拉萨", "丽江");
		User m3 = traveller("13914001203", "重庆去拉萨", "重庆", "拉萨");
		User m4 = traveller("13914001204", "丽江去三亚", "丽江", "三亚");
		// Two orders: m1 with m2 between 丽江 and 拉萨 in state 2, and m4 with m3 between 丽江 and 重庆 in
		// state 3. These feed the fourth and fifth grids.
		backend.swaps.seedOrder(m1, m2, "丽江", "拉萨", 20300101, 20300105, 2);
		backend.swaps.seedOrder(m4, m3, "丽江", "重庆", 20200101, 20200105, 3);
		MainApplication app = login(backend.addUser("13914001205", "secret1", "看圈子"));
		ApplicationModel model = app.getApplicationModel();
		// The viewer's cities are put in the application model and stored before `MainActivity` is
		// built, so they are in place when the ring tab loads: departure 13 "丽江", destination 14
		// "拉萨".
		model.setsCityId(13);
		model.setsCityName("丽江");
		model.setpCityId(14);
		model.setpCityName("拉萨");
		FileHelper.saveMobilePhoneMemory(app, model, FileHelper.APPLICATION_MODEL);
		View ring = ringTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		GridView both = (GridView) ring.findViewById(R.id.exchange_ring_gridview1);
		await(() -> both.getAdapter().getCount() > 0 ? 1 : null);
		// The first grid holds exactly one member, m2, whose route runs from my destination to my
		// departure. `names` starts each cell's text with " | ".
		assertEquals(" | 拉萨去丽江 | 拉萨 | 丽江", names(both));
		assertTrue(names(grid(ring, R.id.exchange_ring_gridview2)).contains("重庆去拉萨"));
		// The third grid lists members leaving from my departure city "丽江" (m1 and m4), and none
		// whose route involves 重庆.
		String plan = names(grid(ring, R.id.exchange_ring_gridview3));
		assertTrue(plan, plan.contains("丽江去三亚") && plan.contains("丽江去拉萨") && !plan.contains("重庆"));
		// Grids four and five are read from their laid-out cells, unlike `names`, which builds
		// every cell from the adapter.
		assertTrue(texts(grid(ring, R.id.exchange_ring_gridview4)).contains("丽江去拉萨"));
		assertTrue(texts(grid(ring, R.id.exchange_ring_gridview5)).contains("重庆去拉萨"));

		// Clicking the first cell of the first grid opens that member's profile, so the started
		// intent carries m2's uid.
		both.performItemClick(null, 0, 0);
		Intent profile = shadowOf((Activity) ring.getContext()).getNextStartedActivity();
		assertEquals(m2.uid, profile.getIntExtra("uid", 0));
	}

	@Test
	public void picksAndManagesMySwapCities() throws Exception {
		traveller("13914001301", "拉萨出发", "拉萨", "成都");
		User me = traveller("13914001302", "选城市", "丽江", "三亚");
		// With the destination list emptied and 西安 added, this user has two departure cities and
		// no destination.
		me.purposeCities.clear();
		me.startCities.add(city("西安", true));
		login(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View ring = ringTab(main);
		// Waits until the ring has loaded before opening the departure picker.
		await(() -> names(grid(ring, R.id.exchange_ring_gridview1)).startsWith(" | 拉萨出发 | 拉萨 | 成都") ? 1 : null);
		ring.findViewById(R.id.exchange_ring_departure_textview).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		SelectCityActivity select = open(SelectCityActivity.class, pick);
		ViewGroup chips = (ViewGroup) select.findViewById(R.id.select_city_citys_fl);
		// One chip per departure city, so two chips.
		await(() -> chips.getChildCount() == 2 ? 1 : null);
		// Deleting the second chip removes that city in the backend too, leaving one.
		chips.getChildAt(1).findViewById(R.id.hot_city_delete_imageview).performClick();
		await(() -> chips.getChildCount() == 1 ? 1 : null);
		assertEquals(1, me.startCities.size());
		// The last remaining city cannot be deleted: the click only shows the keep-one toast and
		// the backend list stays at size 1.
		chips.getChildAt(0).findViewById(R.id.hot_city_delete_imageview).performClick();
		assertEquals(select.getString(R.string.please_keep_least_one_swap_city), ShadowToast.getTextOfLatestToast());
		assertEquals(1, me.startCities.size());

		((TextView) select.findViewById(R.id.select_city_search_edittext)).setText("拉");
		ListView rows = (ListView) select.findViewById(R.id.select_city_listview);
		await(() -> rows.getAdapter().getCount() > 0 ? 1 : null);
		// Searching "拉" lists 拉萨 first. Clearing the search empties the list at once, and typing
		// again brings the rows back.
		assertEquals(" | 拉萨", texts(rows.getAdapter().getView(0, null, rows)));
		((TextView) select.findViewById(R.id.select_city_search_edittext)).setText("");
		assertEquals(0, rows.getCount());
		((TextView) select.findViewById(R.id.select_city_search_edittext)).setText("拉");
		await(() -> rows.getCount() > 0 ? 1 : null);
		// Picking the row adds the city to the backend as a second departure entry and finishes
		// the picker with city id 14.
		rows.performItemClick(null, 0, 0);
		await(() -> select.isFinishing() ? 1 : null);
		Intent picked = shadowOf(select).getResultIntent();
		assertEquals(14, picked.getIntExtra("cityId", 0));
		assertEquals("拉萨", ((Map<?, ?>) me.startCities.get(1).get("Scity")).get("CityName"));
		// The picker's result goes back to `MainActivity`. The ring then shows 拉萨 as departure and
		// the third grid picks up the member leaving from there.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
		await(() -> names(grid(ring, R.id.exchange_ring_gridview3)).contains("拉萨出发") ? 1 : null);
		assertEquals("拉萨", ((TextView) ring.findViewById(R.id.exchange_ring_departure_name_textview)).getText().toString());

		// The hot-city cell at index 5 (the line below) is picked for the destination. The checks
		// show the result carries "成都市" and the backend stores city id 6 as the one destination
		// entry.
		ring.findViewById(R.id.exchange_ring_destination_textview).performClick();
		SelectCityActivity destination = open(SelectCityActivity.class, shadowOf(main).getNextStartedActivity());
		((ViewGroup) destination.findViewById(R.id.select_city_hot_citys_viewgroup)).getChildAt(5).performClick();
		await(() -> destination.isFinishing() ? 1 : null);
		assertEquals("成都市", shadowOf(destination).getResultIntent().getStringExtra("cityName"));
		assertEquals(1, me.purposeCities.size());
		assertEquals(6, ((Map<?, ?>) me.purposeCities.get(0).get("Pcity")).get("CityId"));
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp")
	public void seesMoreOfOneRingSectionPageByPage() throws Exception {
		// Seven members leaving 三亚, with phones ending 1401 to 1407.
		for (int i = 1; i <= 7; i++) {
			traveller("1391400140" + i, "三亚出发" + i, "三亚", "北京");
		}
		// Opens the "plan" section directly for departure city 12 and no destination city (0). The
		// tall screen set by `@Config` lets more cells be laid out.
		Intent intent = new Intent().putExtra("type", "plan").putExtra("sCity", 12).putExtra("pCity", 0).putExtra("sCityName", "三亚");
		MoreExchangeTourActivity more = Robolectric.buildActivity(MoreExchangeTourActivity.class, intent).setup().visible().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) more.findViewById(R.id.more_exchange_tour_listview);
		GridView cells = pull.getRefreshableView();
		// The first page holds 6 cells, newest member first, so 三亚出发7 leads.
		await(() -> cells.getAdapter().getCount() == 6 ? 1 : null);
		assertTrue(names(cells).startsWith(" | 三亚出发7"));
		// Pulling up at the end loads the next page, which brings in the remaining members such as
		// 三亚出发1.
		pull(pull, false);
		await(() -> cells.getAdapter().getCount() > 6 ? 1 : null);
		assertTrue(names(cells).contains("三亚出发1"));
		// Pulling down refreshes from the first page, so the count falls back to 6.
		pull(pull, true);
		await(() -> cells.getAdapter().getCount() == 6 ? 1 : null);
		assertTrue(names(cells).startsWith(" | 三亚出发7"));
	}

	@Test
	public void reservesAFreeSwapFromATravellersProfile() throws Exception {
		User host = traveller("13914001601", "厦门东道主", "厦门", "成都");
		User me = traveller("13914001602", "成都预订者", "成都", "厦门");
		login(me);
		// The reservation screen is opened for the host; it has loaded once the host's city 厦门
		// shows as destination.
		SwapReservationActivityNew swap = open(SwapReservationActivityNew.class, new Intent().putExtra("uid", host.uid));
		await(() -> "厦门".equals(text(swap, R.id.swap_reservation_destination_textview)) ? 1 : null);
		swap.findViewById(R.id.swap_reservation_departure_textview).performClick();
		Intent pick = shadowOf(swap).getNextStartedActivity();
		// Feeds back the departure picker's result as the picker would send it: city id 6, "成都市".
		shadowOf(swap).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("type", "departure").putExtra("cityId", 6).putExtra("cityName", "成都市"));
		// the dates as the date picker writes them
		setText(swap, R.id.swap_reservation_starttime_content_textview, "2030-06-10");
		// An end date of 2030-06-01 before the start date 2030-06-10 is refused with
		// `service_time_error`, and no screen is started.
		setText(swap, R.id.swap_reservation_endtime_content_textview, "2030-06-01");
		setText(swap, R.id.swap_reservation_travel_wish_edittext, "想看鼓浪屿");
		((CheckBox) swap.findViewById(R.id.swap_reservation_clause_checkbox)).setChecked(true);
		swap.findViewById(R.id.swap_reservation_reserve_textview1).performClick();
		assertEquals(swap.getString(R.string.service_time_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(swap).getNextStartedActivity());

		// With a valid range the reservation is created and the order detail screen is started
		// with type "reserve" and the new order id.
		setText(swap, R.id.swap_reservation_endtime_content_textview, "2030-06-20");
		swap.findViewById(R.id.swap_reservation_reserve_textview1).performClick();
		Intent details = await(() -> shadowOf(swap).getNextStartedActivity());
		assertEquals("reserve", details.getStringExtra("type"));
		Map<String, Object> order = backend.swaps.order(details.getIntExtra("orderId", 0));
		assertEquals(me.uid, order.get("Usera_id"));
		assertEquals(host.uid, order.get("Userb_id"));
		// The dates are stored as yyyymmdd integers, e.g. "2030-06-10" becomes 20300610. Child 0
		// is the reserver's part of the order.
		assertEquals("[6, 8, 20300610, 20300620, 想看鼓浪屿]", "[" + order.get("Citya_id") + ", " + order.get("Cityb_id") + ", "
				+ child(order, 0).get("Begin_date") + ", " + child(order, 0).get("End_date") + ", " + child(order, 0).get("Wish_trav") + "]");
		FreeExchangeOrderDetailsActivity shown = open(FreeExchangeOrderDetailsActivity.class, details);
		// The detail screen turns the stored date back into "2030-06-10". Its appearance marks the
		// end of loading.
		await(() -> texts(shown.getWindow().getDecorView()).contains("2030-06-10") ? 1 : null);
		String screen = texts(shown.getWindow().getDecorView());
		assertTrue(screen, screen.contains("等待同意 | 成都预订者 | 成都 | 厦门") && screen.contains("想看鼓浪屿"));
	}

	@Test
	public void handlesASwapOrderInTurnAndListsTheReviews() throws Exception {
		User a = traveller("13914001901", "甲方", "南京", "苏州");
		User b = traveller("13914001902", "乙方", "苏州", "南京");
		int id = backend.swaps.seedOrder(a, b, "南京", "苏州", 20300301, 20300305, 0);
		// A second order between the same pair, used only to test cancelling.
		Map<String, Object> order = backend.swaps.order(id), cancelled = backend.swaps.order(backend.swaps.seedOrder(a, b, "南京", "苏州", 20300310, 20300311, 0));
		MainApplication app = login(a);
		// As user a, the first reject button reads "取消" (cancel) on this order. Cancelling sets
		// the order state to 2 and the two child states to 4 and 3.
		click(details((Integer) cancelled.get("F_id")), REJECT1, "取消");
		awaitEquals("[2, 4, 3]", () -> "[" + cancelled.get("Forderstate") + ", " + state(cancelled, 0) + ", " + state(cancelled, 1) + "]");

		relogin(app, b);
		FreeExchangeOrderDetailsActivity d = details(id);
		// As b, agreeing sets the order state to 1 and b's child 0 state to 2. The second button
		// then turns into a submit for b's own trip.
		click(d, AGREE1, "同意");
		shows(d, AGREE2, "提交");
		assertEquals("[1, 2]", "[" + order.get("Forderstate") + ", " + state(order, 0) + "]");
		setText(d, TA_START, "2030-03-10");
		setText(d, TA_END, "2030-03-15");
		setText(d, R.id.free_exchange_order_details_ta_wish_edittext, "来苏州吃面");
		// Submitting b's dates and wish fills child 1 with state 0 and start date 20300310, and
		// shows the "认证成功" toast.
		click(d, AGREE2, "提交");
		await(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()) ? 1 : null);
		assertEquals("[0, 20300310, 来苏州吃面]", "[" + state(order, 1) + ", " + child(order, 1).get("Begin_date") + ", "
				+ child(order, 1).get("Wish_trav") + "]");

		relogin(app, a);
		d = details(id);
		// As a, rejecting child 1 opens a popup asking for a reason. Confirming it sets child 1 to
		// state 1 and stores the reason as `Remark`.
		click(d, REJECT2, "拒绝");
		PopupWindow refuse = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		setText(refuse.getContentView(), R.id.refuse_alert_dialog_content_edittext, "时间不合适");
		refuse.getContentView().findViewById(R.id.refuse_alert_dialog_positive_textview).performClick();
		awaitEquals("1 时间不合适", () -> state(order, 1) + " " + child(order, 1).get("Remark"));

		relogin(app, b);
		d = details(id);
		setText(d, TA_START, "2030-04-01");
		setText(d, TA_END, "2030-04-05");
		// After the rejection b's button reads "重新提交". Resubmitting overwrites child 1's dates
		// (20300401) and resets its state to 0.
		click(d, AGREE2, "重新提交");
		awaitEquals("20300401 0", () -> child(order, 1).get("Begin_date") + " " + state(order, 1));

		relogin(app, a);
		d = details(id);
		// As a, agreeing to child 1 sets its state to 2, which turns both buttons into review
		// buttons labelled "评价".
		click(d, AGREE2, "同意");
		await(() -> state(order, 1).equals(2) ? 1 : null);
		shows(d, AGREE2, "评价");
		// a reviews through both buttons. After the first review the state text reads "已评价", and
		// after the second `Reviews` appears on child 1.
		review(d, AGREE1, R.id.evaluation_popupwindow_good_grade_four_checkbox, "乙方很热情");
		shows(d, MINE_STATE, "已评价");
		review(d, AGREE2, R.id.evaluation_popupwindow_good_grade_five_checkbox, "苏州很美");
		await(() -> child(order, 1).get("Reviews") != null ? 1 : null);

		relogin(app, b);
		d = details(id);
		review(d, AGREE1, R.id.evaluation_popupwindow_good_grade_three_checkbox, "甲方守时");
		// b's review of a sets child 0's `Appraise_state` to 1, and child 0 then holds two
		// reviews.
		awaitEquals("1 2", () -> child(order, 0).get("Appraise_state") + " " + ((List<?>) child(order, 0).get("Reviews")).size());

		// Lists the reviews for host b: the two that a wrote. They come in reverse order of
		// submission, each with a timestamp matched loosely by the pattern.
		TourEvaluationActivity reviews = open(TourEvaluationActivity.class, new Intent().putExtra("hostid", b.uid));
		ListView rows = ((PullToRefreshListView) reviews.findViewById(R.id.tour_evaluation_listview)).getRefreshableView();
		await(() -> count(rows) == 2 ? 1 : null);
		String listed = names(rows);
		assertTrue(listed, listed.matches(" \\| 甲方 \\| [-0-9: ]+ \\| 苏州很美 \\| 甲方 \\| [-0-9: ]+ \\| 乙方很热情"));
	}

	@Test
	public void listsMySwapOrdersAndOpensOne() throws Exception {
		User me = traveller("13914002001", "我的订单", "深圳", "广州");
		// `me` is the first party of this order (state 0) and the second party of the next one
		// (state 2).
		int first = backend.swaps.seedOrder(me, traveller("13914002002", "对方一", "广州", "深圳"), "深圳", "广州", 20300501, 20300503, 0);
		backend.swaps.seedOrder(traveller("13914002003", "对方二", "广州", "深圳"), me, "广州", "深圳", 20300601, 20300603, 2);
		login(me);
		FreeExchangeOrderActivity list = open(FreeExchangeOrderActivity.class, new Intent());
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.free_exchange_order_listview)).getRefreshableView();
		await(() -> count(rows) == 2 ? 1 : null);
		String listed = names(rows);
		// The later trip, in state 2, is listed first as "待评价", with its dates formatted from
		// 20300601 and 20300603. The state-0 order shows as "等待同意".
		assertTrue(listed, listed.startsWith(" | 对方二 | 待评价 | 广州 → 深圳 | 2030-06-01 ~ 2030-06-03") && listed.contains(" | 对方一 | 等待同意 | 深圳 → 广州"));
		// The pending tab leaves only the state-0 order.
		list.findViewById(R.id.free_exchange_order_pending_textview).performClick();
		assertEquals(1, count(rows));
		// Position 1 rather than 0, because position 0 of the pull-to-refresh list is its header;
		// this opens the first order's details.
		rows.performItemClick(null, 1, 0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(FreeExchangeOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(first, details.getIntExtra("orderId", 0));
	}

	/** A free-swap member with one departure and one destination city. */
	private static User traveller(String phone, String nick, String from, String to) {
		User user = backend.addUser(phone, "secret1", nick);
		// `memberFlag` 1 marks the user as a circle member without going through the deposit.
		user.memberFlag = 1;
		user.startCities.add(city(from, true));
		user.purposeCities.add(city(to, false));
		return user;
	}

	private static Map<String, Object> city(String name, boolean departure) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		// Gives each entry a fresh id. A departure entry fills `Scity` and a destination entry
		// fills `Pcity`, leaving the other null.
		entry.put("Id", ++cityEntry);
		entry.put("Scity", departure ? backend.city(name) : null);
		entry.put("Pcity", departure ? null : backend.city(name));
		return entry;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> child(Map<String, Object> order, int i) {
		// Orders keep their parts in `Children`; index 0 is the first party's part and 1 the
		// second's, as the tests use them.
		return ((List<Map<String, Object>>) order.get("Children")).get(i);
	}

	private static Object state(Map<String, Object> order, int child) {
		return child(order, child).get("Child_state");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View ringTab(MainActivity main) {
		main.findViewById(R.id.recommended).performClick();
		// Running the pending transactions makes the ring fragment and its view exist before the
		// tag lookup.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag(MainActivity.EXCHANGE_RING_TAG).getView();
	}

	private static GridView grid(View ring, int id) {
		return (GridView) ring.findViewById(id);
	}

	/**
	 * Header rows count only for a `ListView`, e.g. the pull header; grids have none.
	 */
	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	private static int count(AdapterView<?> list) {
		return list.getAdapter().getCount() - headers(list);
	}

	/** The texts of each row or cell of a list or grid, as its adapter draws them. */
	private static String names(AdapterView<?> grid) {
		StringBuilder out = new StringBuilder();
		// Each position gets a fresh view from the adapter, so cells off screen are read too.
		// Header positions are skipped.
		for (int i = headers(grid); i < grid.getAdapter().getCount(); i++) {
			// Strips the trust label from every cell so the expected strings do not depend on it.
			out.append(texts(grid.getAdapter().getView(i, null, grid)).replace(" | 诚信度80%", ""));
		}
		return out.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setText(Activity activity, int id, String text) {
		setText(activity.getWindow().getDecorView(), id, text);
	}

	private static void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void relogin(MainApplication app, User user) throws Exception {
		// Clearing the cookie before logging in again switches the session to the other user in
		// the same application.
		app.setCookie("");
		login(user);
	}

	private static FreeExchangeOrderDetailsActivity details(int orderId) throws Exception {
		FreeExchangeOrderDetailsActivity d = open(FreeExchangeOrderDetailsActivity.class,
				new Intent().putExtra("type", "other").putExtra("orderId", orderId));
		// The order has loaded once the state text is non-empty; the lambda is inverted for that
		// reason.
		await(() -> text(d, MINE_STATE).isEmpty() ? null : 1);
		return d;
	}

	private static void shows(Activity activity, int id, String label) throws Exception {
		await(() -> label.equals(text(activity, id)) ? 1 : null);
	}

	private static void click(Activity activity, int id, String label) throws Exception {
		// Waiting for the label first means the button is clicked only in the expected state of
		// the order.
		shows(activity, id, label);
		activity.findViewById(id).performClick();
	}

	private static void review(Activity d, int button, int stars, String words) throws Exception {
		click(d, button, "评价");
		// The review popup is the latest popup shown; a star checkbox, the text and confirm submit
		// it.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(stars).performClick();
		setText(popup, R.id.evaluation_popupwindow_content_edittext, words);
		popup.findViewById(R.id.evaluation_alert_dialog_positive_textview).performClick();
	}

	/** A finger pulling the list down from its top (or up at its end) and letting go. */
	private static void pull(View list, boolean down) {
		// Runs posted work for a second before reading the clock, so the gesture starts from an
		// idle list.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		// Down: from y 100 through 160 to 500, a 400-pixel drag. Up: the mirror, from 500 through
		// 440 to 100.
		float[] ys = down ? new float[] { 100, 160, 500 } : new float[] { 500, 440, 100 };
		// Every event shares down time t and comes 10 ms after the previous one, at x 100, ending
		// with a release where the last move stopped.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
	}
}
