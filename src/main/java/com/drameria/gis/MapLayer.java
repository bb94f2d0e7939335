package com.drameria.gis;

import com.drameria.gis.geometry.GeoPoint;

/** Base of the map's layers. */
public abstract class MapLayer {

	/** The index x, y of the 256-px tile holding a point at the given zoom. */
	public static GeoPoint convertCoordindates2Tiles(double lat, double lng, int zoom) {
		// Zoom 12: n = 4096, so longitude 120.15 gives x = floor(300.15 / 360 × 4096) = 3415.
		double n = 1 << zoom;
		double latRad = Math.toRadians(lat);
		return new GeoPoint(Math.floor((lng + 180) / 360 * n),
				Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n));
	}
}
