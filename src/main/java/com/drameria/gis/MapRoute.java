package com.drameria.gis;

/** One leg of a direction. */
public class MapRoute {
	/**
	 * Each step covers a vertex range of the direction's polyline.
	 */
	public MapStep[] steps;
}
