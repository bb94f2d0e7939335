/*
 * Robolectric tests that drive the personal tab's screens against a shared fake backend and check
 * both what is shown and what the backend stores. Each test adds its own user with a distinct
 * phone number, logs in through the main screen, and opens screens one at a time. To do that, a
 * test reads the intent the previous screen started and builds the next activity from it. The
 * helpers at the end stand in for the user: they click rows, answer popups, turn the date wheels,
 * play the camera, and scroll the photo grid. Results that arrive through the backend or image
 * loading are polled with await until they appear.
 */
package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.awaitEquals;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.views.time.WheelView;
import com.briveno.backend.BackendServer;
import com.briveno.backend.BackendServer.User;

/** The profile jobs: my information and its edits, identity check, life photos, from the personal tab. */
@RunWith(JobTestRunner.class)
public class ProfileJobsTest {
	/**
	 * One backend serves every test in the class; tests keep apart by adding a new user each.
	 */
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs once before any test, so later tests can read users and files that earlier ones
		// added.
		backend = JobTestSupport.backend();
	}

	@Test
	public void showsMyProfileWithItsIntegrityState() throws Exception {
		// The gender code, birthday int and check state set below are the raw forms the screen
		// must turn into display text.
		User user = backend.addUser("13912000001", "pw1201", "阿青");
		user.info.put("FullName", "李青");
		user.info.put("Birthday", 19880304);
		user.info.put("IdentityCheckState", "fail");
		user.gender = "g";
		user.city = backend.city("成都");
		PersonalInformationActivity info = myInformation(user);
		String shown = texts(info.getWindow().getDecorView());
		// The collected window texts are expected to be joined with " | ". Each value is therefore
		// looked for with that prefix, so a label cannot match inside a longer text. The birthday
		// 19880304 must show as "1988-03-04", and the "g" code as the female label.
		for (String text : new String[] { "李青", "女", "1988-03-04", "成都", str(R.string.fail_certification), "" + user.uid }) {
			assertTrue(shown, shown.contains(" | " + text));
		}
		// A failed identity check leaves the row clickable, so the check can be submitted again;
		// compare the waiting state in the identity-check test.
		assertTrue(info.findViewById(R.id.personal_information_integrity_certification_rel).isEnabled());
	}

	@Test
	public void editsGenderAndHomeCityThroughTheirPopups() throws Exception {
		User user = backend.addUser("13912000002", "pw1202", "阿蓝");
		PersonalInformationActivity info = myInformation(user);
		info.findViewById(R.id.personal_information_sex_rel).performClick();
		// The gender row opens a popup window rather than an activity, so the choice is read from
		// the latest popup.
		popup().findViewById(R.id.sex_pop_boy_button).performClick();
		awaitEquals("男", () -> text(info, R.id.personal_information_sex_textview));
		// The boy button must send the code "b" to the backend and show the male label.
		assertEquals("b", user.gender);

		info.findViewById(R.id.personal_information_location_rel).performClick();
		View city = popup();
		((EditText) city.findViewById(R.id.location_city_pop_city_edittext)).setText("州");
		ListView list = (ListView) city.findViewById(R.id.location_city_pop_listview);
		// The lambdas yield null, not false, until their condition holds; await returns only on a
		// non-null result.
		await(() -> list.getAdapter().getCount() == 3 ? true : null);
		assertEquals("{cityName=杭州}", list.getAdapter().getItem(1).toString());
		// Position 1 is the second match, the one whose item map was just checked.
		list.performItemClick(null, 1, 1);
		await(() -> "杭州".equals(text(info, R.id.personal_information_location_textview)) ? true : null);
		assertEquals("杭州|b", user.city.get("CityName") + "|" + user.gender);
	}

	@Test
	public void refusesABirthdayAfterTodayAndSavesAPastOne() throws Exception {
		User user = backend.addUser("13912000003", "pw1203", "阿紫");
		PersonalInformationActivity info = myInformation(user);
		// Confirming a date after today must be refused with a toast and nothing saved.
		pickBirthday(info, 999, 11, 30); // the last year on the wheel, December 31st
		assertEquals(str(R.string.greater_larger_than_time), ShadowToast.getTextOfLatestToast());
		// Lets any queued main-thread work run, so a wrongly sent save would have reached the
		// backend before the null check.
		ShadowLooper.idleMainLooper();
		assertNull(user.info.get("Birthday"));

		// Wheel indexes start at 1900 and at zero for month and day: 90, 4 and 19 give 1990-05-20,
		// stored as the int 19900520.
		pickBirthday(info, 1990 - 1900, 4, 19);
		await(() -> "1990-05-20".equals(text(info, R.id.personal_information_birthday_textview)) ? true : null);
		assertEquals(19900520, user.info.get("Birthday"));
	}

	@Test
	public void editsRealNameAndIntroduction() throws Exception {
		User user = backend.addUser("13912000004", "pw1204", "阿白");
		user.info.put("Introduction", "爱爬山");
		PersonalInformationActivity info = myInformation(user);
		// The name row and the introduction row open the same input screen. submit waits for it to
		// finish and checks the update toast.
		submit(input(info, R.id.personal_information_name_rel), R.id.edit_personal_information_content_edittext, "白小川",
				R.id.edit_personal_information_submit_button);
		PersonalInformationInputActivity intro = input(info, R.id.personal_information_personal_profile_rel);
		// The input screen is expected to open filled with the current value from the profile.
		assertEquals("爱爬山", text(intro, R.id.edit_personal_information_content_edittext));
		submit(intro, R.id.edit_personal_information_content_edittext, "爱爬山，也爱潜水", R.id.edit_personal_information_submit_button);
		assertEquals("白小川|爱爬山，也爱潜水", user.info.get("FullName") + "|" + user.info.get("Introduction"));
		// A fresh info screen built without an intent must read the saved name from local data,
		// not from what the first screen showed.
		PersonalInformationActivity again = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
		assertEquals("白小川", text(again, R.id.personal_information_name_textview));
	}

	@Test
	public void editsThePlacesBeenWishedAndPlanned() throws Exception {
		User user = backend.addUser("13912000005", "pw1205", "阿黄");
		user.info.put("BeenGo", "西安");
		// The wish row opens the input screen with three fields: places been, wished and planned.
		PersonalInformationInputActivity wish = input(myInformation(user), R.id.personal_information_my_wish_rel);
		assertEquals("西安", text(wish, R.id.my_wish_been_place_edittext));
		((EditText) wish.findViewById(R.id.my_wish_wish_place_edittext)).setText("拉萨");
		// The wished place is typed directly, and the planned one through submit, which also
		// presses the wish screen's own submit button.
		submit(wish, R.id.my_wish_will_place_edittext, "丽江", R.id.my_wish_submit_button);
		assertEquals("西安|拉萨|丽江", user.info.get("BeenGo") + "|" + user.info.get("WishToGo") + "|" + user.info.get("WillGo"));
	}

	@Test
	public void submitsTheIdentityCheckAndShowsItWaiting() throws Exception {
		User user = backend.addUser("13912000006", "pw1206", "阿灰");
		PersonalInformationActivity info = myInformation(user);
		// The check row starts IntegrityCertificationActivity, which is then built from the
		// captured intent.
		info.findViewById(R.id.personal_information_integrity_certification_rel).performClick();
		IntegrityCertificationActivity check = Robolectric.buildActivity(IntegrityCertificationActivity.class,
				started(info, IntegrityCertificationActivity.class)).setup().get();
		check.findViewById(R.id.integrity_certification_authentication_type_textview).performClick();
		((ListView) popup().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		((EditText) check.findViewById(R.id.integrity_certification_authentication_number_edittext)).setText("510104198803040021");
		takePhoto(check, R.id.integrity_certification_upload_documents_front_license_imageview);
		check.findViewById(R.id.integrity_certification_complete_textview).performClick();
		await(() -> check.isFinishing() ? true : null);
		assertEquals(str(R.string.certification_success), ShadowToast.getTextOfLatestToast());
		String type = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.authentication_types)[0];
		// After submitting, the backend holds the first type from the string array, the number,
		// and the state "wait".
		assertEquals(type + "|510104198803040021|wait",
				user.info.get("IdentityType") + "|" + user.info.get("IdentityCode") + "|" + user.info.get("IdentityCheckState"));
		// The front image must have been uploaded and stored as an http URL, not as a local path.
		assertTrue(String.valueOf(user.info.get("IdentityImageFront")).startsWith("http://"));

		// a later start reads the state from /api/profile/
		RuntimeEnvironment.getApplication().deleteFile(FileHelper.PROFILE);
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> FileHelper.readDataFromLocal(RuntimeEnvironment.getApplication(), FileHelper.PROFILE));
		PersonalInformationActivity again = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
		assertEquals(str(R.string.wait_for_audit), text(again, R.id.personal_information_integrity_certification_textview));
		// While the check awaits audit, the row is disabled and cannot be submitted twice.
		assertFalse(again.findViewById(R.id.personal_information_integrity_certification_rel).isEnabled());
	}

	@Test
	public void browsesATravellersLifePhotosPageByPage() throws Exception {
		User traveller = backend.addUser("13912000007", "pw1207", "旅人");
		// Photos 1 to 12 have heights 310 to 420 on a width of 200, so each one can be told apart
		// by its shape.
		for (int i = 1; i <= 12; i++) {
			seedPhoto(traveller, i);
		}
		// Logging in as a different user makes this someone else's gallery, so the add button must
		// be hidden.
		login(backend.addUser("13912000008", "pw1208", "看客"));
		LifePhotosActivity photos = Robolectric.buildActivity(LifePhotosActivity.class,
				new Intent().putExtra("userId", traveller.uid)).setup().visible().get();
		StaggeredGridView grid = grid(photos);
		assertEquals(View.GONE, photos.findViewById(R.id.life_photos_add_imageview).getVisibility());
		// The first page shows 10 of the 12 photos; a scroll to the bottom loads the other 2.
		// Another scroll finds no more and shows a toast.
		await(() -> rows(grid) == 10 ? true : null);
		scrollToBottom(photos, grid);
		await(() -> rows(grid) == 12 ? true : null);
		scrollToBottom(photos, grid);
		assertEquals(str(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		List<Float> shown = pictures(grid);
		assertEquals(12, shown.size());
		for (int i = 1; i < 12; i++) {
			// The ratio grows with the photo number, so newest first means the ratios must
			// strictly fall: 2.1 for photo 12 down to 1.55 for photo 1.
			assertTrue("newest first: " + shown, shown.get(i) < shown.get(i - 1));
		}
	}

	@Test
	public void deletesOneOfMyLifePhotosAfterConfirming() throws Exception {
		User user = backend.addUser("13912000009", "pw1209", "阿橙");
		seedPhoto(user, 1);
		seedPhoto(user, 2);
		StaggeredGridView grid = grid(myLifePhotos(user));
		await(() -> rows(grid) == 2 ? true : null);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
		await(() -> rows(grid) == 1 ? true : null);
		assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, user.lifePhotos.size());
		// 310 / 200 = 1.55 is photo 1's shape, proving that the newest photo was the one removed.
		assertEquals(1.55f, pictures(grid).get(0), 0.01f); // photo 1 stays
	}

	@Test
	public void uploadsALifePhotoFromTheCameraAndShowsIt() throws Exception {
		User user = backend.addUser("13912000010", "pw1210", "阿绿");
		seedPhoto(user, 1);
		LifePhotosActivity photos = myLifePhotos(user);
		StaggeredGridView grid = grid(photos);
		await(() -> rows(grid) == 1 ? true : null);
		photos.findViewById(R.id.life_photos_add_imageview).performClick();
		// The add button starts the upload screen, which is built from that intent, so the result
		// can later go back to the gallery.
		Intent open = started(photos, UploadLifePhotoActivity.class);
		UploadLifePhotoActivity upload = Robolectric.buildActivity(UploadLifePhotoActivity.class, open).setup().get();
		((EditText) upload.findViewById(R.id.upload_life_photos_describe_edittext)).setText("海边日落");
		takePhoto(upload, R.id.upload_life_photos_choose_imageview);
		upload.findViewById(R.id.upload_life_photos_upload_textview).performClick();
		await(() -> upload.isFinishing() ? true : null);
		assertEquals(str(R.string.upload_lifephoto_success), ShadowToast.getTextOfLatestToast());
		// Index 1 is the new entry, since photo 1 was seeded at index 0. Its label must be the
		// life-photo string.
		Map<String, Object> stored = user.lifePhotos.get(1);
		assertEquals("海边日落|" + str(R.string.life_photo), stored.get("Content") + "|" + stored.get("Label"));

		// Hands the upload screen's result back to the gallery by hand, which makes the gallery
		// reload.
		shadowOf(photos).receiveResult(open, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		await(() -> rows(grid) == 2 ? true : null);
		List<Float> shown = pictures(grid);
		// The new photo has ratio 1, and 1.55 is the seeded photo now in second place.
		assertEquals("the new picture (500 x 500) first", 1f, shown.get(0), 0.01f);
		assertEquals(1.55f, shown.get(1), 0.01f);
	}

	/** Login, the main screen (which syncs the profile), the personal tab and its "basic information" row. */
	private static PersonalInformationActivity myInformation(User user) throws Exception {
		// Stores the user's session; the main screen then syncs the profile into the local PROFILE
		// file.
		login(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// The personal tab reads that file, so the helper waits until the file exists before
		// switching tabs.
		await(() -> FileHelper.readDataFromLocal(main, FileHelper.PROFILE));
		((RadioButton) main.findViewById(R.id.self)).performClick();
		// Lets the tab switch finish before its row is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.self_basic_information_rel).performClick();
		return Robolectric.buildActivity(PersonalInformationActivity.class, started(main, PersonalInformationActivity.class)).setup().visible().get();
	}

	/**
	 * Goes through the info screen to the life-photos row, so the gallery opens for the logged-in
	 * user.
	 */
	private static LifePhotosActivity myLifePhotos(User user) throws Exception {
		PersonalInformationActivity info = myInformation(user);
		info.findViewById(R.id.personal_information_setting_life_photos_rel).performClick();
		return Robolectric.buildActivity(LifePhotosActivity.class, started(info, LifePhotosActivity.class)).setup().visible().get();
	}

	/**
	 * Pulls started intents in order and returns the first one for the given screen. Intents
	 * started before it are consumed and lost. If none matches, the test fails with the screen's
	 * name.
	 */
	private static Intent started(Activity from, Class<?> screen) {
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/**
	 * Opens the given info row and builds the input screen it starts, without making the screen
	 * visible.
	 */
	private static PersonalInformationInputActivity input(PersonalInformationActivity info, int row) {
		info.findViewById(row).performClick();
		return Robolectric.buildActivity(PersonalInformationInputActivity.class, started(info, PersonalInformationInputActivity.class)).setup().get();
	}

	/**
	 * Fills one field, presses the button, and waits for the screen to finish. It then requires
	 * the update-success toast, so a save that fails leaves the test waiting or failing here.
	 */
	private static void submit(Activity screen, int field, String value, int button) throws Exception {
		((EditText) screen.findViewById(field)).setText(value);
		screen.findViewById(button).performClick();
		await(() -> screen.isFinishing() ? true : null);
		assertEquals(str(R.string.update_success_prompt), ShadowToast.getTextOfLatestToast());
	}

	/** Turns the birthday wheels (indexes: years from 1900, months and days from 0) and confirms. */
	private static void pickBirthday(PersonalInformationActivity info, int year, int month, int day) {
		info.findViewById(R.id.personal_information_birthday_rel).performClick();
		// The wheels live in the latest AlertDialog's window, not in the activity.
		View wheels = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(year);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(month);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(day);
		wheels.findViewById(R.id.choose_time_alert_dialog_confirm_textview).performClick();
	}

	/** Opens the picture popup, takes a photo and plays the camera: it writes a picture where it was asked to. */
	private static void takePhoto(Activity screen, int slot) throws Exception {
		// Registers a fake media provider first, so the camera flow can reach MediaStore when the
		// picture is handled.
		Robolectric.setupContentProvider(JobTestSupport.MediaScanner.class, MediaStore.AUTHORITY);
		screen.findViewById(slot).performClick();
		popup().findViewById(R.id.choose_picture_pop_take_photo_btn).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent must carry EXTRA_OUTPUT. The fake camera writes a 640 x 480 JPEG at
		// that path.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The result carries no data, so the screen has to read the picture from the file it asked
		// for.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}


	/** Photo n of the user: 200 px wide, 300 + 10 n high. */
	private static void seedPhoto(User user, int n) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 300 + 10 * n, BufferedImage.TYPE_INT_RGB), "png", png);
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		// Ids are unique per user and photo; for example, user 7's photo 3 gets 900703.
		photo.put("Id", 900000 + user.uid * 100 + n);
		// The picture is served by the backend, and the stored value is what the app loads.
		photo.put("Photo", backend.storeFile("photo" + n + ".png", png.toByteArray()));
		user.lifePhotos.add(photo);
	}

	private static StaggeredGridView grid(LifePhotosActivity photos) {
		// The pull-to-refresh wrapper holds the real grid, which is the one tests scroll and
		// inspect.
		return ((PullToRefreshStaggeredGridView) photos.findViewById(R.id.life_photos_listview)).getRefreshableView();
	}

	private static int rows(StaggeredGridView grid) {
		// The grid's first child is the column container, and its children are the photo rows.
		return ((ViewGroup) grid.getChildAt(0)).getChildCount();
	}

	/** The pictures the rows show, as height / width, once Picasso has put them in (it batches them for 200 ms). */
	private static List<Float> pictures(StaggeredGridView grid) throws Exception {
		return await(() -> {
			// Each poll advances the main looper by 250 ms, past Picasso's batching, so delivered
			// images get set.
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			List<Float> shapes = new ArrayList<Float>();
			for (int i = 0; i < rows(grid); i++) {
				Drawable picture = ((ImageView) ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(i)).getChildAt(0)).getDrawable();
				// Any row still without a picture makes the whole poll yield null, so await tries
				// again.
				if (picture == null) {
					return null;
				}
				// Height over width identifies a seeded photo: n gives (300 + 10 n) / 200.
				shapes.add((float) picture.getIntrinsicHeight() / picture.getIntrinsicWidth());
			}
			return shapes;
		});
	}

	/** A finger's scroll down to the end of the grid, laid out at a phone's size once its pictures are in. */
	private static void scrollToBottom(Activity screen, StaggeredGridView grid) throws Exception {
		// Waits for the pictures first, so the rows have their real heights before layout.
		pictures(grid);
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The scroll end is the content height minus the visible height of the grid laid out at
		// 480 x 800.
		int end = grid.getChildAt(0).getHeight() - grid.getHeight();
		// Scrolling to one pixel short and then to the end produces a scroll change that lands on
		// the bottom edge.
		grid.scrollTo(0, end - 1);
		grid.scrollTo(0, end);
		// Runs the load-more work that reaching the bottom queued.
		ShadowLooper.idleMainLooper();
	}

	private static View popup() {
		// Popups are found through the application shadow, so this returns the latest popup shown
		// by any screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
