package com.drameria.gis.raster;

import com.drameria.gis.drawing.IImage;

/** Told, on the download thread, when a requested tile has arrived; image is null when it failed. */
interface TileDownloadCallback {
	/**
	 * Called with the manager's lock no longer held, so it may call back into the manager.
	 */
	void tileDownloaded(TileRequest request, IImage image);
}
