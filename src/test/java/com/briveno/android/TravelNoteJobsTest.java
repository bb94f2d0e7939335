package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.amap.api.location.LocationManagerProxy;
import com.briveno.android.model.TravelTrackModel;
import com.briveno.backend.BackendServer;
import com.briveno.backend.TrackCalls;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The travel-note jobs B-J38..B-J45: browse, like, delete, share, open with comments, comment, publish. */
@RunWith(JobTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TravelNoteJobsTest {
	private static BackendServer backend;
	private static TrackCalls tracks;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
		tracks = backend.tracks;
	}

	@Test
	public void browsesEveryonesNotesFromTheHomepageAndMineFromThePersonalTabPageByPage() throws Exception {
		BackendServer.User mine = user("13917000001", "游小安"), other = user("13917000002", "阿北");
		for (int i = 1; i <= 11; i++) {
			tracks.addNote(mine, "第" + i + "天", "西湖第" + i + "天", "杭州");
		}
		int theirs = tracks.addNote(other, "古城", "古城墙上骑车", "西安", photo("wall.png"));
		tracks.addComment(theirs, mine, "真好");
		login(mine);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.homepage_find_container_lin).performClick();
		Intent discover = shadowOf(main).getNextStartedActivity();
		assertEquals("all", discover.getStringExtra("type"));
		ListView all = list(Robolectric.buildActivity(TravelsActivity.class, discover).setup().get());
		until(() -> rows(all) == 10);
		String first = texts(row(all, 0));
		assertTrue(first, first.contains("阿北") && first.contains("古城墙上骑车") && first.contains("西安") && first.contains("标题：古城"));
		assertTrue(first, first.contains(" | 1 | " + text(R.string.good)));
		assertTrue(texts(row(all, 1)).contains("西湖第11天"));

		main.findViewById(R.id.self).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.self_my_travelogue_rel).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("mine", intent.getStringExtra("type"));
		TravelsActivity travels = Robolectric.buildActivity(TravelsActivity.class, intent).setup().get();
		ListView my = list(travels);
		until(() -> rows(my) == 10);
		assertTrue(texts(row(my, 0)).contains("西湖第11天"));
		pullUp(travels);
		until(() -> rows(my) == 11);
		assertEquals("西湖第1天", ((TravelTrackModel) my.getItemAtPosition(11)).getContent());
		pullUp(travels);
		until(() -> text(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void browsesOneUsersNotesFromTheirTravelsIcon() throws Exception {
		BackendServer.User author = user("13917000003", "小 C"), none = user("13917000004", "无记");
		tracks.addNote(author, "洱海", "洱海边的早晨", "大理");
		tracks.addNote(user("13917000002", "阿北"), "别人", "别人的游记", "");
		tracks.addNote(author, "古镇", "丽江古镇的夜", "丽江");
		login(none);
		Activity personal = Robolectric.buildActivity(PersonalTravelsActivity.class, new Intent().putExtra("uid", author.uid)
				.putExtra("nickname", "%E5%B0%8F+C")).setup().get();
		ListView list = ((PullToRefreshListView) personal.findViewById(R.id.personal_travels_pull_refresh_listview)).getRefreshableView();
		until(() -> rows(list) == 2);
		assertEquals(text(R.string.someone_travels, "小 C"), ((TextView) personal.findViewById(R.id.personal_travels_title_textview)).getText().toString());
		assertTrue(texts(row(list, 0)).contains("丽江古镇的夜"));
		assertTrue(texts(row(list, 1)).contains("洱海边的早晨"));

		Robolectric.buildActivity(PersonalTravelsActivity.class, new Intent().putExtra("uid", none.uid).putExtra("nickname", "无记")).setup();
		until(() -> text(R.string.ta_have_not_issued_a_travels).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void likesANoteFromTheListAndUnlikesItOnItsDetail() throws Exception {
		BackendServer.User owner = user("13917000005", "点点"), fan = user("13917000006", "赞赞");
		int id = tracks.addNote(owner, "草原", "呼伦贝尔草原", "海拉尔");
		login(fan);
		TravelsActivity travels = Robolectric.buildActivity(TravelsActivity.class, new Intent().putExtra("type", "all")).setup().get();
		ListView list = list(travels);
		until(() -> rows(list) > 0 && texts(row(list, 0)).contains("呼伦贝尔草原"));
		TextView good = (TextView) row(list, 0).findViewById(R.id.travel_note_item_good_textview);
		good.performClick();
		until(() -> text(R.string.praise_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", good.getText().toString());
		assertTrue(tracks.note(id).likes.contains(fan.uid));
		assertEquals(String.valueOf(id), backend.feed("likes", owner).get(0).get("from"));

		row(list, 0).findViewById(R.id.travel_note_item_comment_textview).performClick();
		Intent open = shadowOf(travels).getNextStartedActivity();
		TravelsDetailActivity detail = Robolectric.buildActivity(TravelsDetailActivity.class, open).setup().get();
		TextView detailGood = (TextView) detail.findViewById(R.id.travel_note_item_good_textview);
		assertEquals("1", detailGood.getText().toString());
		detailGood.performClick();
		until(() -> text(R.string.cancel_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text(R.string.good), detailGood.getText().toString());
		assertTrue(tracks.note(id).likes.isEmpty());
		detail.findViewById(R.id.travels_detail_back_imageview).performClick();
		shadowOf(travels).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(text(R.string.good), good.getText().toString());
	}

	@Test
	public void deletesMyNoteFromTheListAndFromItsDetailAfterAConfirm() throws Exception {
		BackendServer.User me = user("13917000007", "删删");
		int older = tracks.addNote(me, "一", "第一篇", ""), newer = tracks.addNote(me, "二", "第二篇", "");
		login(me);
		TravelsActivity travels = Robolectric.buildActivity(TravelsActivity.class, new Intent().putExtra("type", "mine")).setup().get();
		ListView list = list(travels);
		until(() -> rows(list) == 2);
		row(list, 0).findViewById(R.id.travel_note_item_delete_textview).performClick();
		confirm();
		until(() -> rows(list) == 1);
		assertEquals(text(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertNull(tracks.note(newer));

		row(list, 0).performClick();
		Intent open = shadowOf(travels).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("isSelf", false));
		TravelsDetailActivity detail = Robolectric.buildActivity(TravelsDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.travel_note_item_delete_textview).performClick();
		confirm();
		until(() -> detail.isFinishing());
		assertNull(tracks.note(older));
		shadowOf(travels).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(0, rows(list));
	}

	@Test
	public void sharesANoteWithItsTextAndLink() throws Exception {
		int id = tracks.addNote(user("13917000008", "分分"), "海边", "鼓浪屿的海", "厦门");
		TravelsActivity travels = Robolectric.buildActivity(TravelsActivity.class, new Intent().putExtra("type", "all")).setup().get();
		ListView list = list(travels);
		until(() -> rows(list) > 0 && texts(row(list, 0)).contains("鼓浪屿的海"));
		row(list, 0).findViewById(R.id.travel_note_item_share_textview).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
		Platform.ShareParams shared = Platform.lastShare;
		assertEquals(text(R.string.qq_share_travels_title), shared.title);
		assertEquals("鼓浪屿的海", shared.text);
		assertTrue(shared.titleUrl, shared.titleUrl.endsWith("share.html?travel_id=" + id));
		assertEquals(text(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensANoteWithPhotosAndCommentsFromAMessage() throws Exception {
		BackendServer.User me = user("13917000009", "图图");
		int id = tracks.addNote(me, "雪山", "玉龙雪山", "丽江", photo("a.png"), photo("b.png"));
		tracks.addComment(id, user("13917000010", "甲"), "好美");
		tracks.addComment(id, user("13917000011", "乙"), "想去");
		login(me);
		TravelsDetailActivity detail = Robolectric.buildActivity(TravelsDetailActivity.class,
				new Intent().putExtra("isSelf", true).putExtra("travelId", id)).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.travels_detail_comments_listview);
		until(() -> comments.getCount() == 2 && comments.getChildCount() == 2);
		String screen = texts(detail.getWindow().getDecorView());
		assertTrue(screen, screen.contains("图图 | ") && screen.contains("玉龙雪山") && screen.contains("丽江") && screen.contains(text(R.string.comment_count_tip, "2")));
		assertTrue(texts(comments.getChildAt(0)), texts(comments.getChildAt(0)).contains("乙 | ") && texts(comments.getChildAt(0)).contains("想去"));
		GridView photos = (GridView) detail.findViewById(R.id.travel_note_item_images_gridview);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		Intent see = shadowOf(detail).getNextStartedActivity();
		assertEquals(2, see.getStringArrayExtra("urls").length);

		Robolectric.buildActivity(TravelsDetailActivity.class, new Intent().putExtra("isSelf", true).putExtra("travelId", 999999)).setup();
		until(() -> text(R.string.travels_delete).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsOnANoteAndTheListCountFollows() throws Exception {
		BackendServer.User owner = user("13917000012", "写写"), reader = user("13917000013", "读读");
		int id = tracks.addNote(owner, "江南", "乌镇水乡", "嘉兴");
		login(reader);
		TravelsActivity travels = Robolectric.buildActivity(TravelsActivity.class, new Intent().putExtra("type", "all")).setup().get();
		ListView list = list(travels);
		until(() -> rows(list) > 0 && texts(row(list, 0)).contains("乌镇水乡"));
		row(list, 0).findViewById(R.id.travel_note_item_comment_textview).performClick();
		Intent open = shadowOf(travels).getNextStartedActivity();
		TravelsDetailActivity detail = Robolectric.buildActivity(TravelsDetailActivity.class, open).setup().get();
		((EditText) detail.findViewById(R.id.travels_detail_content_edittext)).setText("下次同去");
		detail.findViewById(R.id.travels_detail_publish_textview).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.travels_detail_comments_listview);
		until(() -> comments.getChildCount() == 1);
		assertTrue(texts(comments.getChildAt(0)), texts(comments.getChildAt(0)).contains("读读 | ") && texts(comments.getChildAt(0)).contains("下次同去"));
		assertEquals("", ((EditText) detail.findViewById(R.id.travels_detail_content_edittext)).getText().toString());
		assertEquals(1, tracks.note(id).comments.size());
		assertEquals(String.valueOf(id), backend.feed("comments", owner).get(0).get("from"));
		assertTrue(backend.activitiesToday(reader, "comment") > 0);

		detail.findViewById(R.id.travels_detail_back_imageview).performClick();
		shadowOf(travels).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.travel_note_item_comment_textview)).getText().toString());
	}

	@Test
	public void publishesANoteWithACameraPhotoAndThePlaceButNotWithoutATitle() throws Exception {
		BackendServer.User me = user("13917000014", "发发");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		login(me);
		TravelsActivity travels = Robolectric.buildActivity(TravelsActivity.class, new Intent().putExtra("type", "all")).setup().get();
		travels.findViewById(R.id.travel_note_add_imageview).performClick();
		Intent add = shadowOf(travels).getNextStartedActivity();
		ActivityController<ReleaseNotesActivity> controller = Robolectric.buildActivity(ReleaseNotesActivity.class, add).setup();
		ReleaseNotesActivity release = controller.get();
		((EditText) release.findViewById(R.id.release_notes_travel_content_edittext)).setText("九寨沟的水");
		release.findViewById(R.id.release_notes_publish_textview).performClick();
		assertEquals(text(R.string.write_thoughts_title_not_null), ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) release.findViewById(R.id.release_notes_photos_gridview);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_picture_pop_take_photo_btn).performClick();
		Intent camera = shadowOf(release).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		controller.pause().stop();
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		until(() -> grid.getAdapter().getCount() == 2);

		LocationManagerProxy.setFix(33.26, 103.92, "阿坝州九寨沟");
		try {
			release.findViewById(R.id.release_notes_location_textview).performClick();
			until(() -> "阿坝州九寨沟".equals(((TextView) release.findViewById(R.id.release_notes_location_textview)).getText().toString()));
		} finally {
			LocationManagerProxy.setFix(0, 0, null);
		}
		((EditText) release.findViewById(R.id.release_notes_travelogue_title_edittext)).setText("九寨");
		release.findViewById(R.id.release_notes_publish_textview).performClick();
		until(() -> release.isFinishing());
		assertEquals(text(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		TrackCalls.Note note = tracks.note(((TravelTrackModel) shadowOf(release).getResultIntent().getSerializableExtra("travelTrackModel")).getId());
		assertEquals("九寨沟的水", note.content);
		assertEquals("阿坝州九寨沟", note.address);
		assertEquals(1, note.photos.length);
		assertTrue(new URL(note.photos[0]).openStream().readAllBytes().length > 0);
		assertTrue(backend.activitiesToday(me, "post") > 0);

		shadowOf(travels).receiveResult(add, Activity.RESULT_OK, shadowOf(release).getResultIntent());
		ListView list = list(travels);
		until(() -> rows(list) > 0 && texts(row(list, 0)).contains("九寨沟的水"));
		assertTrue(texts(row(list, 0)).contains("阿坝州九寨沟"));
	}

	/** The device's media scanner, which a camera intent with a file asks for that file's URI: it answers the file's own. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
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

	private static BackendServer.User user(String phone, String nick) {
		BackendServer.User user = backend.userByPhone(phone);
		return user != null ? user : backend.addUser(phone, "secret1", nick);
	}

	private static String photo(String name) throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		return backend.storeFile(name, png.toByteArray());
	}

	private static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Runs the main looper 100 ms at a time (layout passes too) until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.call() ? true : null;
		});
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.travel_notes_pull_refresh_listview)).getRefreshableView();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** The row view of a list position (the pull header is the list's row 0). */
	private static View row(ListView list, int position) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
	}

	/** Scrolls to the end and drags the list up past its footer, as a user loads the next page. */
	private static void pullUp(Activity activity) throws Exception {
		View view = activity.findViewById(R.id.travel_notes_pull_refresh_listview);
		ListView list = list(activity);
		list.setSelection(list.getCount() - 1);
		until(() -> !list.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, -100 }, { MotionEvent.ACTION_MOVE, -1000 },
				{ MotionEvent.ACTION_UP, -1000 } };
		for (int[] move : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 10, y + move[1], 0));
		}
	}
}
