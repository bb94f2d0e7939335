package com.drameria.gis.raster;

/** One tile to fetch: layer (map type), x, y and zoom. */
final class TileRequest {
	/**
	 * Final fields, so the worker and the callback can read the same request without locking.
	 */
	final int mapType, x, y, zoom;

	TileRequest(int mapType, int x, int y, int zoom) {
		this.mapType = mapType;
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}
