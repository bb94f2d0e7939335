package com.drameria.gis.raster;

import com.drameria.gis.MapDirection;
import com.drameria.gis.drawing.IGraphics;
import com.drameria.gis.drawing.IImage;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.geometry.GeoPoint;
import com.drameria.gis.vector.SutherlandHodgman;
import com.drameria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches 256-px PNG tiles from the tile server at baseUrl/mapType/zoom/x/y.png (system property
 * drameria.tileUrl) on one thread, in the order asked, and keeps them. Route overlay tiles (map
 * type 198) are drawn here from the routes set.
 */
public class MapTileDownloadManager {
	/** Stands for a tile asked for but not arrived; also the background of missing tiles. */
	static final IImage TILE_DOWNLOADING = placeholder();

	Object readListener;
	TileDownloadCallback downloadCallback;
	RasterMap rasterMap;

	private final String baseUrl = System.getProperty("drameria.tileUrl", "http://localhost:8780");
	/** "mapType|x|y|zoom" to the image, or to TILE_DOWNLOADING while it is queued. */
	private final Hashtable cache = new Hashtable();
	private final Vector queue = new Vector();
	private TileRequest current;
	private boolean paused;
	private MapDirection[] directions;

	public MapTileDownloadManager() {
		Thread worker = new Thread(this::run, "tile-download");
		worker.setDaemon(true);
		worker.start();
	}

	private static IImage placeholder() {
		// 64×64 light grey with a darker one-pixel top and left edge.
		IImage img = RasterMap.getAbstractGraphicsFactory().createImage(64, 64);
		IGraphics g = img.getGraphics();
		g.setColor(0xe8e8e8);
		g.fillRect(0, 0, 64, 64);
		g.setColor(0xc8c8c8);
		g.fillRect(0, 0, 64, 1);
		g.fillRect(0, 0, 1, 64);
		return img;
	}

	synchronized IImage getCachedImage(int mapType, int x, int y, int z) {
		// Never queues anything. Returns null for a tile that was never asked for or whose
		// download failed.
		return (IImage) cache.get(mapType + "|" + x + "|" + y + "|" + z);
	}

	/** The tile if it is here; otherwise it is queued and TILE_DOWNLOADING is returned. */
	synchronized IImage getImage(int mapType, int x, int y, int z) {
		String key = mapType + "|" + x + "|" + y + "|" + z;
		IImage img = (IImage) cache.get(key);
		if (img == null) {
			img = TILE_DOWNLOADING;
			// The marker entry keeps repeated asks from queuing the same tile twice, until its
			// download ends or fails.
			cache.put(key, img);
			queue.addElement(new TileRequest(mapType, x, y, z));
			notifyAll();
		}
		return img;
	}

	public synchronized boolean isDownloading() {
		// current stays set while a tile is fetched, so this is true until the last tile is
		// stored.
		return current != null || !queue.isEmpty();
	}

	synchronized MapDirection[] getDirections() {
		return directions;
	}

	synchronized MapDirection getDirection() {
		return directions == null ? null : directions[0];
	}

	synchronized void setDirection(MapDirection dir) {
		setDirections(dir == null ? null : new MapDirection[] {dir});
	}

	/** Overlay tiles of the former routes are dropped. */
	synchronized void setDirections(MapDirection[] dirs) {
		directions = dirs;
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// A tile still being drawn for the former routes is discarded by the worker.
			if (key.startsWith("198|")) {
				cache.remove(key);
			}
		}
	}

	synchronized void clearCache() {
		cache.clear();
	}

	synchronized void pause() {
		paused = true;
	}

	synchronized void resume() {
		paused = false;
		notifyAll();
	}

	private void run() {
		while (true) {
			TileRequest r;
			MapDirection[] dirs;
			synchronized (this) {
				try {
					// While paused the queue keeps growing. Interrupting the thread ends it.
					while (paused || queue.isEmpty()) {
						wait();
					}
				} catch (InterruptedException e) {
					return;
				}
				// Setting current here keeps isDownloading true after the queue runs empty.
				r = current = (TileRequest) queue.elementAt(0);
				queue.removeElementAt(0);
				dirs = directions;
			}
			IImage img = null;
			try {
				// Fetched and drawn outside the lock, so getImage callers are not held up by the
				// network.
				img = r.mapType == 198 ? drawRoutes(r) : RasterMap.getAbstractGraphicsFactory().createImage(fetch(r));
			} catch (Exception e) {
				Log.p("tile " + r.mapType + "/" + r.zoom + "/" + r.x + "/" + r.y + ": " + e);
			}
			String key = r.mapType + "|" + r.x + "|" + r.y + "|" + r.zoom;
			synchronized (this) {
				if (r.mapType == 198 && dirs != directions) {
					// the routes changed while drawing; the entry now belongs to the new routes
				} else if (img != null) {
					cache.put(key, img);
				} else {
					// A failed tile leaves the cache, so the next getImage queues it again.
					cache.remove(key);
				}
				current = null;
			}
			// The callback runs outside the lock and gets null on failure.
			TileDownloadCallback callback = downloadCallback;
			if (callback != null) {
				callback.tileDownloaded(r, img);
			}
		}
	}

	private byte[] fetch(TileRequest r) throws IOException {
		// The URL puts zoom before x and y, unlike the cache key.
		HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/" + r.mapType + "/" + r.zoom + "/" + r.x + "/"
				+ r.y + ".png").openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		// An HTTP error status makes getInputStream throw, so the tile counts as failed.
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		} finally {
			c.disconnect();
		}
	}

	/** A transparent tile with the routes in green, three pixels wide. */
	private IImage drawRoutes(TileRequest r) {
		IImage tile = RasterMap.getAbstractGraphicsFactory().createImage(256, 256);
		IGraphics g = tile.getGraphics();
		g.setColor(0x00ff00);
		// Reads the routes again here. The worker compares its own snapshot afterwards and drops
		// the tile if the routes changed.
		MapDirection[] dirs = getDirections();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			Vector pts = new Vector();
			for (int j = 0; j < dirs[i].polyline.getVertexCount(); j++) {
				pts.addElement(dirs[i].polyline.getVertex(j));
			}
			// clipped to the tile and a few pixels around it, to keep the coordinates small
			pts = new SutherlandHodgman(RasterMap.pixelBounds((r.x << 8) - 4, (r.y << 8) - 4, 264, 264, r.zoom))
					.ClipPline(pts);
			// Subtracting x·256 and y·256 makes the pixels tile-local; for x 3 that is 768. The
			// 264-px clip window then runs from 764 to 1028.
			for (int j = 1; j < pts.size(); j++) {
				GeoPoint a = RasterMap.fromLatLngToPixel((GeoLatLng) pts.elementAt(j - 1), r.zoom);
				GeoPoint b = RasterMap.fromLatLngToPixel((GeoLatLng) pts.elementAt(j), r.zoom);
				// Three one-pixel lines, shifted up and down by one, give the three-pixel width.
				for (int d = -1; d <= 1; d++) {
					g.drawLine((int) a.x - (r.x << 8), (int) a.y - (r.y << 8) + d, (int) b.x - (r.x << 8),
							(int) b.y - (r.y << 8) + d);
				}
			}
		}
		return tile;
	}
}
