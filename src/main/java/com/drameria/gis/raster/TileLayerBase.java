package com.drameria.gis.raster;

import com.drameria.gis.MapDirection;
import com.drameria.gis.MapLayer;
import com.drameria.gis.drawing.IGraphics;

/** A layer of map tiles shown in a RasterMap; lock guards its state against the download thread. */
abstract class TileLayerBase extends MapLayer {
	/** Told when tiles have been drawn into the layer. */
	interface Listener {
		void done();
	}

	MapTileDownloadManager downloadManager;
	RasterMap mapView;
	RasterMap rasterMap;
	/**
	 * RasterMap also takes this lock when it changes centre, zoom and drag offset.
	 */
	final Object lock = new Object();
	/** Where the screen starts inside the layer's image. */
	int offsetX, offsetY;
	Listener m_Listener;

	TileLayerBase(int width, int height, RasterMap rasterMap) {
		// mapView and rasterMap are both set to the same map; width and height are not kept.
		this.mapView = rasterMap;
		this.rasterMap = rasterMap;
	}

	public boolean isDownloading() {
		// Without a manager, nothing counts as downloading.
		return downloadManager != null && downloadManager.isDownloading();
	}

	/** The view was moved by dx, dy screen pixels; the map view keeps the position. */
	public void onViewMoved(int dx, int dy) {
	}

	public abstract void clearCache();

	public abstract void setDirection(MapDirection dir);

	public abstract void setDirections(MapDirection[] dirs);

	public abstract void paintTiles(IGraphics g, int dx, int dy);

	public abstract void setDownloadManager(MapTileDownloadManager dwMgr);

	public abstract void refresh();

	public abstract void updateTiles();

	public abstract void pauseDownloads();

	public abstract void resumeDownloads();

	public abstract void loadPendingTiles();
}
