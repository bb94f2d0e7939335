/*
 * Checks LoadingStringRequest, a Volley string request tied to an Activity. It covers how the
 * request decodes response bytes, and that its loading dialog closes when the request is cancelled
 * through the queue. Robolectric builds a real Activity for the dialog to attach to. The main
 * looper is idled by hand so that posted dialog work runs before each check.
 */
package com.briveno.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.NoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingStringRequestTest {

	/**
	 * Subclass that only opens the protected parseNetworkResponse for direct calls. Its URL is
	 * never contacted in these tests.
	 */
	static class CallerRequest extends LoadingStringRequest {
		CallerRequest(Activity activity) {
			super(Request.Method.POST, "http://www.appserver.example/api/auth/regist", null, null, activity);
		}

		Response<String> parse(NetworkResponse response) {
			return parseNetworkResponse(response);
		}
	}

	/** Chinese replies read as UTF-8 when the response names no charset, else in the named one. */
	@Test
	public void readsUtf8UnlessTold() throws Exception {
		CallerRequest request = new CallerRequest(Robolectric.buildActivity(Activity.class).setup().get());
		String json = "{\"status\":1,\"error\":{\"msg\":\"昵称已存在\"}}";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		// Volley's plain StringRequest falls back to ISO-8859-1 when no charset is named, which
		// would garble these bytes. Here they must decode as UTF-8.
		assertEquals(json, request.parse(new NetworkResponse(json.getBytes("UTF-8"), headers)).result);
		headers.put("Content-Type", "text/plain; charset=GBK");
		// With a charset named, the same text encoded as GBK must still come back intact, so the
		// header wins over the UTF-8 default.
		assertEquals(json, request.parse(new NetworkResponse(json.getBytes("GBK"), headers)).result);
	}

	/** The loading dialog can't be cancelled by the user, so cancelAll in onStop must take it down. */
	@Test
	public void loadingDialogEndsWithTheRequest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The queue is never started, so no dispatcher thread runs and the request never reaches
		// the network. Only its dialog and its cancel path are exercised.
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		// The tag is the activity, the same key that cancelAll uses below.
		queue.add(new CallerRequest(activity)).setTag(activity);
		// Runs work posted to the main thread, so the dialog is showing before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Cancelling by tag must dismiss the dialog even though no response ever arrived.
		queue.cancelAll(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
