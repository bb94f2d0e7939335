/*
 * Checks the messaging screens under Robolectric against the shared BackendServer: the message tab
 * with unread counts, the comment and order feeds, chat history paging, sending, live receiving
 * through the push service, the background notification and emoji input. Messages from the other
 * user are posted straight to the backend over HTTP with that user's own session, so the app sees
 * them as coming from another phone. Each test logs in, opens screens through open, and waits with
 * await until lists reach an expected count before reading row texts. Every activity and service a
 * test opens is recorded in controllers and torn down after the test, which also resets the
 * foreground flag on MainApplication.
 */
package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.settle;
import static com.briveno.android.JobTestSupport.texts;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.android.service.ICometService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.backend.BackendServer;
import com.briveno.backend.BackendServer.User;

/** The message jobs: message tab, feeds, chat history, sending, live receiving, the push notification, emoji. */
@RunWith(JobTestRunner.class)
public class MessageJobsTest {
	private static BackendServer backend;
	/**
	 * Holds the ActivityControllers and ServiceControllers a test opened, so closeScreens can stop
	 * them; open and startPush are the only places that add.
	 */
	private final List<Object> controllers = new ArrayList<Object>();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	@Test
	public void messageTabListsContactsWithUnreadCountsAndOpensTheChat() throws Exception {
		User me = backend.addUser("13916000001", "secret1", "阿明"), friend = backend.addUser("13916000002", "secret1", "小红");
		send(friend, me, "在吗");
		send(friend, me, "周末去丽江吗");
		login(me);
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.message).performClick();
		ListView list = await(() -> (ListView) main.findViewById(R.id.message_listview));
		// Row 0 of the four is the comments entry and row 3 is the contact, which shows the
		// friend's nick and an unread count of 2.
		List<String> rows = await(() -> list.getAdapter().getCount() == 4 ? rows(list) : null);
		assertEquals(" | 小红 | 2", rows.get(3));
		assertTrue(rows.get(0), rows.get(0).contains("评论消息"));
		assertEquals("2", await(() -> badge(main, "2")));

		// Tapping the contact opens ChatActivity with the friend's uid as a String extra, and that
		// chat's title names the friend.
		list.performItemClick(null, 3, 3);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(friend.uid), chat.getStringExtra("uid"));
		assertEquals("与小红聊天", ((TextView) open(ChatActivity.class, chat).findViewById(R.id.chat_title_textview)).getText().toString());
	}

	@Test
	public void feedsListOthersCommentsAndOrdersPagedByTheLastIdAndOpenWhatTheyName() throws Exception {
		User me = backend.addUser("13916000011", "secret1", "阿明"), other = backend.addUser("13916000012", "secret1", "小红");
		for (int i = 1; i <= 12; i++) {
			// The from value becomes the id the row opens, so comment i points at travel 700 + i.
			backend.feed("comments", me, row(700 + i, other.nick + "评论了你的游记：美" + i, null));
		}
		backend.feed("orders", me, row(501, other.nick + "预订了你的服务", "0"));
		backend.feed("orders", me, row(502, other.nick + "申请与你自由换", "1"));
		login(me);
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.message).performClick();
		ListView tab = await(() -> (ListView) main.findViewById(R.id.message_listview));
		// Row 0 of the message tab opens the comment feed with apiName comments.
		await(() -> tab.getAdapter().getCount() >= 3 ? tab : null).performItemClick(null, 0, 0);
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals("comments", comments.getStringExtra("apiName"));

		OrderMessageActivity feed = open(OrderMessageActivity.class, comments);
		ListView list = pullList(feed, R.id.order_message_listview);
		// 11 rows are the header plus a first page of 10, newest first, so row 1 is comment 12.
		await(() -> list.getAdapter().getCount() == 11 ? true : null);
		assertTrue(rows(list).get(1), rows(list).get(1).contains("小红评论了你的游记：美12"));
		// Scrolling to the last row and dragging up by 400 pixels loads the next page, taken after
		// the last id shown.
		list.setSelection(10);
		ShadowLooper.idleMainLooper();
		pull(feed.findViewById(R.id.order_message_listview), -400);
		// 13 rows are the header plus all 12 comments; the last, row 12, is comment 1, which opens
		// travel 701.
		List<String> all = await(() -> list.getAdapter().getCount() == 13 ? rows(list) : null);
		assertTrue(all.get(12), all.get(12).contains("美1 |"));
		list.performItemClick(null, 12, 12);
		Intent travel = shadowOf(feed).getNextStartedActivity();
		assertEquals(TravelsDetailActivity.class.getName(), travel.getComponent().getClassName());
		assertEquals(701, travel.getIntExtra("travelId", 0));

		OrderMessageActivity orders = open(OrderMessageActivity.class, new Intent().putExtra("apiName", "orders"));
		ListView orderList = pullList(orders, R.id.order_message_listview);
		// The order feed also lists newest first: row 1 is order 502 with sources "1", row 2 is
		// order 501 with sources "0".
		await(() -> orderList.getAdapter().getCount() == 3 ? true : null);
		orderList.performItemClick(null, 1, 1);
		Intent swap = shadowOf(orders).getNextStartedActivity();
		// Sources "1" opens the free-exchange order details, while sources "0" opens the ordinary
		// order details.
		assertEquals(FreeExchangeOrderDetailsActivity.class.getName(), swap.getComponent().getClassName());
		assertEquals(502, swap.getIntExtra("orderId", 0));
		orderList.performItemClick(null, 2, 2);
		assertEquals(OrderDetailsActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatHistoryShowsTheNewestPageOldestFirstAndOlderOnPullDownKeepingWhatWasSent() throws Exception {
		User me = backend.addUser("13916000021", "secret1", "阿明"), friend = backend.addUser("13916000022", "secret1", "小红");
		// Odd messages go from the friend to me and even ones from me to the friend, so both sides
		// appear in the history.
		for (int i = 1; i <= 12; i++) {
			send(i % 2 == 0 ? me : friend, i % 2 == 0 ? friend : me, "消息" + i);
		}
		login(me);
		ChatActivity chat = open(ChatActivity.class, chatWith(friend));
		ListView list = pullList(chat, R.id.chat_message_pull_refresh_listview);
		// The newest page is 10 messages, 3 to 12, shown oldest first after the header, hence 11
		// rows.
		List<String> rows = await(() -> list.getAdapter().getCount() == 11 ? rows(list) : null);
		assertTrue(rows.get(1), rows.get(1).endsWith("消息3"));
		assertTrue(rows.get(10), rows.get(10).endsWith("消息12"));
		((EditText) chat.findViewById(R.id.chat_content_edittext)).setText("消息13");
		chat.findViewById(R.id.chat_send_textview).performClick();
		// The sent message appears at once, making 12 rows.
		await(() -> list.getAdapter().getCount() == 12 ? 1 : null);
		// Dragging down by 400 pixels loads the two older messages above the rest, and the sent
		// one stays last, giving 14 rows.
		pull(chat.findViewById(R.id.chat_message_pull_refresh_listview), 400);
		rows = await(() -> list.getAdapter().getCount() == 14 ? rows(list) : null);
		assertTrue(rows.get(1), rows.get(1).endsWith("消息1"));
		assertTrue(rows.get(2), rows.get(2).endsWith("消息2"));
		assertTrue(rows.get(13), rows.get(13).endsWith("消息13"));
	}

	@Test
	public void sendingShowsTheMessageAtOnceAndTheOtherUserHasItButNotAnEmptyOne() throws Exception {
		User me = backend.addUser("13916000031", "secret1", "阿明"), friend = backend.addUser("13916000032", "secret1", "小红");
		MainApplication application = login(me);
		ChatActivity chat = open(ChatActivity.class, chatWith(friend));
		ListView list = pullList(chat, R.id.chat_message_pull_refresh_listview);
		chat.findViewById(R.id.chat_send_textview).performClick();
		// An empty box shows a toast and sends nothing.
		assertEquals("发送不能为空", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) chat.findViewById(R.id.chat_content_edittext);
		box.setText("明天见");
		chat.findViewById(R.id.chat_send_textview).performClick();
		// 2 rows are the header and the sent message, shown without waiting for a reload; the box
		// is then cleared.
		assertTrue(await(() -> list.getAdapter().getCount() == 2 ? rows(list).get(1) : null).endsWith("明天见"));
		assertEquals("", box.getText().toString());

		// login waits until the cookie is non-empty, so clearing it first makes that wait last
		// until the friend's own session arrives.
		application.setCookie("");
		login(friend);
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.message).performClick();
		ListView tab = await(() -> (ListView) main.findViewById(R.id.message_listview));
		assertEquals(" | 阿明 | 1", await(() -> tab.getAdapter().getCount() == 4 ? rows(tab).get(3) : null));
		tab.performItemClick(null, 3, 3);
		ChatActivity theirs = open(ChatActivity.class, shadowOf(main).getNextStartedActivity());
		ListView history = pullList(theirs, R.id.chat_message_pull_refresh_listview);
		assertTrue(await(() -> history.getAdapter().getCount() == 2 ? rows(history).get(1) : null).endsWith("明天见"));
	}

	@Test
	public void aMessageArrivesLiveInTheOpenChat() throws Exception {
		User me = backend.addUser("13916000041", "secret1", "阿明"), friend = backend.addUser("13916000042", "secret1", "小红");
		login(me);
		ChatActivity chat = open(ChatActivity.class, chatWith(friend));
		ListView list = pullList(chat, R.id.chat_message_pull_refresh_listview);
		// The push service must be running before the friend sends, so the message reaches the
		// open chat live.
		startPush(me);
		send(friend, me, "我到了");
		assertTrue(await(() -> list.getAdapter().getCount() == 2 ? rows(list).get(1) : null).endsWith("我到了"));
	}

	@Test
	public void aMessagePushedWhileAwayGivesANotificationAndRaisesTheBadge() throws Exception {
		User me = backend.addUser("13916000051", "secret1", "阿明"), friend = backend.addUser("13916000052", "secret1", "小红");
		login(me);
		MainActivity main = open(MainActivity.class, new Intent());
		// settle waits until the main screen's loading dialogs are gone, so its first calls do not
		// race the push.
		settle();
		startPush(me);
		// The close-system-dialogs broadcast with reason homekey acts as the home key;
		// closeScreens sets mForegroundOperation back to true afterwards.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		send(friend, me, "晚上吃什么");
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push is expected to post a notification with id 0 reading "sender : text" and to
		// raise the badge to 1.
		Notification notification = await(() -> shadowOf(manager).getNotification(0));
		assertEquals("小红 : 晚上吃什么", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("1", await(() -> badge(main, "1")));
	}

	@Test
	public void anEmojiPickedFromThePanelGoesIntoTheTextAndIsSent() throws Exception {
		User me = backend.addUser("13916000061", "secret1", "阿明"), friend = backend.addUser("13916000062", "secret1", "小红");
		login(me);
		ChatActivity chat = open(ChatActivity.class, chatWith(friend));
		ListView list = pullList(chat, R.id.chat_message_pull_refresh_listview);
		chat.findViewById(R.id.chat_content_expression_imageview).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_pager_container_lin).getVisibility());
		EditText box = (EditText) chat.findViewById(R.id.chat_content_edittext);
		box.setText("好");
		// The cursor sits after 好, so the emoji must be inserted there.
		box.setSelection(1);
		// Tapping the first cell of the emoji grid inserts its emoji, a surrogate pair, and that
		// text is then sent as typed.
		JobTestSupport.find(chat.findViewById(R.id.chat_viewpager), GridView.class).performItemClick(null, 0, 0);
		assertEquals("好\uD83D\uDE00", box.getText().toString());
		chat.findViewById(R.id.chat_send_textview).performClick();
		assertTrue(await(() -> list.getAdapter().getCount() == 2 ? rows(list).get(1) : null).endsWith("好\uD83D\uDE00"));
	}

	@After
	public void closeScreens() {
		for (Object controller : controllers) {
			// Activities go through pause, stop and destroy in that order; services are only
			// destroyed.
			if (controller instanceof ActivityController) {
				((ActivityController<?>) controller).pause().stop().destroy();
			} else {
				((ServiceController<?>) controller).destroy();
			}
		}
		controllers.clear();
		// Resets the foreground flag on MainApplication to true after every test.
		MainApplication.mForegroundOperation = true;
	}

	/** The chat as the message tab opens it: the friend's uid, avatar and URL-encoded nick. */
	private static Intent chatWith(User friend) throws Exception {
		// The nick is URL-encoded, as the message tab passes it.
		return new Intent().putExtra("uid", String.valueOf(friend.uid)).putExtra("avatar", friend.avatar)
				.putExtra("nickName", URLEncoder.encode(friend.nick, "UTF-8"));
	}

	/** Runs the IM push service as MainApplication starts it for the user (its long poll runs in the background). */
	private void startPush(User user) {
		// The push service is started with uname tripapp_ followed by the uid; startCommand passes
		// flags 0 and start id 1.
		Intent intent = new Intent().putExtra("uname", "tripapp_" + user.uid);
		controllers.add(Robolectric.buildService(ICometService.class, intent).create().startCommand(0, 1));
	}

	private static ListView pullList(android.app.Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Builds a feed row: from is the id the row opens, text is URL-encoded, time is in seconds,
	 * and sources is null for comments or "0" or "1" for orders.
	 */
	private static Map<String, Object> row(int from, String text, String sources) throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("from", from);
		row.put("text", URLEncoder.encode(text, "UTF-8"));
		row.put("time", System.currentTimeMillis() / 1000);
		row.put("sources", sources);
		return row;
	}

	/** Opens the screen, as its caller would, with the intent it sends. */
	private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		// setup creates, starts and resumes the activity, as a real launch does, and the
		// controller is kept for teardown.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** The badge's text once it reads the expected one. */
	private static String badge(MainActivity main, String expected) {
		TextView badge = (TextView) main.findViewById(R.id.unread_messages_count_textview);
		// Gives null until the badge is visible with the expected text, so await keeps polling
		// until then.
		return badge.getVisibility() == View.VISIBLE && expected.equals(badge.getText().toString()) ? expected : null;
	}

	/** The texts of each row of the list, as the user sees them. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Each row is built afresh from the adapter with no recycled view, header included, and
		// its texts are joined by texts.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** A finger drags the view by dy pixels (down is positive) and lets go. */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at the view's centre and moves in ten equal steps; for dy = -400 each
		// step is 40 pixels up.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The other user sends from their own phone: a login and /api/im/send with that session. */
	private static void send(User from, User to, String text) throws Exception {
		// The session of the sender comes back in the Cookie header of the login response and is
		// sent with the message.
		String cookie = post("/api/auth/login", "username=" + from.phone + "&password=" + from.password, null).getHeaderField("Cookie");
		// The send must answer 200; the text is URL-encoded because the body is a form.
		assertEquals(200, post("/api/im/send", "uid2=" + to.uid + "&text=" + URLEncoder.encode(text, "UTF-8"), cookie).getResponseCode());
	}

	private static HttpURLConnection post(String path, String form, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
		connection.setDoOutput(true);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// The form is written as UTF-8 bytes, which the URL-encoded Chinese text in it needs.
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the response code makes the request finish here, so callers can read headers and
		// the status at once.
		connection.getResponseCode();
		return connection;
	}
}
