package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.find;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.texts;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.allthelucky.common.view.AutoImageIndicatorView;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ProfileModel;
import com.briveno.backend.BackendServer;

/**
 * The start as a user makes it: launcher, splash, advertising page, guide, main screen with the update check
 * answered by the backend stand-in; and a start after a login, which syncs the account. Prints the texts of the screen it reaches and writes it to
 * target/launcher-screen.png.
 */
@RunWith(JobTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	@Test
	public void startsFromTheLauncherToTheHomepageAndOffersTheNewerVersion() throws Exception {
		// Announces a newer version for the update check to find; its feature text and link come
		// back in the dialog and in the download service below.
		backend.announceVersion("9.0", "0.1", "新功能", "http://www.server.example/briveno.apk");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Polled, since the splash may start the next screen only after some looper work.
		Intent advertising = await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(AdvertisingActivity.class.getName(), advertising.getComponent().getClassName());

		AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class, advertising).setup().get();
		// Runs 6 s of simulated main-looper time so that delayed work on the advertising page runs
		// before the guide intent is read.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Intent guide = shadowOf(ad).getNextStartedActivity();
		assertEquals(SlidingScreenActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("normal", guide.getStringExtra("type"));

		SlidingScreenActivity sliding = Robolectric.buildActivity(SlidingScreenActivity.class, guide).setup().visible().get();
		AutoImageIndicatorView pages = (AutoImageIndicatorView) sliding.findViewById(R.id.splash_indicate_view);
		// Jumps to page index 3 and idles so that the pager has built that page's views before
		// they are clicked.
		pages.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		ViewPager pager = find(pages, ViewPager.class);
		// Clicks every child the pager holds rather than one index, since child order needn't
		// match page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		Intent main = shadowOf(sliding).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Leaving the guide clears the first-start flag, and that is what lets the later start at
		// the end skip it.
		assertFalse(((MainApplication) RuntimeEnvironment.getApplication()).isFirstStartApp());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
		assertTrue(((RadioButton) mainActivity.findViewById(R.id.homepage)).isChecked());
		assertTrue(mainActivity.getSupportFragmentManager().findFragmentByTag(MainActivity.HOMEPAGE_TAG).isVisible());

		AlertDialog update = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		String dialogTexts = texts(update.getWindow().getDecorView());
		assertTrue(dialogTexts, dialogTexts.contains("新功能"));
		System.out.println("Screen: " + texts(mainActivity.getWindow().getDecorView()));
		System.out.println("Dialog: " + dialogTexts);
		// Draws the main window's decor view, not the dialog's.
		screenshot(mainActivity.getWindow().getDecorView(), new File("target/launcher-screen.png"));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button starts the download service with the version and link announced at
		// the start.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("9.0", download.getStringExtra("newestVersion"));
		assertEquals("http://www.server.example/briveno.apk", download.getStringExtra("url"));

		// a later start skips the guide
		AdvertisingActivity again = Robolectric.buildActivity(AdvertisingActivity.class, advertising).setup().get();
		// The same advertising intent, with skip tapped, now goes straight to MainActivity.
		again.findViewById(R.id.advertising_skip_textview).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoggedInStartSyncsTheAccount() throws Exception {
		BackendServer.User user = backend.addUser("13800138000", "secret1", "小明");
		final MainApplication application = login(user);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The profile appears in local storage only after MainActivity's account sync is answered,
		// so it is polled until readable.
		ProfileModel profile = await(() -> (ProfileModel) FileHelper.readDataFromLocal(main, FileHelper.PROFILE));
		assertEquals("小明", profile.getFullName());
		Intent push = shadowOf(application).getNextStartedService();
		// The push service gets a user name made from a fixed prefix and the user's id.
		assertEquals("tripapp_" + user.uid, push.getStringExtra("uname"));
	}

	private static void screenshot(View root, File file) throws Exception {
		// A fixed 480x800 measure and layout size the tree to match the bitmap, whatever the test
		// display is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Creates the target folder if it is absent, since FileOutputStream doesn't.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
