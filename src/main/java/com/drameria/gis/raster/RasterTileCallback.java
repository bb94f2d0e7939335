/*
 * Passes each tile the download manager finishes, on the download thread, to the static
 * RasterTileLayer handler along with this layer.
 */
package com.drameria.gis.raster;

import com.drameria.gis.drawing.IImage;

/** Hands downloaded tiles to their RasterTileLayer. */
final class RasterTileCallback implements TileDownloadCallback {
	private final RasterTileLayer layer;

	RasterTileCallback(RasterTileLayer layer) {
		this.layer = layer;
	}

	/**
	 * The image is null when the fetch failed.
	 */
	public void tileDownloaded(TileRequest request, IImage image) {
		RasterTileLayer.tileDownloaded(layer, request, image);
	}
}
