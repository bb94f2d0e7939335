// Stand-in for the AMap location SDK's listener (a positioning device that can't be had here).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
