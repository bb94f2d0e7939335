package com.drameria.gis.raster;

import java.util.Hashtable;

/** Map types and the tile layers each is stacked from, bottom to top. Layer 198 is the route overlay. */
final class MapType {
	/** 0 road map */
	static final Hashtable MAP_SEQUENCES = new Hashtable();

	static {
		MAP_SEQUENCES.put(Integer.valueOf(0), new int[] {0});
	}
}
