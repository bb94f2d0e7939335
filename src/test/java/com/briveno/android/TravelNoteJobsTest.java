/*
 * Robolectric tests of the travel-note screens against a backend shared by the class, with the
 * notes kept in `backend.tracks`. Each test seeds notes, comments and users, opens screens with
 * intents, and checks both the rows drawn and the backend records. Screens hand results back to
 * their callers through `back`. Waits go through `until`, which runs the main looper between
 * checks so that network callbacks and layout happen. `row` and `rows` turn list positions into
 * views while allowing for the pull header.
 */
package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.settle;
import static com.briveno.android.JobTestSupport.texts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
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
import android.content.Intent;
import android.net.Uri;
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

/** The travel-note jobs: browse, like, delete, share, open with comments, comment, publish. */
@RunWith(JobTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TravelNoteJobsTest {
	/**
	 * Set once per class; users and notes added by one test stay visible to the next.
	 */
	private static BackendServer backend;
	private static TrackCalls tracks;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
		tracks = backend.tracks;
	}

	@Test
	public void browsesEveryonesNotesFromTheHomepageAndMineFromThePersonalTabPageByPage() throws Exception {
		BackendServer.User me = user("13917000001", "游小安"), other = user("13917000002", "阿北");
		// Eleven notes by `me`, one more than the first page of 10 shown below.
		for (int i = 1; i <= 11; i++) {
			tracks.addNote(me, "第" + i + "天", "西湖第" + i + "天", "杭州");
		}
		// The other user's note is added last, with one photo and one comment by `me`.
		tracks.addComment(tracks.addNote(other, "古城", "古城墙上骑车", "西安", photo("wall.png")), me, "真好");
		login(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.homepage_find_container_lin);
		ListView all = list(start(TravelsActivity.class, shadowOf(main).getNextStartedActivity()));
		// The first page of everyone's notes stops at 10 rows, and the newest note, the other
		// user's, leads.
		until(() -> rows(all) == 10);
		String first = rowText(all, 0);
		assertTrue(first, first.contains("阿北 | ") && first.contains("古城墙上骑车") && first.contains("西安") && first.contains("标题：古城"));
		// " | 1 | " is the comment count. With no likes the like button shows the `good` label
		// instead of a number.
		assertTrue(first, first.contains(" | 1 | " + text(R.string.good)));
		assertEquals(1, ((GridView) row(all, 0).findViewById(R.id.travel_note_item_images_gridview)).getAdapter().getCount());
		assertTrue(rowText(all, 1).contains("西湖第11天"));

		click(main, R.id.self);
		ShadowLooper.idleMainLooper();
		click(main, R.id.self_my_travelogue_rel);
		TravelsActivity travels = start(TravelsActivity.class, shadowOf(main).getNextStartedActivity());
		ListView mine = list(travels);
		until(() -> rows(mine) == 10);
		assertTrue(rowText(mine, 0).contains("西湖第11天"));
		// Pulling up loads the second page, which has only the remaining note.
		pullUp(travels);
		until(() -> rows(mine) == 11);
		// Position 11 counts the header at 0, so it is the eleventh row: the oldest note, 西湖第1天.
		assertEquals("西湖第1天", ((TravelTrackModel) mine.getItemAtPosition(11)).getContent());
		// A further pull finds nothing more and shows `no_more_data`.
		pullUp(travels);
		toast(R.string.no_more_data);
	}

	@Test
	public void browsesOneUsersNotesFromTheirTravelsIcon() throws Exception {
		BackendServer.User author = user("13917000003", "小 C"), none = user("13917000004", "无记");
		tracks.addNote(author, "洱海", "洱海边的早晨", "大理");
		// This phone is already used by another test, so `user` returns that existing account.
		tracks.addNote(user("13917000002", "阿北"), "别人", "别人的游记", "");
		tracks.addNote(author, "古镇", "丽江古镇的夜", "丽江");
		login(none);
		Activity personal = start(PersonalTravelsActivity.class,
				new Intent().putExtra("uid", author.uid).putExtra("nickname", URLEncoder.encode(author.nick, "UTF-8")));
		ListView list = ((PullToRefreshListView) personal.findViewById(R.id.personal_travels_pull_refresh_listview)).getRefreshableView();
		// Only the author's two notes are listed, newest first; the other user's note is left out.
		until(() -> rows(list) == 2);
		assertEquals(text(R.string.someone_travels, "小 C"), textOf(personal, R.id.personal_travels_title_textview));
		assertTrue(rowText(list, 0).contains("丽江古镇的夜") && rowText(list, 1).contains("洱海边的早晨"));

		// A user with no notes gets the `ta_have_not_issued_a_travels` toast.
		start(PersonalTravelsActivity.class, new Intent().putExtra("uid", none.uid).putExtra("nickname", "无记"));
		toast(R.string.ta_have_not_issued_a_travels);
	}

	@Test
	public void likesANoteFromTheListAndUnlikesItOnItsDetail() throws Exception {
		BackendServer.User owner = user("13917000005", "点点"), fan = user("13917000006", "赞赞");
		int id = tracks.addNote(owner, "草原", "呼伦贝尔草原", "海拉尔");
		login(fan);
		TravelsActivity travels = travels("all");
		ListView list = list(travels);
		until(() -> rows(list) > 0 && rowText(list, 0).contains("呼伦贝尔草原"));
		TextView good = (TextView) row(list, 0).findViewById(R.id.travel_note_item_good_textview);
		// Liking from the list sets the count to "1", records the fan in the note's likes, and
		// adds an entry with the note id to the owner's likes feed.
		good.performClick();
		toast(R.string.praise_success);
		assertEquals("1", good.getText().toString());
		assertTrue(tracks.note(id).likes.contains(fan.uid));
		assertEquals(String.valueOf(id), backend.feed("likes", owner).get(0).get("from"));

		click(row(list, 0), R.id.travel_note_item_comment_textview);
		Intent open = shadowOf(travels).getNextStartedActivity();
		TravelsDetailActivity detail = start(TravelsDetailActivity.class, open);
		assertEquals("1", textOf(detail, R.id.travel_note_item_good_textview));
		// Unliking on the detail screen empties the likes, and the button falls back to the `good`
		// label.
		click(detail, R.id.travel_note_item_good_textview);
		toast(R.string.cancel_success);
		assertEquals(text(R.string.good), textOf(detail, R.id.travel_note_item_good_textview));
		assertTrue(tracks.note(id).likes.isEmpty());
		click(detail, R.id.travels_detail_back_imageview);
		// The detail screen's result updates the list row, so the row also loses its count.
		back(travels, open, detail);
		assertEquals(text(R.string.good), good.getText().toString());
	}

	@Test
	public void deletesMyNoteFromTheListAndFromItsDetailAfterAConfirm() throws Exception {
		BackendServer.User me = user("13917000007", "删删");
		int older = tracks.addNote(me, "一", "第一篇", ""), newer = tracks.addNote(me, "二", "第二篇", "");
		login(me);
		TravelsActivity travels = travels("mine");
		ListView list = list(travels);
		until(() -> rows(list) == 2);
		settle(); // the screen asks for the list twice as it opens; a late answer would bring the notes back
		// The newest note is row 0; it is deleted only after the dialog's positive button.
		click(row(list, 0), R.id.travel_note_item_delete_textview);
		confirm();
		until(() -> rows(list) == 1);
		assertEquals(text(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertNull(tracks.note(newer));

		// The remaining older note opens its detail screen. Deleting it there finishes the screen,
		// and the result empties the list.
		row(list, 0).performClick();
		Intent open = shadowOf(travels).getNextStartedActivity();
		TravelsDetailActivity detail = start(TravelsDetailActivity.class, open);
		click(detail, R.id.travel_note_item_delete_textview);
		confirm();
		until(() -> detail.isFinishing());
		assertNull(tracks.note(older));
		back(travels, open, detail);
		assertEquals(0, rows(list));
	}

	@Test
	public void sharesANoteWithItsTextAndLink() throws Exception {
		int id = tracks.addNote(user("13917000008", "分分"), "海边", "鼓浪屿的海", "厦门");
		// No one logs in here; the list is read as whatever session is left.
		ListView list = list(travels("all"));
		until(() -> rows(list) > 0 && rowText(list, 0).contains("鼓浪屿的海"));
		click(row(list, 0), R.id.travel_note_item_share_textview);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
		// The last recorded share: the title resource plus the note text, and a link ending in the
		// note id.
		Platform.ShareParams shared = Platform.shares.get(Platform.shares.size() - 1);
		assertEquals(text(R.string.qq_share_travels_title) + " 鼓浪屿的海", shared.title + " " + shared.text);
		assertTrue(shared.titleUrl.endsWith("share.html?travel_id=" + id));
		assertEquals(text(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensANoteWithPhotosAndCommentsFromAMessage() throws Exception {
		BackendServer.User me = user("13917000009", "图图");
		int id = tracks.addNote(me, "雪山", "玉龙雪山", "丽江", photo("a.png"), photo("b.png"));
		tracks.addComment(id, user("13917000010", "甲"), "好美");
		tracks.addComment(id, user("13917000011", "乙"), "想去");
		login(me);
		// Opened directly by note id with `isSelf`, without a list.
		TravelsDetailActivity detail = start(TravelsDetailActivity.class, new Intent().putExtra("isSelf", true).putExtra("travelId", id));
		ListView comments = (ListView) detail.findViewById(R.id.travels_detail_comments_listview);
		until(() -> comments.getChildCount() == 2);
		String screen = texts(detail.getWindow().getDecorView());
		assertTrue(screen, screen.contains("图图 | ") && screen.contains("玉龙雪山") && screen.contains(text(R.string.comment_count_tip, "2")));
		// Comments are newest first, so 乙's "想去" comes before 甲's.
		assertTrue(texts(comments.getChildAt(0)), texts(comments.getChildAt(0)).matches(" \\| 乙 \\| .* \\| 想去"));
		GridView photos = (GridView) detail.findViewById(R.id.travel_note_item_images_gridview);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo opens a viewer given both photo URLs.
		photos.performItemClick(null, 1, 1);
		assertEquals(2, shadowOf(detail).getNextStartedActivity().getStringArrayExtra("urls").length);

		// A note id that is not in the backend gives the `travels_delete` toast.
		start(TravelsDetailActivity.class, new Intent().putExtra("isSelf", true).putExtra("travelId", 999999));
		toast(R.string.travels_delete);
	}

	@Test
	public void commentsOnANoteAndTheListCountFollows() throws Exception {
		BackendServer.User owner = user("13917000012", "写写"), reader = user("13917000013", "读读");
		int id = tracks.addNote(owner, "江南", "乌镇水乡", "嘉兴");
		login(reader);
		TravelsActivity travels = travels("all");
		ListView list = list(travels);
		until(() -> rows(list) > 0 && rowText(list, 0).contains("乌镇水乡"));
		click(row(list, 0), R.id.travel_note_item_comment_textview);
		Intent open = shadowOf(travels).getNextStartedActivity();
		TravelsDetailActivity detail = start(TravelsDetailActivity.class, open);
		type(detail, R.id.travels_detail_content_edittext, "下次同去");
		// Publishing adds the comment to the list and the backend and empties the input. It also
		// adds a feed entry for the owner and counts a comment activity for the reader today.
		click(detail, R.id.travels_detail_publish_textview);
		ListView comments = (ListView) detail.findViewById(R.id.travels_detail_comments_listview);
		until(() -> comments.getChildCount() == 1);
		assertTrue(texts(comments.getChildAt(0)), texts(comments.getChildAt(0)).matches(" \\| 读读 \\| .* \\| 下次同去"));
		assertEquals("", textOf(detail, R.id.travels_detail_content_edittext));
		assertEquals(1, tracks.note(id).comments.size());
		assertEquals(String.valueOf(id), backend.feed("comments", owner).get(0).get("from"));
		assertTrue(backend.activitiesToday(reader, "comment") > 0);
		click(detail, R.id.travels_detail_back_imageview);
		back(travels, open, detail);
		// The detail screen's result raises the row's comment count to "1".
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.travel_note_item_comment_textview)).getText().toString());
	}

	@Test
	public void publishesANoteWithACameraPhotoAndThePlaceButNotWithoutATitle() throws Exception {
		BackendServer.User me = user("13917000014", "发发");
		// Registers the test's media provider under the MediaStore authority before the release
		// screen uses it.
		Robolectric.setupContentProvider(JobTestSupport.MediaScanner.class, MediaStore.AUTHORITY);
		login(me);
		TravelsActivity travels = travels("all");
		click(travels, R.id.travel_note_add_imageview);
		Intent add = shadowOf(travels).getNextStartedActivity();
		ActivityController<ReleaseNotesActivity> controller = Robolectric.buildActivity(ReleaseNotesActivity.class, add).setup();
		ReleaseNotesActivity release = controller.get();
		type(release, R.id.release_notes_travel_content_edittext, "九寨沟的水");
		// Content without a title is refused with `write_thoughts_title_not_null`.
		click(release, R.id.release_notes_publish_textview);
		assertEquals(text(R.string.write_thoughts_title_not_null), ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) release.findViewById(R.id.release_notes_photos_gridview);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_picture_pop_take_photo_btn).performClick();
		Intent camera = shadowOf(release).getNextStartedActivity();
		// The camera intent names the output file. The test writes an 8x8 JPEG there itself,
		// making the parent directories first.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// Stopping the screen, delivering the camera result and then restarting follow the
		// lifecycle of leaving for the camera and coming back.
		controller.pause().stop();
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		until(() -> grid.getAdapter().getCount() == 2);

		// A fixed location fix for the location button, cleared in `finally` so later tests do not
		// see it.
		LocationManagerProxy.setFix(33.26, 103.92, "阿坝州九寨沟");
		try {
			click(release, R.id.release_notes_location_textview);
			until(() -> "阿坝州九寨沟".equals(textOf(release, R.id.release_notes_location_textview)));
		} finally {
			LocationManagerProxy.clearFix();
		}
		type(release, R.id.release_notes_travelogue_title_edittext, "九寨");
		click(release, R.id.release_notes_publish_textview);
		until(() -> release.isFinishing());
		assertEquals(text(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		// The published note is found through the id in the screen's result. Its content, address
		// and single photo are checked, and the photo URL must return bytes.
		TrackCalls.Note note = tracks.note(((TravelTrackModel) shadowOf(release).getResultIntent().getSerializableExtra("travelTrackModel")).getId());
		assertEquals("九寨沟的水 阿坝州九寨沟 1", note.content + " " + note.address + " " + note.photos.length);
		assertTrue(new URL(note.photos[0]).openStream().readAllBytes().length > 0);
		assertTrue(backend.activitiesToday(me, "post") > 0);
		// The release screen's result puts the new note at the top of the list.
		back(travels, add, release);
		ListView list = list(travels);
		until(() -> rows(list) > 0 && rowText(list, 0).contains("九寨沟的水 | "));
		assertTrue(rowText(list, 0).contains("阿坝州九寨沟"));
	}


	private static BackendServer.User user(String phone, String nick) {
		// Phones repeat across tests and the backend lives for the whole class, so an existing
		// user is reused rather than added twice.
		BackendServer.User user = backend.userByPhone(phone);
		return user != null ? user : backend.addUser(phone, "secret1", nick);
	}

	private static String photo(String name) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG stored in the backend. The returned string is passed as a note photo and is
		// read back as a URL in the publish test.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		return backend.storeFile(name, png.toByteArray());
	}

	private static TravelsActivity travels(String type) {
		return start(TravelsActivity.class, new Intent().putExtra("type", type));
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The finished screen's result goes back to its caller. */
	private static void back(Activity caller, Intent started, Activity screen) {
		// The screen's result intent is passed on with `RESULT_OK` whatever the screen set as its
		// result code.
		shadowOf(caller).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	private static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void toast(int id) throws Exception {
		until(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(int id, Object... args) {
		// Formats the string resource with the given arguments, e.g. `comment_count_tip` with "2".
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper 100 ms at a time (layout passes too) until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		await(() -> {
			// Each check first runs 100 ms of the main looper. A false condition becomes null,
			// which is how `await` is kept waiting.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.call() ? true : null;
		});
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.travel_notes_pull_refresh_listview)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// Excludes the pull header from the count.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** The row view of a list position (the pull header is the list's row 0). */
	private static View row(ListView list, int position) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Converts an adapter position to a child index. For example, position 0 with one header
		// and first visible position 0 is child 1. The looper is idled first so the children are
		// laid out.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String rowText(ListView list, int position) {
		return texts(row(list, position));
	}

	private static void confirm() {
		// Presses the positive button of the most recent dialog, the confirm step before a delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
	}

	/** Scrolls to the end and drags the list up past its footer, as a user loads the next page. */
	private static void pullUp(Activity activity) throws Exception {
		View view = activity.findViewById(R.id.travel_notes_pull_refresh_listview);
		ListView list = list(activity);
		// Scrolls to the last item and waits until the list cannot scroll further down, so the
		// drag starts at the end.
		list.setSelection(list.getCount() - 1);
		until(() -> !list.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		// The drag starts mid-height at x 10 and moves 100 and then 1000 pixels up, releasing
		// there. All four events carry time t.
		float y = view.getHeight() / 2f;
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, -100 }, { MotionEvent.ACTION_MOVE, -1000 },
				{ MotionEvent.ACTION_UP, -1000 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 10, y + move[1], 0));
		}
	}
}
