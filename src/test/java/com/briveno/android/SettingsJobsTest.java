/*
 * Robolectric tests for the settings screen and for several standalone screens. Some share the
 * fake backend, through logged-in users, served files, and announced versions. The update tests
 * run the path from the version row through the app's download-service start to
 * AppDownloadService. Its outcome is then read from the next started activity, the notification,
 * or a dialog. The other tests each build a single screen from an intent, act on it, and check
 * toasts, visibility, results and finishing.
 */
package com.briveno.android;

import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.allthelucky.common.view.AutoImageIndicatorView;
import com.briveno.android.enums.MobileVersionState;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.MobileAppUpdateModel;
import com.briveno.android.model.ProfileModel;
import com.briveno.android.service.AppDownloadService;
import com.briveno.backend.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Settings and the other jobs: update check and download, cache, feedback, help, web page, photos, slides, connectivity. */
@RunWith(JobTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Shared by the tests in this class; tests that need users add their own, with distinct
	 * numbers.
	 */
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	/**
	 * Formats a resource string with its arguments, the same way the app builds its toast and
	 * dialog texts.
	 */
	private static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	@Test
	public void theVersionRowSaysLatestOrOffersTheUpdate() throws Exception {
		// Announcing the version the app reports must give the "latest" toast, with that version
		// formatted in.
		backend.announceVersion("1.0", "0.1", "", "");
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		settings.findViewById(R.id.system_settings_version_container_lin).performClick();
		// The toast comes after a backend reply, so it is polled for.
		await(() -> string(R.string.is_latest_version, "1.0").equals(ShadowToast.getTextOfLatestToast()) ? true : null);

		backend.announceVersion("2.0", "0.1", "更快了", "http://www.server.example/files/none.apk");
		settings.findViewById(R.id.system_settings_version_container_lin).performClick();
		// A newer version opens a dialog with its release notes. Accepting it must start the
		// download service with the announced URL.
		AlertDialog update = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(texts(update.getWindow().getDecorView()).contains("更快了"));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://www.server.example/files/none.apk", download.getStringExtra("url"));
		// With "0.1" announced in the same slot for both versions, the service gets the SUPPORT
		// state.
		assertEquals(MobileVersionState.SUPPORT, download.getSerializableExtra("versionState"));
	}

	@Test
	public void theUpdateIsDownloadedAndHandedToTheInstallerOrItsFailureReported() throws Exception {
		byte[] apk = "the new version".getBytes(StandardCharsets.UTF_8);
		// The served file becomes the downloaded APK, and the intent is the one the app itself
		// builds.
		Intent intent = downloadIntent(backend.storeFile("briveno.apk", apk), MobileVersionState.SUPPORT);
		// the package manager's part: the file parses as this app, signed as the installed one
		Context app = RuntimeEnvironment.getApplication();
		Signature signature = new Signature(new byte[] { 1, 2, 3 });
		// The installed app and the parsed archive get the same signature. This makes the
		// downloaded file look like a valid update of this package.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signature };
		// The archive info is registered at the temp path the download is expected to use: the app
		// name plus "-2.0.apk".
		File file = FileHelper.getTempFile(app, app.getString(R.string.app_name) + "-2.0.apk");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);

		// Each start gets its own start id: 1, 2 and 3 below.
		Robolectric.buildService(AppDownloadService.class, intent).create().startCommand(0, 1);
		Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must receive the file holding exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(string(R.string.notification_success_download), notificationText());

		// a download that fails is reported, in the notification or, for a forced update, in a dialog
		Robolectric.buildService(AppDownloadService.class, downloadIntent("http://www.server.example/files/gone.apk",
				MobileVersionState.SUPPORT)).create().startCommand(0, 2);
		// A missing file with SUPPORT reports the error only through the download notification.
		await(() -> string(R.string.toast_download_error).equals(notificationText()) ? true : null);
		Robolectric.buildService(AppDownloadService.class, downloadIntent("http://www.server.example/files/gone.apk",
				MobileVersionState.MUST_UPDATE)).create().startCommand(0, 3);
		AlertDialog failed = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
						.contains(string(R.string.toast_download_error)) ? ShadowAlertDialog.getLatestAlertDialog() : null);
		assertTrue(failed.isShowing());
	}

	/**
	 * Builds the update model and lets the application start the service, then takes the started
	 * intent. Tests therefore run with the app's own extras.
	 */
	private static Intent downloadIntent(String url, MobileVersionState state) {
		MobileAppUpdateModel update = new MobileAppUpdateModel();
		update.setNewestVersion("2.0");
		update.setDownloadUrl(url);
		update.setVersionState(state);
		MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
		application.startAppDownloadService(update);
		return shadowOf(application).getNextStartedService();
	}

	private static String notificationText() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the download notification by its id; the helper gives null while none is posted.
		Notification notification = shadowOf(manager).getNotification(R.id.notify_app_download);
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void theCacheSizeShowsAndClearingEmptiesIt() throws Exception {
		// Mounted external storage is needed for the external cache dir the size is read from.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "imageloader");
		cache.mkdirs();
		// 3 * 1024 * 1024 / 2 = 1572864 bytes, which is 1.5 MB and must show as "1.50MB".
		Files.write(new File(cache, "picture").toPath(), new byte[3 * 1024 * 1024 / 2]);
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		android.widget.TextView size = (android.widget.TextView) settings.findViewById(R.id.system_settings_cache_size_textview);
		assertEquals("1.50MB", size.getText().toString());

		settings.findViewById(R.id.system_settings_clear_cache_container_rel).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
		// Clearing finishes on the main looper within 300 ms. The size then reads "0.0MB" and the
		// folder is empty.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("0.0MB", size.getText().toString());
		assertEquals(string(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);
	}

	@Test
	public void feedbackIsSentIntoTheConversationButNotWhenEmpty() throws Exception {
		login(backend.addUser("13919000001", "secret1", "反馈者"));
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		settings.findViewById(R.id.system_settings_feedback_textview).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().visible().get();
		EditText content = (EditText) feedback.findViewById(R.id.umeng_fb_reply_content);

		// Text made only of spaces counts as empty and is refused with a toast.
		content.setText("   ");
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals(string(R.string.feedback_information_not_empty), ShadowToast.getTextOfLatestToast());
		content.setText("地图打不开");
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		ListView list = ((PullToRefreshListView) feedback.findViewById(R.id.umeng_fb_reply_list)).getRefreshableView();
		// The list counts only the sent message, not the header and footer views of the
		// pull-to-refresh list.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		ShadowLooper.idleMainLooper();
		// The row text must contain the full-width colon followed by the message.
		assertTrue(texts(list), texts(list).contains("：地图打不开"));
	}

	@Test
	public void helpSectionsOpenAndClose() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		View content = help.findViewById(R.id.help_laws_content_textview);
		assertEquals(View.GONE, content.getVisibility());
		help.findViewById(R.id.help_laws_rel).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		// Opening one section leaves the others closed.
		assertEquals(View.GONE, help.findViewById(R.id.help_spend_content_textview).getVisibility());
		help.findViewById(R.id.help_laws_rel).performClick();
		// Closing takes effect only after the main looper has run for a second.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void theWebPageLoadsItsLinkAndAnswersItsBridge() throws Exception {
		FreeExchangeActivity join = Robolectric.buildActivity(FreeExchangeActivity.class,
				new Intent().putExtra("type", "free_exchange")).setup().get();
		join.findViewById(R.id.free_exchange_clause_checkbox_textview).performClick();
		Intent clause = shadowOf(join).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, clause).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview_page_webview);
		assertEquals("http://www.tripswap.example/stipulation.html", shadowOf(web).getLastLoadedUrl());

		// The web client catches bridge calls in the page's URL scheme. A failure call must show
		// its message as a toast.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiyou::failure::%7B%22code%22%3A-1%2C%22message%22%3A%22%E5%A4%B1%E8%B4%A5%22%7D");
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiyou::success::%7B%22code%22%3A1008%7D");
		// After the two success calls, the page must be finishing, with updateScoreData set in its
		// result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiyou::success::%7B%22code%22%3A1001%7D");
		assertTrue(page.isFinishing());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("updateScoreData", false));

		// the points screen's invite page asks its caller for the share
		Intent invite = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://www.travel-points.example/invite.html");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The web screen must know it was started for a result, so the test starts it from a plain
		// caller with request code 304.
		caller.startActivityForResult(invite, 304);
		WebViewActivity invitePage = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		// Robolectric does not fill in the calling activity here, so the test sets it by hand.
		shadowOf(invitePage).setCallingActivity(caller.getComponentName());
		WebView inviteWeb = (WebView) invitePage.findViewById(R.id.webview_page_webview);
		shadowOf(inviteWeb).getWebViewClient().shouldOverrideUrlLoading(inviteWeb, "xiyou::success::%7B%22code%22%3A1016%7D");
		// The share success call must return RESULT_OK to the caller and close the page.
		assertEquals(Activity.RESULT_OK, shadowOf(invitePage).getResultCode());
		assertTrue(invitePage.isFinishing());
	}

	@Test
	public void photosShowFullScreenOnTheTappedOneAndATapCloses() {
		Intent intent = new Intent().putExtra("urls", new String[] { "http://www.server.example/files/a.png",
				"http://www.server.example/files/b.png", "http://www.server.example/files/c.png" }).putExtra("selectedID", 2);
		SeePictureActivity photos = Robolectric.buildActivity(SeePictureActivity.class, intent).setup().get();
		AutoImageIndicatorView pages = (AutoImageIndicatorView) photos.findViewById(R.id.see_picture_autoimageindicatorview);
		android.support.v4.view.ViewPager pager = JobTestSupport.find(pages, android.support.v4.view.ViewPager.class);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// Child 0 is the first attached page, not necessarily the selected one; a tap on any page
		// must close the screen.
		pager.getChildAt(0).performClick();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void featureSlidesEndWithOkOnBack() {
		// Both feature types must end the same way when back is pressed.
		for (String type : new String[] { "free_exchange", "local_service" }) {
			SlidingScreenActivity slides = Robolectric.buildActivity(SlidingScreenActivity.class,
					new Intent().putExtra("type", type)).setup().get();
			slides.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(Activity.RESULT_OK, shadowOf(slides).getResultCode());
			assertTrue(slides.isFinishing());
		}
	}

	@Test
	public void aReturningNetworkResyncsTheAccount() throws Exception {
		BackendServer.User user = backend.addUser("13919000002", "secret1", "旧名字");
		// login returns the application whose broadcasts the main screen listens to.
		final MainApplication application = login(user);
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		await(() -> FileHelper.readDataFromLocal(main, FileHelper.PROFILE));
		// Changing the user on the backend only takes effect in the app after a resync.
		user.nick = "新名字";
		// A connectivity change broadcast must trigger a fresh profile fetch into the local file.
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ProfileModel profile = await(() -> {
			ProfileModel p = (ProfileModel) FileHelper.readDataFromLocal(main, FileHelper.PROFILE);
			// Keeps polling until the saved profile shows the name changed on the backend.
			return "新名字".equals(p.getFullName()) ? p : null;
		});
		assertFalse(profile.getFullName().isEmpty());
		// Destroys the main screen, ending its life cycle inside this test.
		controller.destroy();
	}
}
