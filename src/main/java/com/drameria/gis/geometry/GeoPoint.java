package com.drameria.gis.geometry;

/** A point in pixels (world or screen). */
public class GeoPoint {
	public double x, y;

	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * Straight-line distance in pixels.
	 */
	public double distance(GeoPoint p) {
		return Math.hypot(p.x - x, p.y - y);
	}
}
