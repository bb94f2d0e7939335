// Stand-in for the AMap location SDK's fix type (a positioning device that can't be had here); no fix is ever made.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return null;
	}
}
