package com.drameria.gis.navigation;

/** A place on a direction: route, step and polyline vertex index; routeIndex -1 means not set. */
final class WalkOnRoute {
	/**
	 * Starts at -1, so a fresh instance reads as not set.
	 */
	int routeIndex = -1, stepIndex, pointIndex;
}
