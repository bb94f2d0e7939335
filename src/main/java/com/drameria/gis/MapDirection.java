package com.drameria.gis;

/**
 * A computed direction: one polyline over the whole way and, per leg between waypoints, a route
 * whose steps index into that polyline.
 */
public class MapDirection {
	/**
	 * Shared by every route; step indices are vertex indices into it.
	 */
	public MapPolyline polyline;
	public MapRoute[] routes;
}
