package com.drameria.gis.raster;

import com.drameria.gis.MapDirection;
import com.drameria.gis.drawing.GraphicsFactory;
import com.drameria.gis.drawing.IImage;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.geometry.GeoLatLngBounds;
import com.drameria.gis.geometry.GeoPoint;

/**
 * The map view: a screen showing a tile map around a centre at a zoom, with the route. The map is
 * composed width x height around the centre, larger than the screen, so that the screen can be
 * moved a little without new tiles. Pixels are Web Mercator, 256 << zoom around the world.
 */
public class RasterMap {
	private static final GraphicsFactory GRAPHICS = new GraphicsFactory();

	final int width, height;
	private final int screenWidth, screenHeight, mapType;
	final RasterTileLayer tileLayer;
	private final IImage screen;
	private GeoLatLng center = new GeoLatLng(), screenCenter = new GeoLatLng();
	private int zoom, movedX, movedY;

	public RasterMap(int width, int height, int screenWidth, int screenHeight, int mapType,
			MapTileDownloadManager downloadManager) {
		this.width = width;
		this.height = height;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.mapType = mapType;
		this.screen = GRAPHICS.createImage(screenWidth, screenHeight);
		this.tileLayer = new RasterTileLayer(width, height, downloadManager, this);
		tileLayer.m_Listener = this::redraw;
	}

	public static GraphicsFactory getAbstractGraphicsFactory() {
		return GRAPHICS;
	}

	public static GeoPoint fromLatLngToPixel(GeoLatLng latLng, int zoom) {
		// size is the world width in pixels: 256 * 2^zoom, so zoom 2 gives 1024 and longitude 0
		// lands at x 512.
		double size = 256.0 * (1 << zoom);
		double sin = Math.sin(Math.toRadians(latLng.lat()));
		return new GeoPoint((latLng.lng() + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size);
	}

	public static GeoLatLng fromPixelToLatLng(GeoPoint p, int zoom) {
		double size = 256.0 * (1 << zoom);
		GeoLatLng latLng = new GeoLatLng();
		latLng.x = p.x / size * 360 - 180;
		// The inverse of fromLatLngToPixel's y: y = size / 2 gives latitude 0.
		latLng.y = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * p.y / size))));
		return latLng;
	}

	/** The lat/lng bounds of a rectangle of pixels. */
	static GeoLatLngBounds pixelBounds(double x, double y, double w, double h, int zoom) {
		GeoLatLng nw = fromPixelToLatLng(new GeoPoint(x, y), zoom);
		GeoLatLng se = fromPixelToLatLng(new GeoPoint(x + w, y + h), zoom);
		GeoLatLngBounds b = new GeoLatLngBounds();
		// Pixel y grows downward, so the south edge comes from se and the rect starts at the
		// south-west corner.
		b.setRect(nw.x, se.y, se.x - nw.x, nw.y - se.y);
		return b;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMapWidth() {
		return width;
	}

	public int getMapHeight() {
		return height;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getZoom() {
		return zoom;
	}

	public int getMapType() {
		return mapType;
	}

	/** The centre of the composed map. */
	public GeoLatLng getCenter() {
		return center;
	}

	/** The centre of the screen, which moves away from the map's centre as the view is moved. */
	public GeoLatLng getScreenCenter() {
		return screenCenter;
	}

	/** The screen as last drawn. */
	public IImage getScreen() {
		return screen;
	}

	public GeoLatLngBounds getMapBounds() {
		GeoPoint c = fromLatLngToPixel(center, zoom);
		return pixelBounds(c.x - width / 2.0, c.y - height / 2.0, width, height, zoom);
	}

	/** Position in the composed map. */
	public GeoPoint fromLatLngToMapPixel(GeoLatLng latLng) {
		GeoPoint c = fromLatLngToPixel(center, zoom);
		GeoPoint p = fromLatLngToPixel(latLng, zoom);
		return new GeoPoint(p.x - c.x + width / 2.0, p.y - c.y + height / 2.0);
	}

	/** Centres the screen and the map on latLng and composes the map anew. */
	public void setCenter(GeoLatLng latLng, int zoom) {
		// Under the layer's lock because the layer's state is guarded against the download thread.
		synchronized (tileLayer.lock) {
			this.center = new GeoLatLng(latLng);
			this.screenCenter = this.center;
			this.zoom = zoom;
			movedX = movedY = 0;
		}
		// Called after the lock is released.
		tileLayer.updateTiles();
	}

	/** Moves the screen's content by dx, dy pixels, as dragging does. */
	public void moveBy(int dx, int dy) {
		synchronized (tileLayer.lock) {
			movedX += dx;
			// movedX and movedY sum all drags since the last setCenter.
			movedY += dy;
			GeoPoint c = fromLatLngToPixel(center, zoom);
			// The screen centre moves against the drag: dragging 10 px right puts it 10 px west of
			// the map's centre.
			screenCenter = fromPixelToLatLng(new GeoPoint(c.x - movedX, c.y - movedY), zoom);
		}
		tileLayer.onViewMoved(dx, dy);
		redraw();
	}

	/** Shows the route (null: none) over the map. */
	public void setDirection(MapDirection dir) {
		tileLayer.setDirection(dir);
		if (dir != null) {
			// Composes the map afresh around where the screen is now, with the new route, and
			// resets the drag offset.
			setCenter(screenCenter, zoom);
		}
	}

	public void redraw() {
		// redraw runs from both moveBy and the layer's listener; locking screen keeps two paints
		// from mixing.
		synchronized (screen) {
			tileLayer.paintTiles(screen.getGraphics(), movedX, movedY);
		}
	}

	/** Fetches the tiles that the screen lacks after a move. */
	public void requestTiles() {
		tileLayer.loadPendingTiles();
	}
}
