/*
 * Robolectric tests drive the app's service publishing, booking and order screens against an
 * in-process backend. Each test seeds users, services and orders into the backend's maps and logs
 * a user in. It then opens activities, clicks views by id and polls until background work shows
 * up, checking both the screen and the backend map that was changed. Screens are chained by hand:
 * the intent one activity started is read from its shadow to open the next, and results go back
 * through receiveResult. The backend, the latest toast, the latest popup or dialog and
 * BitmapUtil.max are static state that tests share.
 */
package com.briveno.android;

import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.find;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.android.model.CityModel;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.model.TravelOrderModel;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.backend.BackendServer;
import com.briveno.backend.BackendServer.User;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Local services I offer, booking a host's services, my orders and their details. */
@RunWith(JobTestRunner.class)
public class ServiceJobsTest {
	/**
	 * One backend serves every test in the class. Each test seeds users with phone numbers no
	 * other test uses, so their data stays apart.
	 */
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs once, before the first test.
		backend = JobTestSupport.backend();
	}

	@Test
	public void myServicesShowByCategoryInEachCity() throws Exception {
		// The host gets types 1 and 2 in 杭州 and type 4 in 成都, so the tiles shown differ per city.
		User host = user("13915000001", "杭州阿姨", 0);
		backend.services.addService(host, "西湖醋鱼", 1, "杭州", 60);
		backend.services.addService(host, "农家菜", 1, "杭州", 40);
		backend.services.addService(host, "民宿", 2, "杭州", 200);
		backend.services.addService(host, "宽窄巷子", 4, "成都", 80);
		login(host);
		PublishServiceActivity publish = open(PublishServiceActivity.class, new Intent());
		// The tiles are read only after the city label shows 杭州, the city of the first three
		// services.
		waitFor(() -> text(publish, R.id.publish_service_city_textview).equals("杭州"));
		// The order is eating, living, behaviour, travel. In 杭州 only types 1 and 2 exist, so the
		// first two labels are hidden (4 is INVISIBLE) and the last two show (0 is VISIBLE).
		assertEquals("" + View.INVISIBLE + View.INVISIBLE + View.VISIBLE + View.VISIBLE, tiles(publish));
		click(publish, R.id.publish_service_eating_imageview);
		// The eating tile starts the list screen, which is opened from the intent it was sent.
		// Type 2 (民宿) must not be listed.
		String rows = shown(open(ServiceListActivity.class, shadowOf(publish).getNextStartedActivity()));
		assertTrue(rows, rows.contains("西湖醋鱼") && rows.contains("农家菜") && !rows.contains("民宿"));

		click(publish, R.id.publish_service_city_textview);
		// Choosing 成都 leaves only the type 4 service, so only the travel label hides.
		pick(popup(), "成都");
		waitFor(() -> tiles(publish).equals("" + View.VISIBLE + View.VISIBLE + View.VISIBLE + View.INVISIBLE));
	}

	@Test
	public void createsAServiceWithPhotosOnceItHasAName() throws Exception {
		User host = user("13915000011", "新东道主", 0);
		login(host);
		PublishServiceActivity publish = open(PublishServiceActivity.class, new Intent());
		click(publish, R.id.publish_service_eating_textview);
		Intent create = shadowOf(publish).getNextStartedActivity();
		ActivityController<CreateServiceActivity> controller = Robolectric.buildActivity(CreateServiceActivity.class, create).setup().visible();
		CreateServiceActivity screen = controller.get();
		// Submitting with an empty theme is refused with a toast before anything reaches the
		// backend.
		click(screen, R.id.create_service_submit_textview);
		assertEquals("服务主题不能为空", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.create_service_theme_edittext, "龙井茶园");
		type(screen, R.id.create_service_price_edittext, "120");
		type(screen, R.id.create_service_explain_edittext, "采茶、炒茶");
		// Typing part of a city name brings up a suggestion popup asynchronously, so await polls
		// until popup() returns one.
		type(screen, R.id.publish_service_service_city_edittext, "杭");
		pick(await(() -> popup()), "杭州");
		// Each call adds one photo and waits until BitmapUtil.max reaches the count given.
		takePhoto(controller, 1);
		takePhoto(controller, 2);
		click(screen, R.id.create_service_submit_textview);
		waitFor(() -> screen.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = backend.services.servicesOf(host).get(0);
		// The backend keeps the service as nested maps: city name under ServiceCity, type id under
		// ServiceType. The type is 1 because the eating tile opened the screen.
		assertEquals("龙井茶园/120/杭州/1/2", stored.get("Name") + "/" + stored.get("ServeCharge") + "/" + at(stored, "ServiceCity", "CityName")
				+ "/" + at(stored, "ServiceType", "Id") + "/" + ((List<?>) stored.get("Photos")).size());
		// Hands the create screen's result back to the publish screen. That screen then hides its
		// eating label, since 杭州 now has an eating service.
		shadowOf(publish).receiveResult(create, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		waitFor(() -> publish.findViewById(R.id.publish_service_eating_textview).getVisibility() == View.INVISIBLE);
		assertEquals("杭州", text(publish, R.id.publish_service_city_textview));
	}

	@Test
	public void editsAServiceAndDeletesItsPhoto() throws Exception {
		User host = user("13915000021", "茶馆老板", 0);
		Map<String, Object> service = backend.services.addService(host, "茶馆", 1, "杭州", 50);
		String oldPhoto = service.get("Photos").toString();
		login(host);
		ServiceListActivity list = myEatingServices();
		click(row(list, 0), R.id.service_list_item_edit_imageview);
		Intent edit = shadowOf(list).getNextStartedActivity();
		ActivityController<CreateServiceActivity> controller = Robolectric.buildActivity(CreateServiceActivity.class, edit).setup().visible();
		CreateServiceActivity screen = controller.get();
		GridView photos = (GridView) screen.findViewById(R.id.create_service_photos_gridview);
		// Deletes the first photo through its row's delete icon and the confirm dialog.
		click(photos.getAdapter().getView(0, null, photos), R.id.travels_gridview_item_delete_imageview);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_alert_dialog_positive_textview);
		waitFor(() -> BitmapUtil.max == 0);
		// The backend list is already empty before the form is submitted, so deleting a photo is
		// not deferred to submit.
		assertEquals("[]", service.get("Photos").toString());

		takePhoto(controller, 1);
		type(screen, R.id.create_service_theme_edittext, "老茶馆");
		type(screen, R.id.create_service_price_edittext, "80");
		click(screen, R.id.create_service_submit_textview);
		waitFor(() -> screen.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Exactly one photo remains, the new one. The next line checks that it differs from the
		// deleted one.
		assertEquals("老茶馆/80/1", service.get("Name") + "/" + service.get("ServeCharge") + "/" + ((List<?>) service.get("Photos")).size());
		assertFalse(service.get("Photos").toString().equals(oldPhoto));
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// The list refreshes after it gets the edit screen's result.
		waitFor(() -> shown(list).contains("老茶馆"));
	}

	@Test
	public void pausesStopsAndResumesServices() throws Exception {
		User host = user("13915000031", "船家", 0);
		Map<String, Object> boat = backend.services.addService(host, "游船", 1, "苏州", 100);
		Map<String, Object> noodles = backend.services.addService(host, "面馆", 1, "苏州", 20);
		login(host);
		ServiceListActivity list = myEatingServices();
		// Rows follow the order the services were added: row 0 is 游船 and row 1 is 面馆.
		click(row(list, 1), R.id.service_list_item_pause_view);
		// Pausing sets the flag to 1, stopping sets 2 and resuming sets 0. The backend map of each
		// service changes to match.
		waitFor(() -> served(list, 1).getSiFlag() == 1);
		click(row(list, 0), R.id.service_list_item_stop_view);
		waitFor(() -> served(list, 0).getSiFlag() == 2);
		assertEquals("2/1", boat.get("Isflag") + "/" + noodles.get("Isflag"));
		click(row(list, 0), R.id.service_list_item_reserve_view);
		waitFor(() -> served(list, 0).getSiFlag() == 0);
		assertEquals("0/1", boat.get("Isflag") + "/" + noodles.get("Isflag"));
		click(list, R.id.service_list_back_imageview);
		// Leaving the list by its back icon sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void picksAHostsServicesWithCountsForTheTotalPrice() throws Exception {
		User host = user("13915000041", "西湖东道主", 0);
		backend.services.addService(host, "西湖醋鱼", 1, "杭州", 60);
		backend.services.addService(host, "叫花鸡", 1, "杭州", 40);
		// A paused service (Isflag 1) must not be offered to a client.
		backend.services.addService(host, "龙井虾仁", 1, "杭州", 90).put("Isflag", 1);
		backend.services.addService(host, "宽窄巷子", 4, "成都", 80);
		login(user("13915000042", "游客甲", 1));
		// The uid extra names the host whose services are booked. The city label fills in once
		// that host's data loads.
		SwapReservationActivityNew swap = open(SwapReservationActivityNew.class, new Intent().putExtra("type", "unknown").putExtra("uid", host.uid));
		waitFor(() -> text(swap, R.id.reservation_service_city_textview).equals("杭州"));
		click(swap, R.id.reservation_service_eating_imageview);
		Intent pick = shadowOf(swap).getNextStartedActivity();
		ServiceListActivity list = open(ServiceListActivity.class, pick);
		// Only 西湖醋鱼 and 叫花鸡 are listed: 龙井虾仁 is paused and 宽窄巷子 is in 成都.
		assertTrue(shown(list), shown(list).contains("叫花鸡") && !shown(list).contains("龙井虾仁"));
		click(row(list, 0), R.id.service_list_item_reserve_checkbox);
		// Row 0 is reserved and its count is raised to 2, and row 1 is reserved once: 60 × 2 + 40
		// = 160.
		click(row(list, 0), R.id.service_list_item_add_imageview);
		click(row(list, 1), R.id.service_list_item_reserve_checkbox);
		click(list, R.id.service_list_confirm_textview);
		// The list's result carries the picks back to the booking screen, which totals them and
		// shows the eating sign.
		shadowOf(swap).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("总价：￥160", text(swap, R.id.swap_reservation_total_price_textview));
		assertEquals(View.VISIBLE, swap.findViewById(R.id.reservation_service_eating_sign_imageview).getVisibility());

		((TextView) swap.findViewById(R.id.reservation_service_starttime_content_textview)).setText("2030-05-01");
		((TextView) swap.findViewById(R.id.reservation_service_endtime_content_textview)).setText("2030-05-03");
		// The dates are set directly on the labels. The date pickers are not used.
		click(swap, R.id.swap_reservation_reserve_textview2);
		Intent confirm = shadowOf(swap).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		// An orderId of -1 tells the confirm screen this is a new order, not a change to an
		// existing one.
		assertEquals(host.uid + "/160/-1", confirm.getStringExtra("Host") + "/" + confirm.getIntExtra("OriginalPrice", 0) + "/" + confirm.getIntExtra("orderId", 0));
	}

	@Test
	public void confirmsAnOrderThatThenShowsInMyTravelsAndTheHostsReceptions() throws Exception {
		User host = user("13915000051", "灵隐向导", 0);
		Map<String, Object> fish = backend.services.addService(host, "西湖醋鱼", 1, "杭州", 60);
		Map<String, Object> temple = backend.services.addService(host, "灵隐寺导览", 4, "杭州", 100);
		User client = user("13915000052", "游客乙", 1);
		login(client);
		ArrayList<FeatureServeModel> picked = new ArrayList<FeatureServeModel>();
		picked.add(picked(fish, 2));
		// Two 西湖醋鱼 at 60 and one 灵隐寺导览 at 100 give an original price of 220. The discount extra,
		// 200, is the agreed price shown beside it.
		picked.add(picked(temple, 1));
		ConfirmOrderActivity screen = open(ConfirmOrderActivity.class, new Intent().putExtra("Host", String.valueOf(host.uid))
				.putExtra("MemberCount", "3").putExtra("OriginalPrice", 220).putExtra("Discount", "200").putExtra("StartTime", "2030-05-01")
				.putExtra("EndTime", "2030-05-02").putExtra("ClientLeaveWord", "素食").putExtra("featureServes", picked).putExtra("orderId", -1));
		ListView rows = (ListView) screen.findViewById(R.id.confirm_order_listview);
		// Rows are built straight from the adapter, because rows a ListView has not laid out may
		// not be in the window's views.
		String shown = shown(screen) + texts(rows.getAdapter().getView(0, null, rows)) + texts(rows.getAdapter().getView(1, null, rows));
		for (String text : new String[] { "西湖醋鱼 x 2", "￥60元", "灵隐寺导览 x 1", "￥100元", "2030-05-01", "2030-05-02", "3人", "￥200元", "￥220元" }) {
			assertTrue(shown, shown.contains(text));
		}
		click(screen, R.id.confirm_order_confirm_order_textview);
		waitFor(() -> screen.isFinishing());
		assertEquals("预定成功", ShadowToast.getTextOfLatestToast());
		TravelOrderModel made = (TravelOrderModel) shadowOf(screen).getResultIntent().getSerializableExtra("travelOrderModel");

		Map<String, Object> order = backend.services.ordersOf(client).get(0);
		List<?> features = (List<?>) order.get("OrderFeatures");
		// The backend stores the start date without dashes (20300501) and one Times per picked
		// service, in pick order.
		assertEquals(made.getId() + "/20300501/220/2/1", order.get("Id") + "/" + order.get("StartTime") + "/" + order.get("OriginalPrice")
				+ "/" + ((Map<?, ?>) features.get(0)).get("Times") + "/" + ((Map<?, ?>) features.get(1)).get("Times"));
		Map<String, Object> message = backend.services.orderMessages(host).get(0);
		// The host gets an order message whose from field is the new order's id.
		assertEquals(made.getId() + "/0", message.get("from") + "/" + message.get("sources"));

		OrderActivity travels = open(OrderActivity.class, new Intent());
		// The client's travels list shows the host's nick and the agreed price, not the original
		// price.
		waitFor(() -> shown(travels).contains("灵隐向导 | ￥200"));
		((MainApplication) RuntimeEnvironment.getApplication()).setCookie(null);
		login(host);
		OrderActivity receptions = receptions();
		waitFor(() -> shown(receptions).contains("游客乙"));
	}

	@Test
	public void listsMyTravelsAndReceptionsAndDeletesOnlyAnUntreatedOrder() throws Exception {
		User me = user("13915000061", "小李", 0);
		User host = user("13915000062", "老王", 0);
		Map<String, Object> hike = backend.services.addService(host, "徒步", 4, "成都", 80);
		// The user is a client on two orders, one untreated and one confirmed, and a host on a
		// third order that is rejected.
		Map<String, Object> untreated = backend.services.addOrder(me, 80, hike, 1);
		backend.services.addOrder(me, 160, hike, 2).put("OrderStatus", Collections.singletonMap("Name", "confirmed"));
		Map<String, Object> hotpot = backend.services.addService(me, "火锅", 1, "成都", 90);
		backend.services.addOrder(user("13915000063", "小张", 0), 90, hotpot, 1).put("OrderStatus", Collections.singletonMap("Name", "rejected"));
		login(me);
		OrderActivity orders = open(OrderActivity.class, new Intent());
		ListView list = (ListView) orders.findViewById(R.id.order_listview);
		// Only the two orders where the user is the client appear on the travels tab.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(shown(orders), shown(orders).contains("老王 | ￥160") && shown(orders).contains("未付款") && shown(orders).contains("达人未处理"));

		// Row 0 is the confirmed order, which cannot be deleted. Row 1, the untreated one, can be,
		// so the later order is listed first.
		click(list.getAdapter().getView(0, null, list), R.id.order_listview_item_right_container_rel);
		assertEquals("该订单不能删除", ShadowToast.getTextOfLatestToast());
		click(list.getAdapter().getView(1, null, list), R.id.order_listview_item_right_container_rel);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_alert_dialog_positive_textview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting marks the order IsClientDel in the backend. The order stays in the backend, and
		// the list drops it.
		assertEquals(true, untreated.get("IsClientDel"));

		// The reception tab lists the order placed on the user's own service.
		click(orders, R.id.order_reception_order_radiobutton);
		waitFor(() -> shown(orders).contains("小张"));
		assertTrue(shown(orders).contains("达人已拒绝"));
	}

	@Test
	public void theHostConfirmsOneOrderAndRejectsAnother() throws Exception {
		User host = user("13915000071", "阿峰", 0);
		User client = user("13915000072", "阿美", 0);
		Map<String, Object> rafting = backend.services.addService(host, "漂流", 4, "三亚", 150);
		Map<String, Object> first = backend.services.addOrder(client, 150, rafting, 1);
		Map<String, Object> second = backend.services.addOrder(client, 300, rafting, 2);
		login(host);
		OrderActivity receptions = receptions();
		ListView list = (ListView) receptions.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// With the later order listed first, row 1 is the first order (150) and row 0 is the
		// second (300).
		list.performItemClick(null, 1, 1);
		OrderDetailsActivity details = open(OrderDetailsActivity.class, shadowOf(receptions).getNextStartedActivity());
		waitFor(() -> text(details, R.id.order_details_state_textview).equals("达人未处理"));
		// An untreated order offers the host 拒绝 on the left and confirm on the right.
		assertEquals("拒绝", text(details, R.id.order_details_left_textview));
		click(details, R.id.order_details_right_textview);
		// Once confirmed, the order shows as waiting for the client's payment.
		waitFor(() -> text(details, R.id.order_details_state_textview).equals("客人未付款"));
		assertEquals("confirmed", at(first, "OrderStatus", "Name"));

		list.performItemClick(null, 0, 0);
		OrderDetailsActivity other = open(OrderDetailsActivity.class, shadowOf(receptions).getNextStartedActivity());
		waitFor(() -> text(other, R.id.order_details_state_textview).equals("达人未处理"));
		click(other, R.id.order_details_left_textview);
		// Refusing opens a popup for a reason. The reason is stored as RejectReason and shown on
		// the detail screen.
		View refuse = popup().getContentView();
		((EditText) refuse.findViewById(R.id.refuse_alert_dialog_content_edittext)).setText("时间冲突");
		click(refuse, R.id.refuse_alert_dialog_positive_textview);
		waitFor(() -> text(other, R.id.order_details_state_textview).equals("达人已拒绝"));
		assertTrue(shown(other).contains("时间冲突"));
		assertEquals("rejected/时间冲突", at(second, "OrderStatus", "Name") + "/" + second.get("RejectReason"));
	}

	@Test
	public void theClientModifiesAnOrderWithItsServicesPrefilled() throws Exception {
		User host = user("13915000081", "阿杰", 0);
		Map<String, Object> dimSum = backend.services.addService(host, "早茶", 1, "广州", 50);
		Map<String, Object> supper = backend.services.addService(host, "夜宵", 1, "广州", 30);
		User client = user("13915000082", "阿丽", 1);
		// The order's price is 50 × 2 + 30 × 1 = 130.
		Map<String, Object> order = backend.services.addOrder(client, 130, dimSum, 2, supper, 1);
		login(client);
		// Opened as the client, with type normal. The right button then offers to change the
		// order.
		OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent().putExtra("type", "normal").putExtra("orderId", (Integer) order.get("Id")));
		waitFor(() -> text(details, R.id.order_details_right_textview).equals("修改订单"));
		click(details, R.id.order_details_right_textview);
		Intent edit = shadowOf(details).getNextStartedActivity();
		SwapReservationActivityNew swap = open(SwapReservationActivityNew.class, edit);
		// The booking screen is prefilled from the order, including the host's nick and the eating
		// sign.
		waitFor(() -> shown(swap).contains("阿杰"));
		assertEquals(View.VISIBLE, swap.findViewById(R.id.reservation_service_eating_sign_imageview).getVisibility());
		click(swap, R.id.reservation_service_eating_imageview);
		Intent pick = shadowOf(swap).getNextStartedActivity();
		ServiceListActivity list = open(ServiceListActivity.class, pick);
		// The list shows the counts already ordered for each service.
		assertEquals("2/1", text(row(list, 0), R.id.service_list_item_number_textview) + "/" + text(row(list, 1), R.id.service_list_item_number_textview));
		// Raising 夜宵 to 2 makes 50 × 2 + 30 × 2 = 160.
		click(row(list, 1), R.id.service_list_item_add_imageview);
		click(list, R.id.service_list_confirm_textview);
		shadowOf(swap).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("总价：￥160", text(swap, R.id.swap_reservation_total_price_textview));

		click(swap, R.id.swap_reservation_reserve_textview2);
		Intent confirmIntent = shadowOf(swap).getNextStartedActivity();
		ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, confirmIntent);
		click(confirm, R.id.confirm_order_confirm_order_textview);
		waitFor(() -> confirm.isFinishing());
		// Since the booking screen was opened from an order, confirming changes that order in
		// place. The same backend map now holds the new price and counts.
		assertEquals("订单修改成功", ShadowToast.getTextOfLatestToast());
		List<?> features = (List<?>) order.get("OrderFeatures");
		assertEquals("160/2/2", order.get("OriginalPrice") + "/" + ((Map<?, ?>) features.get(0)).get("Times") + "/" + ((Map<?, ?>) features.get(1)).get("Times"));
		// The results are passed back along the chain: the confirm screen's result closes the
		// booking screen, and the booking screen's result reaches the detail screen, which
		// reloads.
		shadowOf(swap).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		assertTrue(swap.isFinishing());
		shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(swap).getResultIntent());
		waitFor(() -> text(details, R.id.order_details_price_textview).equals("协议价：￥160 总价：￥160"));
	}

	@Test
	public void theClientFinishesAFreeOrderAndEvaluatesItOnce() throws Exception {
		User host = user("13915000091", "阿强", 0);
		User client = user("13915000092", "阿芳", 0);
		// A free order (price 0) whose status is set straight to confirmed.
		Map<String, Object> order = backend.services.addOrder(client, 0, backend.services.addService(host, "品茶", 1, "杭州", 0), 1);
		order.put("OrderStatus", Collections.singletonMap("Name", "confirmed"));// as the host's confirm leaves it
		login(client);
		Intent intent = new Intent().putExtra("type", "normal").putExtra("orderId", (Integer) order.get("Id"));
		OrderDetailsActivity details = open(OrderDetailsActivity.class, intent);
		waitFor(() -> text(details, R.id.order_details_right_textview).equals("确认完成"));
		// A confirmed order of price 0 shows as paid, so the client can mark it done at once.
		assertEquals("已付款，待完成", text(details, R.id.order_details_state_textview));
		click(details, R.id.order_details_right_textview);
		waitFor(() -> text(details, R.id.order_details_state_textview).equals("成交"));
		assertEquals("评价", text(details, R.id.order_details_right_textview));
		// A second detail screen on the same order is opened before evaluating, so it still offers
		// 评价 after the first screen has used it.
		OrderDetailsActivity second = open(OrderDetailsActivity.class, intent);
		waitFor(() -> text(second, R.id.order_details_right_textview).equals("评价"));

		evaluate(details, "还不错");
		waitFor(() -> details.findViewById(R.id.order_details_operate_container_lin).getVisibility() == View.GONE);
		// Three stars are stored as level 3, grade 1 and type medium. The order becomes finished
		// and is marked as evaluated.
		assertEquals("finished/true/3/1/medium/还不错", at(order, "OrderStatus", "Name") + "/" + order.get("IsHostBeEstimate") + "/"
				+ order.get("HostSatisfyLevel") + "/" + order.get("HostSatisfyGrade") + "/" + order.get("HostEstimateType") + "/" + order.get("HostEstimateContent"));
		// The host's grade sum and count each go up by one evaluation.
		assertEquals("1/1", host.info.get("HostSatisfyGradeSum") + "/" + host.info.get("HostSatisfyGradeCount"));

		evaluate(second, "再评一次");// the screen opened before still offers it
		// The backend refuses a second evaluation. The next line checks that the count and the
		// stored text are unchanged.
		waitFor(() -> "订单不能评价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1/还不错", host.info.get("HostSatisfyGradeCount") + "/" + order.get("HostEstimateContent"));
	}

	/** Picks three stars in the evaluation popup, types the text, confirms. */
	private static void evaluate(OrderDetailsActivity details, String content) {
		click(details, R.id.order_details_right_textview);
		// The click just opened this popup, so it is the latest one.
		View evaluation = popup().getContentView();
		click(evaluation, R.id.evaluation_popupwindow_good_grade_three_checkbox);
		((EditText) evaluation.findViewById(R.id.evaluation_popupwindow_content_edittext)).setText(content);
		click(evaluation, R.id.evaluation_alert_dialog_positive_textview);
	}

	/**
	 * Adds a user to the backend and sets its memberFlag. The tests pass 0 or 1.
	 */
	private static User user(String phone, String nick, int memberFlag) {
		User user = backend.addUser(phone, "secret", nick);
		user.memberFlag = memberFlag;
		return user;
	}

	/**
	 * setup takes the activity to resumed, so its views exist and its first loads have started by
	 * the time this returns.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// await is given a callable that returns null while the condition is false and true once
		// it holds.
		await(() -> condition.call() ? true : null);
	}

	private static String shown(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	/**
	 * Takes either an Activity or a View to search under. Any other object fails with
	 * ClassCastException.
	 */
	private static String text(Object screen, int id) {
		View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Takes an Activity or a View, as text does. An id that is not found gives a
	 * NullPointerException.
	 */
	private static void click(Object screen, int id) {
		(screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id)).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads a value one map deep. It throws NullPointerException if the outer key is absent.
	 */
	private static Object at(Map<String, Object> row, String key, String inner) {
		return ((Map<?, ?>) row.get(key)).get(inner);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The reception orders of a host with no travels, once the travels tab (opened first) is found empty. */
	private static OrderActivity receptions() throws Exception {
		// Clearing toasts first means the wait below needs a toast from this screen, not one left
		// over from an earlier step.
		ShadowToast.reset();
		OrderActivity orders = open(OrderActivity.class, new Intent());
		// The travels tab loads first. Its toast marks that load as done before the reception tab
		// is clicked.
		await(() -> ShadowToast.getTextOfLatestToast());
		click(orders, R.id.order_reception_order_radiobutton);
		return orders;
	}

	/** My eating services, from the personal tab's publish-service screen. */
	private static ServiceListActivity myEatingServices() throws Exception {
		PublishServiceActivity publish = open(PublishServiceActivity.class, new Intent());
		// The eating label hides once the host's eating services have loaded, as the first test
		// shows.
		waitFor(() -> publish.findViewById(R.id.publish_service_eating_textview).getVisibility() == View.INVISIBLE);
		click(publish, R.id.publish_service_eating_imageview);
		return open(ServiceListActivity.class, shadowOf(publish).getNextStartedActivity());
	}

	private static String tiles(PublishServiceActivity publish) {
		// Concatenates the four visibility codes in tile order. For example, eating and living
		// hidden with the rest shown gives "4400".
		return "" + publish.findViewById(R.id.publish_service_eating_textview).getVisibility()
				+ publish.findViewById(R.id.publish_service_living_textview).getVisibility()
				+ publish.findViewById(R.id.publish_service_behaviour_textview).getVisibility()
				+ publish.findViewById(R.id.publish_service_travel_textview).getVisibility();
	}

	private static ListView rows(ServiceListActivity screen) {
		// The ListView lives inside the pull-to-refresh wrapper, and its adapter positions include
		// header rows.
		return ((PullToRefreshListView) screen.findViewById(R.id.service_list_listview)).getRefreshableView();
	}

	private static View row(ServiceListActivity screen, int position) {
		// Builds a new row view from the adapter, offset past the headers. Clicking views in it
		// runs the listeners the adapter sets.
		return rows(screen).getAdapter().getView(position + rows(screen).getHeaderViewsCount(), null, rows(screen));
	}

	private static FeatureServeModel served(ServiceListActivity screen, int position) {
		// The model behind a row, with the same header offset that row uses.
		return (FeatureServeModel) rows(screen).getAdapter().getItem(position + rows(screen).getHeaderViewsCount());
	}

	private static void pick(PopupWindow cities, String name) {
		AdapterView<?> list = find(cities.getContentView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			// Clicks the first city whose name matches exactly.
			if (((CityModel) list.getItemAtPosition(i)).getCityName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test if the popup does not list the city.
		throw new AssertionError(name + " not offered");
	}

	/** The camera's part: a picture written where the screen asked, then back to the screen. */
	private static void takePhoto(ActivityController<CreateServiceActivity> controller, int count) throws Exception {
		// Registers a provider for the MediaStore authority, so the screen's media-store calls
		// resolve in the test.
		Robolectric.setupContentProvider(JobTestSupport.MediaScanner.class, MediaStore.AUTHORITY);
		CreateServiceActivity screen = controller.get();
		((GridView) screen.findViewById(R.id.create_service_photos_gridview)).performItemClick(null, BitmapUtil.max, 0);
		click(popup().getContentView(), R.id.choose_picture_pop_take_photo_btn);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// The camera intent names the output file. A 40×30 JPEG is written there to act as the
		// captured picture.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The screen is paused and stopped while the camera would be in front, then pending
		// main-looper work is drained.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		// as Android does: the screen restarts, and what that sets going runs, before the camera's result
		controller.restart();
		// After restart, this waits up to 2000 ms for the restart to post work to the main looper,
		// so the result arrives after that work, as it would on a device.
		for (long end = System.currentTimeMillis() + 2000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// The result intent is empty, so the screen must read the picture from the output file it
		// chose.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		controller.resume();
		// The photo has been taken in once BitmapUtil.max reaches the expected count.
		waitFor(() -> BitmapUtil.max == count);
	}

	private static FeatureServeModel picked(Map<String, Object> service, int times) {
		// Jackson maps the backend's service map onto the model, which is then marked reserved
		// with the given count, as a booking screen would send it.
		FeatureServeModel model = new ObjectMapper().convertValue(service, FeatureServeModel.class);
		model.setReserve(true);
		model.setFrequency(times);
		return model;
	}
}
