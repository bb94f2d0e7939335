// Stand-in for the AMap location SDK (a positioning device that can't be had here): no fix unless a test sets one.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static AMapLocation sFix;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** For tests: the fix that later location requests receive; null for none. */
	public static void setFix(AMapLocation fix) {
		sFix = fix;
	}

	/** The fix, if any, arrives on the main thread, like the device's would. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		mListeners.add(listener);
		final AMapLocation fix = sFix;
		if (fix != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListeners.contains(listener)) {
						listener.onLocationChanged(fix);
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		mListeners.remove(listener);
	}

	public void destory() {
		mListeners.clear();
	}
}
