// Stand-in for the AMap location SDK (a positioning device that can't be had here): it delivers no fix unless a test set one.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private static volatile AMapLocation fix;

	/** The fix that later requests report, with its place text (may be null) in the extras' "desc". */
	public static void setFix(double latitude, double longitude, String desc) {
		AMapLocation location = new AMapLocation(LocationProviderProxy.AMapNetwork);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		Bundle extras = new Bundle();
		extras.putString("desc", desc);
		location.setExtras(extras);
		fix = location;
	}

	/** No fix from now on, as at the start. */
	public static void clearFix() {
		fix = null;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * Reports the set fix once, ignoring minTime and minDistance; the AMap SDK keeps reporting.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final AMapLocation location = fix;
		if (location != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(location);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
	}

	public void destory() {
	}
}
