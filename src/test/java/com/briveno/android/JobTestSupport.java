package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briveno.backend.BackendServer;

/** What the job tests share: the backend stand-in, waiting on the app, its screen texts, a login. */
public final class JobTestSupport {
	private JobTestSupport() {
	}

	/** The backend stand-in, one for the whole run: test classes run with JobTestRunner. */
	public static BackendServer backend() throws Exception {
		return BackendServer.start();
	}

	/** Runs the main looper until the condition gives a value (15 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		T value;
		while ((value = condition.call()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(value);
		return value;
	}

	/** Runs the main looper until actual gives expected (15 s at most), and asserts it, so that a failure shows what it gave. */
	public static void awaitEquals(Object expected, Callable<?> actual) throws Exception {
		try {
			await(() -> expected.equals(actual.call()) ? true : null);
		} finally {
			assertEquals(expected, actual.call());
		}
	}

	/** Waits until the screen's loading dialogs are gone: its calls are answered. */
	public static void settle() throws Exception {
		ShadowLooper.idleMainLooper();
		await(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && !(dialog instanceof AlertDialog)) {
					return null;
				}
			}
			return true;
		});
	}

	/** A finger pulling a scroll view or list down from its top. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	/** Logs the user in through LoginActivity, as a user does, and waits for the session. */
	public static MainApplication login(BackendServer.User user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", "common")).setup().get();
		((EditText) login.findViewById(R.id.login_phone_edittext)).setText(user.phone);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(user.password);
		login.findViewById(R.id.login_login_textview).performClick();
		final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
		await(() -> application.getCookie().isEmpty() ? null : application.getCookie());
		return application;
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible text views under the view, each after " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The device's media scanner, which a camera start with a file output asks to scan it (target SDK 23). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
