package com.drameria.gis.raster;

/** Map settings. */
public final class MapConfiguration {
	/** Draw routes as lines from the route itself instead of asking for route overlay tiles. */
	public static boolean preferCache = false;
}
