// Stand-in for the AMap location SDK's fix type (a positioning device that can't be had here); made only by LocationManagerProxy.setFix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	AMapLocation(String provider) {
		super(provider);
	}

	/**
	 * Always null here; an AMap fix carries its city name.
	 */
	public String getCity() {
		return null;
	}
}
