package com.drameria.gis.geometry;

/**
 * Bounds in degrees: x is the west longitude, y the south latitude.
 */
public class GeoLatLngBounds extends GeoBounds {

	public GeoLatLngBounds() {
		super(0, 0, 0, 0);
	}

	public boolean containsLatLng(GeoLatLng p) {
		// West and south edges are included, east and north excluded; there is no wrap across
		// 180°.
		return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
	}
}
