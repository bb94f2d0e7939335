package com.drameria.gis.geometry;

/**
 * A point on the earth: x is the longitude, y the latitude, both in degrees.
 */
public class GeoLatLng {
	private static final double EARTH_RADIUS_KM = 6371.0;

	public double x, y;

	public GeoLatLng() {
	}

	public GeoLatLng(GeoLatLng p) {
		this.x = p.x;
		this.y = p.y;
	}

	public double lat() {
		return y;
	}

	public double lng() {
		return x;
	}

	/** Great-circle distance in km. */
	public double distanceFrom(GeoLatLng p) {
		return distance(this, p);
	}

	/** Great-circle (haversine) distance in km. */
	public static double distance(GeoLatLng a, GeoLatLng b) {
		double dLat = Math.toRadians(b.y - a.y), dLng = Math.toRadians(b.x - a.x);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.y))
				* Math.cos(Math.toRadians(b.y)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 0.001° of latitude gives 2 × 6371 × 0.001 × π/180 ≈ 0.111 km.
		return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Initial bearing from one point to another in degrees, 0 (north) to 360 clockwise. */
	public static double azimuthTo(GeoLatLng from, GeoLatLng to) {
		double lat1 = Math.toRadians(from.y), lat2 = Math.toRadians(to.y);
		double dLng = Math.toRadians(to.x - from.x);
		double az = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		// atan2 gives (−180, 180]; negatives are shifted up, so due west, −90, becomes 270.
		return az < 0 ? az + 360 : az;
	}
}
