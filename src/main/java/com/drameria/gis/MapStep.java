package com.drameria.gis;

import com.drameria.gis.geometry.GeoLatLng;

/**
 * One manoeuvre of a route: the polyline vertices firstLocationIndex..lastLocationIndex, entered
 * with the turn of calculatedDirectionType (or of directionCommandElements[2] when set).
 */
public class MapStep {
	/**
	 * The range is half-open: a position on the segment starting at lastLocationIndex belongs to
	 * the next step.
	 */
	public int firstLocationIndex, lastLocationIndex;
	/** in metres */
	public double distance;
	public String currentRoadName;
	public GeoLatLng lastLatLng;
	/**
	 * Starts with three null slots.
	 */
	public MapDirectionCommandElement[] directionCommandElements = new MapDirectionCommandElement[3];
	public MapDirectionCommandType calculatedDirectionType;
}
