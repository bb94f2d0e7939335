/*
 * Checks two pieces of app-wide state. HomeWatcherBroadcastReceiver must clear the static
 * MainApplication.mForegroundOperation flag on the right broadcast. NetWorkUtil.getNetworkState
 * must map the absence of an active network to 0.
 */
package com.briveno.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.briveno.android.MainApplication;
import com.briveno.android.utils.NetWorkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStateTest {

	/** Pushes become notifications once the home key sends the app to the background; other reasons don't count. */
	@Test
	public void homeKeyLeavesForeground() {
		Context context = RuntimeEnvironment.getApplication();
		// The flag is static and shared by all code in the process, so it is set to a known value
		// first.
		MainApplication.mForegroundOperation = true;
		HomeWatcherBroadcastReceiver receiver = new HomeWatcherBroadcastReceiver();
		// Closing system dialogs for another reason leaves the flag set; only the "homekey" reason
		// clears it.
		receiver.onReceive(context, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
		assertTrue(MainApplication.mForegroundOperation);
		receiver.onReceive(context, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		assertFalse(MainApplication.mForegroundOperation);
	}

	/** MainActivity reloads its data when the reported state is not 0. */
	@Test
	public void networkStateZeroMeansOffline() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's ConnectivityManager starts with an active network, so the state is
		// nonzero.
		assertTrue(NetWorkUtil.getNetworkState(context) != 0);
		// With no active network info, the method must return 0 rather than fail on the null.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(0, NetWorkUtil.getNetworkState(context));
	}
}
