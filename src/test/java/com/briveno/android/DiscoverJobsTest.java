/*
 * Drives the discovery screens under Robolectric against the shared BackendServer and checks what
 * each screen lists and which activity and extras a tap starts. A class-level seed adds eleven
 * travellers whose nicknames share the prefix 拉萨客, plus two based in 拉萨. Tests add further users
 * with their own phone numbers. Each test builds an activity, waits through await (which idles the
 * main looper until a condition gives a non-null value) for the backend's answers, then acts by
 * clicks, text changes or synthetic touch gestures. Tests that need a session call login first;
 * the others run as a visitor.
 */
package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.find;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.pullDown;
import static com.briveno.android.JobTestSupport.settle;
import static com.briveno.android.JobTestSupport.texts;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.FollowerModel;
import com.briveno.android.model.FreeRecommendModel;
import com.briveno.backend.BackendServer;
import com.briveno.backend.BackendServer.User;

/** The discovery jobs: the search box, banners, recommended travellers, search results, a traveller's profile and following. */
@RunWith(JobTestRunner.class)
public class DiscoverJobsTest {
	private static BackendServer backend;

	@BeforeClass
	public static void seedTravellers() throws Exception {
		backend = JobTestSupport.backend();
		// The seed is added only while the first seeded phone is unknown, so running the class
		// again against the same backend does not register the travellers twice.
		if (backend.userByPhone("13913000101") == null) {
			// Eleven matches for 拉萨客 make a nickname search return one page of 10 and then a page
			// of 1, which oneGroupPagesToItsEnd counts on.
			for (int i = 1; i <= 11; i++) {
				// %02d pads i, so i = 1 gives phone 13913000101 and i = 11 gives 13913000111; the
				// last argument is 1 for odd i and 0 for even i.
				backend.addTraveller(String.format("139130001%02d", i), "拉萨客" + i, "北京", "", "拉萨", i % 2);
			}
			// 阿布 and 卓玛 have 拉萨 in the third argument, which the location search and the 拉萨 search
			// results are expected to find.
			backend.addTraveller("13913000201", "阿布", "拉萨", "拉萨", "上海", 1);
			backend.addTraveller("13913000202", "卓玛", "拉萨", "拉萨 成都", "", 0);
		}
	}

	@Test
	public void searchBoxesListCitiesAndOfferTheNicknameSearch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row holds a tab button, that tab's search box and the city list the box fills, so
		// one loop checks both boxes.
		int[][] boxes = { { R.id.homepage, R.id.homepage_input_search_edittext, R.id.homepage_serach_city_listview },
				{ R.id.service, R.id.local_service_input_search_edittext, R.id.local_service_serach_city_listview } };
		for (int[] box : boxes) {
			main.findViewById(box[0]).performClick();
			// as a user takes a moment before typing: the tab's opening clears the box and hides its list 200 ms later
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			EditText search = (EditText) main.findViewById(box[1]);
			final ListView cities = (ListView) main.findViewById(box[2]);
			search.setText("京");
			// await keeps polling while the lambda gives null; "京" must match exactly two cities,
			// 北京 at position 0 and 南京 at position 1.
			await(() -> cities.getVisibility() == View.VISIBLE && cities.getCount() == 2 ? true : null);
			assertEquals("北京", ((Map<?, ?>) cities.getItemAtPosition(0)).get("cityName"));
			// Tapping position 1 must start SearchResultsActivity for 南京, the second match.
			cities.performItemClick(null, 1, 1);
			Intent results = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
			assertEquals("南京", results.getStringExtra("cityName"));

			// the pick clears the box and hides the list 200 ms later, before the user types again
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			// 拉萨客 matches no city, so the list is expected to show a single row whose cityName is
			// the nickname-search hint.
			search.setText("拉萨客");
			String hint = main.getString(R.string.try_the_nickname_search);
			await(() -> cities.getVisibility() == View.VISIBLE && cities.getCount() == 1
					&& hint.equals(((Map<?, ?>) cities.getItemAtPosition(0)).get("cityName")) ? true : null);
			// Tapping the hint row starts a nickname search for the typed text, not a city search.
			cities.performItemClick(null, 0, 0);
			assertNicknameSearch(shadowOf(main).getNextStartedActivity(), "拉萨客");
			// An empty box must empty the list at once; the count is asserted without waiting.
			search.setText("");
			assertEquals(0, cities.getCount());
		}
		EditText search = (EditText) main.findViewById(R.id.local_service_input_search_edittext);
		search.setText("卓玛");
		// The keyboard's search action on the service box starts the nickname search directly,
		// without a tap on the list.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNicknameSearch(shadowOf(main).getNextStartedActivity(), "卓玛");
	}

	/**
	 * Checks that the intent targets RecommendReceiverActivity with searchType nickName and the
	 * typed text as content.
	 */
	private static void assertNicknameSearch(Intent intent, String text) {
		assertEquals(RecommendReceiverActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("nickName", intent.getStringExtra("searchType"));
		assertEquals(text, intent.getStringExtra("content"));
	}

	@Test
	public void bannersOpenTheirLinkWithMyInviteCode() throws Exception {
		User traveller = backend.userByPhone("13913000101");
		// Two life-photo URLs of a seeded traveller serve as banner images, so the banner pages
		// have images the backend can serve.
		backend.addBanner((String) traveller.lifePhotos.get(0).get("Photo"), "http://www.service-host.example/invite1.html");
		backend.addBanner((String) traveller.lifePhotos.get(1).get("Photo"), "http://www.service-host.example/summer.html");
		User me = backend.addUser("13913000001", "secret1", "旅人甲");
		login(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = find(main.findViewById(R.id.homepage_auto_indicate_view), ViewPager.class);
		// The pager's adapter arrives only after the banner call is answered, so the test waits
		// until it exists and has at least two pages.
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2 ? true : null);
		// Moving to the last page and idling lays the pager out around that page before its
		// children are clicked one by one.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		List<String> opened = new ArrayList<String>();
		// Each child's click must start WebViewActivity; the URLs are collected and checked as a
		// set, so page order does not matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			opened.add(web.getStringExtra("url"));
		}
		// Only the first banner's link is expected to carry ?invite= followed by the logged-in
		// user's uid; the second must open unchanged.
		assertTrue(opened.toString(), opened.containsAll(Arrays.asList("http://www.service-host.example/invite1.html?invite=" + me.uid,
				"http://www.service-host.example/summer.html")));
	}

	@Test
	public void recommendedTravellersPageToTheEndAndOpenAProfile() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.service).performClick();
		ShadowLooper.idleMainLooper();
		PullToRefreshListView cards = (PullToRefreshListView) main.findViewById(R.id.local_service_travel_daren_listview);
		ListView list = cards.getRefreshableView();
		// The first page holds 10 cards, not counting the pull-to-refresh header.
		await(() -> items(list) == 10 ? true : null);
		String noMore = main.getString(R.string.no_more_data);
		// Each pull-up waits until rows grow or the no-more-data toast shows, and the loop ends on
		// the toast, so it makes as many rounds as there are pages.
		while (!noMore.equals(ShadowToast.getTextOfLatestToast())) {
			int before = list.getCount();
			pullUp(cards);
			await(() -> list.getCount() > before || noMore.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		}
		// The recommendations cover every user the backend holds, including users added by other
		// tests, so the total is read from the backend, not hard-coded.
		assertEquals(backend.users().size(), items(list));

		// The newest uid is taken as 10000 plus the user count; with 13 users that is uid 10013.
		User newest = backend.userById(String.valueOf(10000 + backend.users().size()));
		// Row 0 is the header, so row 1 is the first card, which must be the newest user.
		View card = list.getAdapter().getView(1, null, list);
		assertTrue(texts(card).contains(newest.nick));
		card.findViewById(R.id.recommended_daren_item_imageview).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(SwapReservationActivityNew.class.getName(), profile.getComponent().getClassName());
		// Cards open the profile with type unknown and the card's uid.
		assertEquals("unknown", profile.getStringExtra("type"));
		assertEquals(newest.uid, profile.getIntExtra("uid", 0));
	}

	@Test
	public void searchResultsShowTheFourGroupsOfACity() throws Exception {
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
				new Intent().putExtra("cityName", "拉萨")).setup().get();
		ListView list = list(results, R.id.search_results_listview);
		await(() -> items(list) > 0 ? true : null);
		List<String> titles = new ArrayList<String>(), more = new ArrayList<String>();
		// Starting at 1 skips the header; rows with id -1 are group titles and rows with id -2 are
		// "more" rows whose introduction holds a search type.
		for (int i = 1; i < list.getCount(); i++) {
			FreeRecommendModel row = (FreeRecommendModel) list.getItemAtPosition(i);
			if (row.getId() == -1) {
				titles.add(texts(list.getAdapter().getView(i, null, list)));
			} else if (row.getId() == -2) {
				more.add(row.getIntroduction());
			}
		}
		// texts puts " | " before each visible text, hence the prefixes; the four groups must come
		// in this order.
		assertEquals(Arrays.asList(" | 推荐接待拉萨人", " | 换游旅伴拉萨人", " | 当地旅伴拉萨人", " | 昵称包含拉萨的旅伴"), titles);
		assertTrue(more.toString(), more.containsAll(Arrays.asList("destination", "nickName")));
		List<String> names = nicknames(list);
		assertTrue(names.toString(), names.containsAll(Arrays.asList("拉萨客1", "拉萨客2", "阿布", "卓玛")));

		// The last row is expected to be the nickname group's "more" row, which searches nicknames
		// for the city name.
		list.performItemClick(null, list.getCount() - 1, 0);
		Intent all = shadowOf(results).getNextStartedActivity();
		assertEquals(RecommendReceiverActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("nickName", all.getStringExtra("searchType"));
		assertEquals("拉萨", all.getStringExtra("content"));
		// Row 2 is the first traveller under the first title; its member flag picks the profile
		// type, 1 giving free_exchange and any other value local_service.
		list.performItemClick(null, 2, 0);
		Intent profile = shadowOf(results).getNextStartedActivity();
		FreeRecommendModel traveller = (FreeRecommendModel) list.getItemAtPosition(2);
		assertEquals(traveller.getMemberflag() == 1 ? "free_exchange" : "local_service", profile.getStringExtra("type"));
		assertEquals(traveller.getId(), profile.getIntExtra("uid", 0));
	}

	@Test
	public void searchResultsEmptyOnRefreshOnceNoTravellerMatches() throws Exception {
		User local = backend.addTraveller("13913000401", "次旦", "北京", "", "", 0);
		// The city map is replaced by a copy before the edit, so only this user moves to 林芝.
		local.city = new HashMap<String, Object>(local.city);
		local.city.put("CityName", "林芝");
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
				new Intent().putExtra("cityName", "林芝")).setup().get();
		ListView list = list(results, R.id.search_results_listview);
		// At first 次旦 is the only traveller found for 林芝.
		await(() -> nicknames(list).equals(Arrays.asList("次旦")) ? true : null);
		// With the city set back, nothing matches 林芝, so a refresh must leave the list empty
		// rather than keep the earlier row.
		local.city = backend.city("北京");
		pullDown(results.findViewById(R.id.search_results_listview));
		await(() -> items(list) == 0 ? true : null);
	}

	@Test
	public void oneGroupPagesToItsEnd() throws Exception {
		RecommendReceiverActivity nick = Robolectric.buildActivity(RecommendReceiverActivity.class,
				new Intent().putExtra("searchType", "nickName").putExtra("content", "拉萨客")).setup().get();
		PullToRefreshListView rows = (PullToRefreshListView) nick.findViewById(R.id.recommend_receiver_listview);
		ListView list = rows.getRefreshableView();
		// The 11 seeded 拉萨客 travellers give a first page of 10.
		await(() -> items(list) == 10 ? true : null);
		assertEquals("昵称包含拉萨客的旅伴", text(nick, R.id.recommend_receiver_title_textview));
		pullUp(rows);
		await(() -> items(list) == 11 ? true : null);
		// After the second page the count label reads 11.
		assertEquals("找到11位接待达人", text(nick, R.id.recommend_receiver_count_textview));
		pullUp(rows);
		// A third pull-up finds nothing more; the toast is checked right away, without await.
		assertEquals(nick.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

		RecommendReceiverActivity local = Robolectric.buildActivity(RecommendReceiverActivity.class,
				new Intent().putExtra("searchType", "location").putExtra("content", "拉萨")).setup().get();
		ListView locals = list(local, R.id.recommend_receiver_listview);
		await(() -> items(locals) >= 2 ? true : null);
		assertTrue(nicknames(locals).containsAll(Arrays.asList("阿布", "卓玛")));
		// The count label must agree with the number of rows actually listed.
		assertEquals("找到" + items(locals) + "位当地旅伴", text(local, R.id.recommend_receiver_count_textview));
	}

	@Test
	public void profileShowsLifePhotosAndFollowingFlipsTheIconAndMyCount() throws Exception {
		User host = backend.userByPhone("13913000201");
		User me = backend.addUser("13913000002", "secret2", "旅人乙");
		login(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the main screen has stored the logged-in user's profile locally before the
		// follow count is read as a baseline.
		await(() -> FileHelper.readDataFromLocal(main, FileHelper.PROFILE));
		int count = MainApplication.updateConcernCount;

		SwapReservationActivityNew profile = Robolectric.buildActivity(SwapReservationActivityNew.class,
				new Intent().putExtra("type", "unknown").putExtra("uid", host.uid)).setup().get();
		await(() -> "阿布".equals(text(profile, R.id.swap_reservation_nickname_textview)) ? true : null);
		// 阿布 is expected to have two life photos, one pager page each.
		assertEquals(2, find(profile.findViewById(R.id.swap_reservation_autoimageindicatorview), ViewPager.class).getAdapter().getCount());
		assertEquals("拉萨", text(profile, R.id.swap_reservation_destination_textview)); // the host's departure city
		profile.findViewById(R.id.swap_reservation_avatar_imageview).performClick();
		Intent avatar = shadowOf(profile).getNextStartedActivity();
		assertEquals(SeeAvatarActivity.class.getName(), avatar.getComponent().getClassName());
		assertEquals(host.avatar, avatar.getStringExtra("avatar"));

		View concern = profile.findViewById(R.id.swap_reservation_concern_imageview);
		// Following must show the success toast, add the host to my following list, log one follow
		// activity today, swap the icon and raise the app-wide follow count by one.
		concern.performClick();
		await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		assertTrue(me.following.contains(host.uid));
		assertEquals(1, backend.activitiesToday(me, "follow"));
		assertEquals(R.drawable.attentioned_image, shadowOf(concern.getBackground()).getCreatedFromResId());
		assertEquals(count + 1, MainApplication.updateConcernCount);

		// A second click unfollows and must restore the icon and the count exactly.
		concern.performClick();
		await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		assertFalse(me.following.contains(host.uid));
		assertEquals(R.drawable.attention_image, shadowOf(concern.getBackground()).getCreatedFromResId());
		assertEquals(count, MainApplication.updateConcernCount);
	}

	@Test
	public void aVisitorSeesAProfileAndFollowingAsksForTheLogin() throws Exception {
		// No login happens here, so the profile opens for a visitor.
		SwapReservationActivityNew profile = Robolectric.buildActivity(SwapReservationActivityNew.class,
				new Intent().putExtra("uid", backend.userByPhone("13913000202").uid)).setup().get();
		await(() -> "卓玛".equals(text(profile, R.id.swap_reservation_nickname_textview)) ? true : null);// a visitor sees the profile
		profile.findViewById(R.id.swap_reservation_concern_imageview).performClick();
		// Following as a visitor shows the not-logged toast and starts LoginActivity instead of
		// calling the backend.
		assertEquals(profile.getString(R.string.not_logged), ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(profile).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void aProfileThatDoesNotLoadOpensNoChatOrNotes() throws Exception {
		login(backend.addUser("13913000004", "secret4", "旅人丁"));
		// Uid 99999 belongs to no backend user, so the profile call fails.
		SwapReservationActivityNew profile = Robolectric.buildActivity(SwapReservationActivityNew.class,
				new Intent().putExtra("uid", 99999)).setup().get();
		settle(); // the profile call is answered, with 该用户不存在
		// Neither the private chat button nor the travels entry in the more popup may start an
		// activity once the profile failed to load.
		profile.findViewById(R.id.swap_reservation_privately_imageview).performClick();
		profile.findViewById(R.id.swap_reservation_more_imageview).performClick();
		shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.user_info_ta_travels_textview).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void myFollowListsShowWhatTheFollowsStored() throws Exception {
		User me = backend.addUser("13913000003", "secret3", "旅人丙");
		login(me);
		MyTourActivity tour = Robolectric.buildActivity(MyTourActivity.class, new Intent().putExtra("api_name_sign", "invites")).setup().get();
		TextView none = (TextView) tour.findViewById(R.id.my_tour_pal_none_textview);
		// With nothing stored yet, the invites tab shows its empty text.
		await(() -> none.getVisibility() == View.VISIBLE ? true : null);
		assertEquals(tour.getString(R.string.you_have_not_mutual_invites_tour), none.getText().toString());

		User a = backend.addTraveller("13913000301", "扎西", "拉萨", "", "", 1), b = backend.addTraveller("13913000302", "白玛", "成都", "", "", 0);
		User c = backend.addTraveller("13913000303", "次仁", "西安", "", "", 1), d = backend.addTraveller("13913000304", "格桑", "三亚", "", "", 0);
		me.following.addAll(Arrays.asList(a.uid, b.uid, d.uid));
		a.following.add(me.uid);
		b.following.add(me.uid);
		c.following.add(me.uid);
		c.invitedBy = d.invitedBy = me.uid;
		ListView list = list(tour, R.id.my_tour_pal_listview);
		// Each row pairs a tab button with the nicknames that tab must list: following, followers,
		// mutual, invited.
		Object[][] tabs = { { R.id.my_tour_pal_my_concern_button, "扎西", "白玛", "格桑" }, { R.id.my_tour_pal_my_fans_button, "扎西", "白玛", "次仁" },
				{ R.id.my_tour_pal_care_button, "扎西", "白玛" }, { R.id.my_tour_pal_invite_button, "次仁", "格桑" } };
		for (Object[] tab : tabs) {
			tour.findViewById((Integer) tab[0]).performClick();
			List<Object> expected = Arrays.asList(tab).subList(1, tab.length);
			// Names are compared as sets, so row order is free, and the list must be shown, not
			// merely filled.
			await(() -> new HashSet<Object>(nicknames(list)).equals(new HashSet<Object>(expected)) && list.isShown() ? true : null);
		}
	}

	/**
	 * Collects the nicknames of person rows: FreeRecommendModel rows with a positive id are
	 * URL-decoded, group rows with id -1 or -2 and the header are skipped, and FollowerModel names
	 * are taken as they are.
	 */
	private static List<String> nicknames(ListView list) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof FreeRecommendModel && ((FreeRecommendModel) row).getId() > 0) {
				names.add(URLDecoder.decode(((FreeRecommendModel) row).getNickName(), "UTF-8"));
			} else if (row instanceof FollowerModel) {
				names.add(((FollowerModel) row).getNickName());
			}
		}
		return names;
	}

	/**
	 * Gives the inner ListView of a pull-to-refresh list, whose rows the tests read.
	 */
	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The rows of a pull-to-refresh list, whose header is row 0. */
	private static int items(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end and drags it up past the footer, as a finger does. */
	private static void pullUp(PullToRefreshListView view) {
		// Selecting the last row scrolls to the end; pull-up only starts from the bottom, and the
		// one-second idle lets the scroll settle.
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		// Down at y 700, a small move to 660, then to 100 and up: a 600-pixel upward drag, all
		// events stamped with the same time.
		for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 700 }, { MotionEvent.ACTION_MOVE, 660 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_UP, 100 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, event[0], 100, event[1], 0));
		}
	}
}
