/*
 * Drives each account flow through the app's real activities under Robolectric, against a backend
 * that JobTestSupport starts once for the class. Each test adds its own users with distinct phone
 * numbers, then taps views by id and types into fields. The app's network calls complete
 * asynchronously, so results are polled with until and await rather than read right after a click.
 * Activities the app starts are built by hand from the intent the shadow recorded, and their
 * results are handed back with receiveResult. A MainActivity controller, when a test builds one,
 * is torn down after each test.
 */
package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briveno.android.JobTestSupport.await;
import static com.briveno.android.JobTestSupport.login;
import static com.briveno.android.JobTestSupport.pullDown;
import static com.briveno.android.JobTestSupport.texts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.briveno.android.model.ApplicationModel;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.backend.BackendServer;
import com.briveno.backend.BackendServer.User;

/** The account jobs: logging in, registering, a forgotten password, the personal tab, inviting, logging out and quitting, from the app's start against the backend stand-in. */
@RunWith(JobTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * The failed-login message the backend answers, compared with the latest toast text.
	 */
	private static final String WRONG = "用户名或密码错误";
	private static BackendServer backend;
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	/**
	 * Set by personalTab or by a test so that closeMain can tear it down; it stays null in tests
	 * that use only the login screen.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = JobTestSupport.backend();
	}

	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void logsInOnThePersonalTabAfterAShortAndAWrongPassword() throws Exception {
		User user = backend.addUser("13911000001", "secret1", "小林");
		View tab = personalTab();
		type(tab, R.id.self_account_edittext, user.phone);
		// Five characters fail the app's length check before any request is made.
		type(tab, R.id.self_password_edittext, "12345");
		tab.findViewById(R.id.self_login_textview).performClick();
		// Waits long enough for a request, had one been sent, to come back before checking that no
		// wrong-password toast appeared.
		Thread.sleep(800);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.the_password_isnot_less_than_6)));
		assertFalse(ShadowToast.showedToast(WRONG)); // nothing was sent

		type(tab, R.id.self_password_edittext, "wrong66");
		tab.findViewById(R.id.self_login_textview).performClick();
		until(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
		type(tab, R.id.self_password_edittext, "secret1");
		tab.findViewById(R.id.self_login_textview).performClick();
		// Success shows as the tab's nickname line.
		until(() -> texts(tab).contains(app.getString(R.string.nickname, "小林")));
		assertEquals(View.GONE, tab.findViewById(R.id.self_unlogin_container_rel).getVisibility());
		assertEquals(user.uid, app.getApplicationModel().getUid());
	}

	@Test
	public void logsInWithAnEmailAndKeepsThePasswordOnlyWhenRemembered() throws Exception {
		User user = backend.addUser("xiaolin@mail.example", "secret1", "小林");
		LoginActivity login = loginScreen();
		// Switches the form to email login; the address sits in the user's phone field, as addUser
		// was given it.
		login.findViewById(R.id.login_email_textview).performClick();
		type(login.getWindow().getDecorView(), R.id.login_phone_edittext, user.phone);
		type(login.getWindow().getDecorView(), R.id.login_password_edittext, "secret1");
		login.findViewById(R.id.login_login_textview).performClick();
		until(() -> login.isFinishing());
		assertEquals(user.uid, app.getApplicationModel().getUid());
		// Remember-password is left unchecked, so the saved model's password is expected to be
		// empty.
		assertEquals("", app.getApplicationModel().getPassword());
	}

	@Test
	public void logsInWithQqOnTheTabAndFindsTheSameAccountFromLoginActivity() throws Exception {
		// Sets the user the sign-in SDK answers for QQ, given as id, nickname, gender and city.
		Platform.setUser(QQ.NAME, "qq-1391101", "青青", "f", "杭州");
		View tab = personalTab();
		tab.findViewById(R.id.self_qq_button).performClick();
		until(() -> texts(tab).contains(app.getString(R.string.nickname, "青青")));
		User made = backend.userById(String.valueOf(app.getApplicationModel().getUid()));
		assertEquals("青青", made.nick);
		// The gender "f" passed in is expected to be recorded as "g".
		assertEquals("g", made.gender);
		assertEquals("杭州", made.city.get("CityName"));

		// a second sign-in, now with a city the backend doesn't know and no gender
		app.setCookie("");
		Platform.setUser(QQ.NAME, "qq-1391101", "青青", null, "巴黎");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_qq_button).performClick();
		until(() -> login.isFinishing());
		assertFalse(app.getCookie().isEmpty());
		// The unknown city and missing gender must lead back to the same account, not a new one.
		assertEquals(made.uid, app.getApplicationModel().getUid());
	}

	@Test
	public void registersWithTheTextMessageCodeAndIsLoggedIn() throws Exception {
		User inviter = backend.addUser("13911000002", "secret2", "小白");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_register_textview).performClick();
		Intent registerIntent = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
		View form = register.getWindow().getDecorView();
		type(form, R.id.register_phone_edittext, "13911000003");
		type(form, R.id.register_password_edittext, "secret3");
		type(form, R.id.register_nickname_edittext, "小红");
		// The inviter's uid serves as the invite code and is checked later as invitedBy.
		type(form, R.id.register_invite_code_edittext, String.valueOf(inviter.uid));
		register.findViewById(R.id.register_register_textview).performClick();
		// Registering sends the code and then opens the code screen, so the test waits for the
		// started intent.
		Intent codeIntent = await(() -> shadowOf(register).getNextStartedActivity());
		assertEquals(IdentifyingCodeActivity.class.getName(), codeIntent.getComponent().getClassName());

		IdentifyingCodeActivity code = Robolectric.buildActivity(IdentifyingCodeActivity.class, codeIntent).setup().get();
		// The code is taken from what the backend recorded as sent to this number.
		type(code.getWindow().getDecorView(), R.id.identifying_code_code_edittext, backend.textMessageCode("13911000003"));
		code.findViewById(R.id.identifying_code_submit_textview).performClick();
		until(() -> code.isFinishing());
		// Results are passed back by hand because each activity was built separately: the code
		// screen, then the register screen, then login, each expected to finish.
		shadowOf(register).receiveResult(codeIntent, shadowOf(code).getResultCode(), null);
		assertTrue(register.isFinishing());
		shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());

		User made = backend.userByPhone("13911000003");
		assertEquals("小红", made.nick);
		assertEquals("secret3", made.password);
		assertEquals(inviter.uid, made.invitedBy);
		assertFalse(app.getCookie().isEmpty());
		assertEquals(made.uid, app.getApplicationModel().getUid());
	}

	@Test
	public void resetsAForgottenPasswordWithTheTextMessageCode() throws Exception {
		User user = backend.addUser("13911000004", "oldpass1", "小周");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_forget_password_textview).performClick();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		View screen = forget.getWindow().getDecorView();
		type(screen, R.id.forget_password_phone_edittext, user.phone);
		forget.findViewById(R.id.forget_password_obtain_textview).performClick();
		// Polls until the backend has recorded a code for the number.
		String sent = await(() -> backend.textMessageCode(user.phone));
		type(screen, R.id.forget_password_invite_code_edittext, sent);
		type(screen, R.id.forget_password_password_edittext, "newpass1");
		type(screen, R.id.forget_password_repeat_password_edittext, "newpass1");
		forget.findViewById(R.id.forget_password_submit_textview).performClick();
		until(() -> forget.isFinishing());
		assertEquals(app.getString(R.string.change_password_successfully_the_need_to_re_login), ShadowToast.getTextOfLatestToast());

		View loginScreen = login.getWindow().getDecorView();
		type(loginScreen, R.id.login_phone_edittext, user.phone);
		type(loginScreen, R.id.login_password_edittext, "oldpass1");
		login.findViewById(R.id.login_login_textview).performClick();
		// The old password must now fail, and the backend must hold the new one.
		until(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass1", user.password);
		login(user);
	}

	@Test
	public void thePersonalTabShowsMyProfileAndPullDownReloadsIt() throws Exception {
		User me = backend.addUser("13911000005", "secret1", "小吴");
		// Avatar widths 37 and later 41 tell the first picture from the reloaded one.
		me.avatar = backend.storeFile("me.png", png(37, 23));
		for (String phone : new String[] { "13911000006", "13911000007" }) {
			backend.addUser(phone, "secret1", "粉丝").following.add(me.uid);
		}
		me.following.add(backend.userByPhone("13911000006").uid);
		login(me);
		View tab = personalTab();
		until(() -> texts(tab).contains(app.getString(R.string.fans_count, 2)));
		assertTrue(texts(tab).contains(app.getString(R.string.concern_count, 1)));
		assertTrue(texts(tab).contains(app.getString(R.string.nickname, "小吴")));
		awaitAvatar(tab, 37);

		backend.addUser("13911000008", "secret1", "粉丝").following.add(me.uid);
		me.avatar = backend.storeFile("new.png", png(41, 29));
		// The third follower and the new avatar exist only on the backend, so only a reload can
		// show them.
		pullDown(tab.findViewById(R.id.self_scrollview));
		until(() -> texts(tab).contains(app.getString(R.string.fans_count, 3)));
		awaitAvatar(tab, 41);
	}

	@Test
	public void changesMyAvatarWithAGalleryPictureCropped() throws Exception {
		User me = backend.addUser("13911000009", "secret1", "小郑");
		login(me);
		View tab = personalTab();
		// the device: a mounted card and a gallery app, which answers a picture
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a gallery for the pick intent so the app's pick request resolves.
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery";
		gallery.activityInfo.name = "Gallery";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/image"), gallery);
		tab.findViewById(R.id.self_avatar_container_fr).performClick();
		latestPopup().findViewById(R.id.choose_picture_pop_confidential_btn).performClick();
		Intent pick = shadowOf(main.get()).getNextStartedActivity();
		File picture = new File(app.getCacheDir(), "picture.png");
		// The gallery answers a 300 by 200 picture, after which the app is expected to ask for a
		// crop.
		java.nio.file.Files.write(picture.toPath(), png(300, 200));
		shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answers a 144 by 144 bitmap in its data extra; that width is checked below.
		shadowOf(main.get()).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));

		// Polls until the upload has set the backend user's avatar, then the app's model must hold
		// that same value.
		String avatar = await(() -> me.avatar.isEmpty() ? null : me.avatar);
		until(() -> avatar.equals(app.getApplicationModel().getAvatar()));
		awaitAvatar(tab, 144);
		// The stored file itself must decode to the cropped width.
		try (InputStream in = new URL(avatar).openStream()) {
			assertEquals(144, android.graphics.BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void invitesFriendsFromThePersonalTabAndFromABannerPage() throws Exception {
		User me = backend.addUser("13911000010", "secret1", "小何");
		login(me);
		View tab = personalTab();
		tab.findViewById(R.id.self_invite_friends_rel).performClick();
		latestPopup().findViewById(R.id.share_qq).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		// The last recorded share is the one just made.
		Platform.ShareParams qq = Platform.shares.get(Platform.shares.size() - 1);
		assertEquals(QQ.NAME, qq.platform);
		assertEquals(app.getString(R.string.friends_share_title, "小何"), qq.title);
		assertEquals(app.getString(R.string.friends_share_content2, me.uid), qq.text);
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.briveno.android", qq.titleUrl);

		main.get().findViewById(R.id.homepage).performClick();
		ShadowLooper.idleMainLooper();
		main.get().onActivityResult(304, Activity.RESULT_OK, null); // the banner's web page answers OK
		latestPopup().findViewById(R.id.share_pengyouquan).performClick();
		Platform.ShareParams moments = Platform.shares.get(Platform.shares.size() - 1);
		assertEquals(WechatMoments.NAME, moments.platform);
		// Moments may split the title and text differently, so only the joined text must match the
		// QQ share.
		assertEquals(qq.title + qq.text, moments.title + moments.text);
		assertEquals(qq.titleUrl, moments.url);
	}

	@Test
	public void aStartFromTheInvitePageOffersTheShareOnTheHomepageUnlessLeftFirst() throws Exception {
		login(backend.addUser("13911000013", "secret1", "小邀"));
		Intent invited = new Intent().putExtra("inviteFriends", true);
		// The first start is destroyed at once and the 3-second wait then runs out, so anything it
		// scheduled fires after it is gone.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, invited).setup();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		main = Robolectric.buildActivity(MainActivity.class, invited).setup();
		// The second start is paused across the wait and then resumed, after which the latest
		// popup must be the share popup and still showing.
		main.pause();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		main.resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof SharePopupWindow);
		latestPopup();
	}

	@Test
	public void logsOutFromTheSystemSettings() throws Exception {
		User me = backend.addUser("13911000011", "secret1", "小冯");
		login(me);
		// Kept so the test can check afterwards that the backend no longer accepts this session.
		String session = app.getCookie();
		View tab = personalTab();
		until(() -> texts(tab).contains(app.getString(R.string.nickname, "小冯")));
		// A non-zero count that logout must reset.
		app.cacheData.likeMessageCount = 3;
		tab.findViewById(R.id.self_system_settings_rel).performClick();
		Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class, settingsIntent).setup().get();
		settings.findViewById(R.id.system_settings_logout_textview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_textview).performClick();
		until(() -> settings.isFinishing());

		// Main is stopped while settings is in front, then given its result and restarted, as on a
		// real return.
		main.pause().stop();
		shadowOf(main.get()).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		main.restart().resume();
		assertEquals("", app.getCookie());
		assertEquals(0, app.cacheData.likeMessageCount);
		ApplicationModel model = app.getApplicationModel();
		// Logout clears the uid but keeps the phone number for the next login.
		assertEquals(0, model.getUid());
		assertEquals(me.phone, model.getPhoneNumber());
		assertTrue(((RadioButton) main.get().findViewById(R.id.homepage)).isChecked());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.self_unlogin_container_rel).getVisibility());
		// Status 2 from the profile call shows the backend has ended the old session.
		assertEquals(2, status("/api/profile/", session));
	}

	@Test
	public void quitsOnASecondBackWithinTwoSeconds() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the toast; a second one within two seconds finishes the
		// activity and kills the process.
		main.get().dispatchKeyEvent(back);
		assertEquals(app.getString(R.string.press_again_to_exit_the_program), ShadowToast.getTextOfLatestToast());
		assertFalse(main.get().isFinishing());
		main.get().dispatchKeyEvent(back);
		assertTrue(main.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** MainActivity with the personal tab chosen; answers the tab's view. */
	private View personalTab() {
		// Stored in main so that closeMain tears it down.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.self).performClick();
		ShadowLooper.idleMainLooper();
		return main.get().getSupportFragmentManager().findFragmentByTag(MainActivity.PERSONAL_TAG).getView();
	}

	private static LoginActivity loginScreen() {
		// Built with the same type extra the message screen passes on its login link.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", "common")).setup().get();
	}

	private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// False is mapped to null, which await, as its other uses here show, treats as not ready
		// yet.
		await(() -> condition.call() ? true : null);
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private View latestPopup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Fails at once if the latest popup has already closed.
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Waits until the tab's avatar shows a picture of that width. */
	private static void awaitAvatar(View tab, int width) throws Exception {
		ImageView avatar = (ImageView) tab.findViewById(R.id.self_avatar_imageview);
		// The picture loads over the network, so this waits for a bitmap drawable of that exact
		// width.
		until(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == width);
	}


	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The status of a backend call made with that session cookie. */
	private static int status(String path, String cookie) throws Exception {
		// Calls the backend directly with the given cookie, bypassing the app.
		HttpURLConnection call = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
		call.setRequestProperty("Cookie", cookie);
		// getInputStream throws for HTTP codes of 400 and above, which fails the test; otherwise
		// only the JSON status is read.
		try (InputStream in = call.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("status");
		}
	}
}
