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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

/** Local services I offer (B-J33..B-J36), booking a host's services (J17/B-J37, J18), my orders (J20) and their details. */
@RunWith(JobTestRunner.class)
public class ServiceJobsTest {
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	@Test
	public void myServicesShowByCategoryInEachCity() throws Exception {
		User host = backend.addUser("13915000001", "secret", "杭州阿姨");
		backend.services.addService(host, "西湖醋鱼", 1, "杭州", 60);
		backend.services.addService(host, "农家菜", 1, "杭州", 40);
		backend.services.addService(host, "民宿", 2, "杭州", 200);
		backend.services.addService(host, "宽窄巷子", 4, "成都", 80);
		login(host);
		PublishServiceActivity publish = open(PublishServiceActivity.class, new Intent());
		TextView city = (TextView) publish.findViewById(R.id.publish_service_city_textview);
		await(() -> city.getText().toString().equals("杭州") ? true : null);
		assertTiles(publish, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE);

		publish.findViewById(R.id.publish_service_eating_imageview).performClick();
		Intent list = shadowOf(publish).getNextStartedActivity();
		assertEquals(1, list.getIntExtra("viewType", 0));
		String rows = texts(open(ServiceListActivity.class, list).getWindow().getDecorView());
		assertTrue(rows, rows.contains("西湖醋鱼") && rows.contains("农家菜") && !rows.contains("民宿"));

		city.performClick();
		pick(popup(), "成都");
		await(() -> publish.findViewById(R.id.publish_service_travel_textview).getVisibility() == View.INVISIBLE ? true : null);
		assertTiles(publish, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
	}

	@Test
	public void createsAServiceWithPhotosOnceItHasAName() throws Exception {
		User host = backend.addUser("13915000011", "secret", "新东道主");
		login(host);
		PublishServiceActivity publish = open(PublishServiceActivity.class, new Intent());
		publish.findViewById(R.id.publish_service_eating_textview).performClick();
		Intent create = shadowOf(publish).getNextStartedActivity();
		ActivityController<CreateServiceActivity> controller = Robolectric.buildActivity(CreateServiceActivity.class, create).setup().visible();
		CreateServiceActivity screen = controller.get();

		screen.findViewById(R.id.create_service_submit_textview).performClick();
		assertEquals("服务主题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.create_service_theme_edittext)).setText("龙井茶园");
		((EditText) screen.findViewById(R.id.create_service_price_edittext)).setText("120");
		((EditText) screen.findViewById(R.id.create_service_explain_edittext)).setText("采茶、炒茶");
		((EditText) screen.findViewById(R.id.publish_service_service_city_edittext)).setText("杭");
		pick(await(() -> popup()), "杭州");
		takePhoto(controller, 1);
		takePhoto(controller, 2);
		screen.findViewById(R.id.create_service_submit_textview).performClick();
		await(() -> screen.isFinishing() ? true : null);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> stored = backend.services.servicesOf(host).get(0);
		assertEquals("龙井茶园", stored.get("Name"));
		assertEquals(120, stored.get("ServeCharge"));
		assertEquals("杭州", ((Map<?, ?>) stored.get("ServiceCity")).get("CityName"));
		assertEquals(1, ((Map<?, ?>) stored.get("ServiceType")).get("Id"));
		assertEquals(2, ((List<?>) stored.get("Photos")).size());
		shadowOf(publish).receiveResult(create, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		await(() -> publish.findViewById(R.id.publish_service_eating_textview).getVisibility() == View.INVISIBLE ? true : null);
		assertEquals("杭州", ((TextView) publish.findViewById(R.id.publish_service_city_textview)).getText().toString());
	}

	@Test
	public void editsAServiceAndDeletesItsPhoto() throws Exception {
		User host = backend.addUser("13915000021", "secret", "茶馆老板");
		Map<String, Object> service = backend.services.addService(host, "茶馆", 1, "杭州", 50);
		String oldPhoto = ((List<?>) service.get("Photos")).get(0).toString();
		login(host);
		ServiceListActivity list = myServices(host);
		row(list, 0).findViewById(R.id.service_list_item_edit_imageview).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		ActivityController<CreateServiceActivity> controller = Robolectric.buildActivity(CreateServiceActivity.class, edit).setup().visible();
		CreateServiceActivity screen = controller.get();
		GridView photos = (GridView) screen.findViewById(R.id.create_service_photos_gridview);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.travels_gridview_item_delete_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
		await(() -> BitmapUtil.max == 0 ? true : null);
		assertTrue(((List<?>) service.get("Photos")).isEmpty());

		takePhoto(controller, 1);
		((EditText) screen.findViewById(R.id.create_service_theme_edittext)).setText("老茶馆");
		((EditText) screen.findViewById(R.id.create_service_price_edittext)).setText("80");
		screen.findViewById(R.id.create_service_submit_textview).performClick();
		await(() -> screen.isFinishing() ? true : null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("老茶馆", service.get("Name"));
		assertEquals(80, service.get("ServeCharge"));
		assertEquals(1, ((List<?>) service.get("Photos")).size());
		assertFalse(service.get("Photos").toString().contains(oldPhoto));
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		await(() -> texts(list.getWindow().getDecorView()).contains("老茶馆") ? true : null);
	}

	@Test
	public void pausesStopsAndResumesServices() throws Exception {
		User host = backend.addUser("13915000031", "secret", "船家");
		Map<String, Object> boat = backend.services.addService(host, "游船", 1, "苏州", 100);
		Map<String, Object> noodles = backend.services.addService(host, "面馆", 1, "苏州", 20);
		login(host);
		ServiceListActivity list = myServices(host);
		row(list, 1).findViewById(R.id.service_list_item_pause_view).performClick();
		await(() -> served(list, 1).getSiFlag() == 1 ? true : null);
		row(list, 0).findViewById(R.id.service_list_item_stop_view).performClick();
		await(() -> served(list, 0).getSiFlag() == 2 ? true : null);
		assertEquals(2, boat.get("Isflag"));
		row(list, 0).findViewById(R.id.service_list_item_reserve_view).performClick();
		await(() -> served(list, 0).getSiFlag() == 0 ? true : null);
		assertEquals(0, boat.get("Isflag"));
		assertEquals(1, noodles.get("Isflag"));
		list.findViewById(R.id.service_list_back_imageview).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void picksAHostsServicesWithCountsForTheTotalPrice() throws Exception {
		User host = backend.addUser("13915000041", "secret", "西湖东道主");
		backend.services.addService(host, "西湖醋鱼", 1, "杭州", 60);
		backend.services.addService(host, "叫花鸡", 1, "杭州", 40);
		backend.services.addService(host, "龙井虾仁", 1, "杭州", 90).put("Isflag", 1);
		backend.services.addService(host, "宽窄巷子", 4, "成都", 80);
		User client = backend.addUser("13915000042", "secret", "游客甲");
		client.memberFlag = 1;
		login(client);
		SwapReservationActivityNew swap = open(SwapReservationActivityNew.class,
				new Intent().putExtra("type", "unknown").putExtra("uid", host.uid));
		TextView city = (TextView) swap.findViewById(R.id.reservation_service_city_textview);
		await(() -> city.getText().toString().equals("杭州") ? true : null);
		swap.findViewById(R.id.reservation_service_eating_imageview).performClick();
		Intent pick = shadowOf(swap).getNextStartedActivity();
		ServiceListActivity list = open(ServiceListActivity.class, pick);
		String rows = texts(list.getWindow().getDecorView());
		assertTrue(rows, rows.contains("叫花鸡") && !rows.contains("龙井虾仁"));
		View first = row(list, 0);
		first.findViewById(R.id.service_list_item_reserve_checkbox).performClick();
		first.findViewById(R.id.service_list_item_add_imageview).performClick();
		row(list, 1).findViewById(R.id.service_list_item_reserve_checkbox).performClick();
		list.findViewById(R.id.service_list_confirm_textview).performClick();
		shadowOf(swap).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("总价：￥160", ((TextView) swap.findViewById(R.id.swap_reservation_total_price_textview)).getText().toString());
		assertEquals(View.VISIBLE, swap.findViewById(R.id.reservation_service_eating_sign_imageview).getVisibility());

		((TextView) swap.findViewById(R.id.reservation_service_starttime_content_textview)).setText("2030-05-01");
		((TextView) swap.findViewById(R.id.reservation_service_endtime_content_textview)).setText("2030-05-03");
		swap.findViewById(R.id.swap_reservation_reserve_textview2).performClick();
		Intent confirm = shadowOf(swap).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(160, confirm.getIntExtra("OriginalPrice", 0));
		assertEquals(String.valueOf(host.uid), confirm.getStringExtra("Host"));
		assertEquals(-1, confirm.getIntExtra("orderId", 0));
	}

	@Test
	public void confirmsAnOrderThatThenShowsInMyTravelsAndTheHostsReceptions() throws Exception {
		User host = backend.addUser("13915000051", "secret", "灵隐向导");
		Map<String, Object> fish = backend.services.addService(host, "西湖醋鱼", 1, "杭州", 60);
		Map<String, Object> temple = backend.services.addService(host, "灵隐寺导览", 4, "杭州", 100);
		User client = backend.addUser("13915000052", "secret", "游客乙");
		client.memberFlag = 1;
		login(client);
		ArrayList<FeatureServeModel> picked = new ArrayList<FeatureServeModel>();
		picked.add(picked(fish, 2));
		picked.add(picked(temple, 1));
		Intent intent = new Intent().putExtra("Host", String.valueOf(host.uid)).putExtra("MemberCount", "3")
				.putExtra("OriginalPrice", 220).putExtra("Discount", "200").putExtra("StartTime", "2030-05-01")
				.putExtra("EndTime", "2030-05-02").putExtra("ClientLeaveWord", "素食").putExtra("featureServes", picked).putExtra("orderId", -1);
		ConfirmOrderActivity screen = open(ConfirmOrderActivity.class, intent);
		ListView rows = (ListView) screen.findViewById(R.id.confirm_order_listview);
		String shown = texts(screen.getWindow().getDecorView()) + texts(rows.getAdapter().getView(0, null, rows)) + texts(rows.getAdapter().getView(1, null, rows));
		for (String text : new String[] { "西湖醋鱼 x 2", "￥60元", "灵隐寺导览 x 1", "￥100元", "2030-05-01", "2030-05-02", "3人", "￥200元", "￥220元" }) {
			assertTrue(shown, shown.contains(text));
		}
		screen.findViewById(R.id.confirm_order_confirm_order_textview).performClick();
		await(() -> screen.isFinishing() ? true : null);
		assertEquals("预定成功", ShadowToast.getTextOfLatestToast());
		TravelOrderModel made = (TravelOrderModel) shadowOf(screen).getResultIntent().getSerializableExtra("travelOrderModel");

		Map<String, Object> order = backend.services.ordersOf(client).get(0);
		assertEquals(made.getId(), order.get("Id"));
		assertEquals(20300501, order.get("StartTime"));
		assertEquals(220, order.get("OriginalPrice"));
		List<?> features = (List<?>) order.get("OrderFeatures");
		assertEquals(2, ((Map<?, ?>) features.get(0)).get("Times"));
		assertEquals(1, ((Map<?, ?>) features.get(1)).get("Times"));
		Map<String, Object> message = backend.services.orderMessages(host).get(0);
		assertEquals(String.valueOf(made.getId()), message.get("from"));
		assertEquals("0", message.get("sources"));

		OrderActivity travels = open(OrderActivity.class, new Intent());
		await(() -> texts(travels.getWindow().getDecorView()).contains("灵隐向导 | ￥200") ? true : null);
		relogin(host);
		OrderActivity receptions = receptions();
		await(() -> texts(receptions.getWindow().getDecorView()).contains("游客乙") ? true : null);
	}

	@Test
	public void listsMyTravelsAndReceptionsAndDeletesOnlyAnUntreatedOrder() throws Exception {
		User me = backend.addUser("13915000061", "secret", "小李");
		User host = backend.addUser("13915000062", "secret", "老王");
		User guest = backend.addUser("13915000063", "secret", "小张");
		Map<String, Object> hike = backend.services.addService(host, "徒步", 4, "成都", 80);
		Map<String, Object> hotpot = backend.services.addService(me, "火锅", 1, "成都", 90);
		Map<String, Object> untreated = backend.services.addOrder(me, 80, hike, 1);
		backend.services.addOrder(me, 160, hike, 2).put("OrderStatus", Collections.singletonMap("Name", "confirmed"));
		backend.services.addOrder(guest, 90, hotpot, 1).put("OrderStatus", Collections.singletonMap("Name", "rejected"));
		login(me);
		OrderActivity orders = open(OrderActivity.class, new Intent());
		ListView list = (ListView) orders.findViewById(R.id.order_listview);
		await(() -> list.getAdapter().getCount() == 2 ? true : null);
		String shown = texts(orders.getWindow().getDecorView());
		assertTrue(shown, shown.contains("老王 | ￥160") && shown.contains("未付款") && shown.contains("￥80") && shown.contains("达人未处理"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.order_listview_item_right_container_rel).performClick();
		assertEquals("该订单不能删除", ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(1, null, list).findViewById(R.id.order_listview_item_right_container_rel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
		await(() -> list.getAdapter().getCount() == 1 ? true : null);
		assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(true, untreated.get("IsClientDel"));

		orders.findViewById(R.id.order_reception_order_radiobutton).performClick();
		await(() -> texts(orders.getWindow().getDecorView()).contains("小张") ? true : null);
		assertTrue(texts(orders.getWindow().getDecorView()).contains("达人已拒绝"));
	}

	@Test
	public void theHostConfirmsOneOrderAndRejectsAnother() throws Exception {
		User host = backend.addUser("13915000071", "secret", "阿峰");
		User client = backend.addUser("13915000072", "secret", "阿美");
		Map<String, Object> rafting = backend.services.addService(host, "漂流", 4, "三亚", 150);
		Map<String, Object> first = backend.services.addOrder(client, 150, rafting, 1);
		Map<String, Object> second = backend.services.addOrder(client, 300, rafting, 2);
		login(host);
		OrderActivity receptions = receptions();
		ListView list = (ListView) receptions.findViewById(R.id.order_listview);
		await(() -> list.getAdapter().getCount() == 2 ? true : null);

		list.performItemClick(null, 1, 1);
		OrderDetailsActivity details = open(OrderDetailsActivity.class, shadowOf(receptions).getNextStartedActivity());
		TextView state = (TextView) details.findViewById(R.id.order_details_state_textview);
		await(() -> state.getText().toString().equals("达人未处理") ? true : null);
		assertEquals("拒绝", ((TextView) details.findViewById(R.id.order_details_left_textview)).getText().toString());
		details.findViewById(R.id.order_details_right_textview).performClick();
		await(() -> state.getText().toString().equals("客人未付款") ? true : null);
		assertEquals("confirmed", ((Map<?, ?>) first.get("OrderStatus")).get("Name"));

		list.performItemClick(null, 0, 0);
		OrderDetailsActivity other = open(OrderDetailsActivity.class, shadowOf(receptions).getNextStartedActivity());
		TextView otherState = (TextView) other.findViewById(R.id.order_details_state_textview);
		await(() -> otherState.getText().toString().equals("达人未处理") ? true : null);
		other.findViewById(R.id.order_details_left_textview).performClick();
		View refuse = popup().getContentView();
		((EditText) refuse.findViewById(R.id.refuse_alert_dialog_content_edittext)).setText("时间冲突");
		refuse.findViewById(R.id.refuse_alert_dialog_positive_textview).performClick();
		await(() -> otherState.getText().toString().equals("达人已拒绝") ? true : null);
		assertTrue(texts(other.getWindow().getDecorView()).contains("时间冲突"));
		assertEquals("rejected", ((Map<?, ?>) second.get("OrderStatus")).get("Name"));
		assertEquals("时间冲突", second.get("RejectReason"));
	}

	@Test
	public void theClientModifiesAnOrderWithItsServicesPrefilled() throws Exception {
		User host = backend.addUser("13915000081", "secret", "阿杰");
		Map<String, Object> dimSum = backend.services.addService(host, "早茶", 1, "广州", 50);
		Map<String, Object> supper = backend.services.addService(host, "夜宵", 1, "广州", 30);
		User client = backend.addUser("13915000082", "secret", "阿丽");
		client.memberFlag = 1;
		Map<String, Object> order = backend.services.addOrder(client, 130, dimSum, 2, supper, 1);
		login(client);
		OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent().putExtra("type", "normal").putExtra("orderId", (Integer) order.get("Id")));
		TextView modify = (TextView) details.findViewById(R.id.order_details_right_textview);
		await(() -> modify.getText().toString().equals("修改订单") ? true : null);
		modify.performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		SwapReservationActivityNew swap = open(SwapReservationActivityNew.class, edit);
		await(() -> texts(swap.getWindow().getDecorView()).contains("阿杰") ? true : null);
		assertEquals(View.VISIBLE, swap.findViewById(R.id.reservation_service_eating_sign_imageview).getVisibility());
		swap.findViewById(R.id.reservation_service_eating_imageview).performClick();
		Intent pick = shadowOf(swap).getNextStartedActivity();
		ServiceListActivity list = open(ServiceListActivity.class, pick);
		assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.service_list_item_number_textview)).getText().toString());
		View second = row(list, 1);
		assertEquals("1", ((TextView) second.findViewById(R.id.service_list_item_number_textview)).getText().toString());
		second.findViewById(R.id.service_list_item_add_imageview).performClick();
		list.findViewById(R.id.service_list_confirm_textview).performClick();
		shadowOf(swap).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("总价：￥160", ((TextView) swap.findViewById(R.id.swap_reservation_total_price_textview)).getText().toString());

		swap.findViewById(R.id.swap_reservation_reserve_textview2).performClick();
		Intent confirmIntent = shadowOf(swap).getNextStartedActivity();
		ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, confirmIntent);
		confirm.findViewById(R.id.confirm_order_confirm_order_textview).performClick();
		await(() -> confirm.isFinishing() ? true : null);
		assertEquals("订单修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(160, order.get("OriginalPrice"));
		assertEquals(2, ((Map<?, ?>) ((List<?>) order.get("OrderFeatures")).get(1)).get("Times"));
		shadowOf(swap).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		assertTrue(swap.isFinishing());
		shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(swap).getResultIntent());
		TextView price = (TextView) details.findViewById(R.id.order_details_price_textview);
		await(() -> price.getText().toString().equals("协议价：￥160 总价：￥160") ? true : null);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** The reception orders of a host with no travels, once the travels tab (opened first) is found empty. */
	private static OrderActivity receptions() throws Exception {
		ShadowToast.reset();
		OrderActivity orders = open(OrderActivity.class, new Intent());
		await(() -> ShadowToast.getTextOfLatestToast());
		orders.findViewById(R.id.order_reception_order_radiobutton).performClick();
		return orders;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void relogin(User user) throws Exception {
		((MainApplication) RuntimeEnvironment.getApplication()).setCookie(null);
		login(user);
	}

	/** My services of the first category with any, from the personal tab's publish-service screen. */
	private static ServiceListActivity myServices(User host) throws Exception {
		PublishServiceActivity publish = open(PublishServiceActivity.class, new Intent());
		await(() -> publish.findViewById(R.id.publish_service_eating_textview).getVisibility() == View.INVISIBLE ? true : null);
		publish.findViewById(R.id.publish_service_eating_imageview).performClick();
		return open(ServiceListActivity.class, shadowOf(publish).getNextStartedActivity());
	}

	private static View row(ServiceListActivity screen, int position) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.service_list_listview)).getRefreshableView();
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static FeatureServeModel served(ServiceListActivity screen, int position) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.service_list_listview)).getRefreshableView();
		return (FeatureServeModel) list.getAdapter().getItem(position + list.getHeaderViewsCount());
	}

	private static void assertTiles(PublishServiceActivity publish, int eating, int living, int behaviour, int travel) {
		assertEquals(eating, publish.findViewById(R.id.publish_service_eating_textview).getVisibility());
		assertEquals(living, publish.findViewById(R.id.publish_service_living_textview).getVisibility());
		assertEquals(behaviour, publish.findViewById(R.id.publish_service_behaviour_textview).getVisibility());
		assertEquals(travel, publish.findViewById(R.id.publish_service_travel_textview).getVisibility());
	}

	private static void pick(PopupWindow cities, String name) {
		AdapterView<?> list = find(cities.getContentView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			if (((CityModel) list.getItemAtPosition(i)).getCityName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** The device's media scanner, asked about the camera's output file as the camera is started: it answers the file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The camera's part: a picture written where the screen asked, then back to the screen. */
	private static void takePhoto(ActivityController<CreateServiceActivity> controller, int count) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		CreateServiceActivity screen = controller.get();
		((GridView) screen.findViewById(R.id.create_service_photos_gridview)).performItemClick(null, BitmapUtil.max, 0);
		popup().getContentView().findViewById(R.id.choose_picture_pop_take_photo_btn).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		controller.pause().stop();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		controller.restart().resume();
		await(() -> BitmapUtil.max == count ? true : null);
	}

	private static FeatureServeModel picked(Map<String, Object> service, int times) {
		FeatureServeModel model = new ObjectMapper().convertValue(service, FeatureServeModel.class);
		model.setReserve(true);
		model.setFrequency(times);
		return model;
	}
}
