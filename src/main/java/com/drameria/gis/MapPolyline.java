package com.drameria.gis;

import com.drameria.gis.geometry.GeoLatLng;

/**
 * The vertices of a direction, each with a zoom level 0..numLevels-1 (higher levels stay visible
 * at lower zooms).
 */
public class MapPolyline {
	public int numLevels;
	private final GeoLatLng[] points;
	private final int[] levels;

	/**
	 * The arrays are kept as given, not copied; levels needs an entry per point for getLevel.
	 */
	public MapPolyline(GeoLatLng[] points, int[] levels, int numLevels) {
		this.points = points;
		this.levels = levels;
		this.numLevels = numLevels;
	}

	public int getVertexCount() {
		return points.length;
	}

	public GeoLatLng getVertex(int i) {
		return points[i];
	}

	public int getLevel(int i) {
		return levels[i];
	}

	public GeoLatLng[] getPoints() {
		return points;
	}

	/** Length in metres along the vertices fromIdx..toIdx. */
	public double getLength(int fromIdx, int toIdx) {
		// Sums kilometres and returns them as metres; fromIdx ≥ toIdx gives 0.
		double km = 0;
		for (int i = fromIdx; i < toIdx; i++) {
			km += points[i].distanceFrom(points[i + 1]);
		}
		return km * 1000;
	}
}
