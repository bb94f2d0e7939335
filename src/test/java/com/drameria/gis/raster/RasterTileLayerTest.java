/*
 * Checks RasterMap against a local TileServer: the tiles around the centre land on screen and are
 * requested nearest first, moving the view fetches only new tiles, and a route is drawn both from
 * overlay tiles and from the route itself. setUp points the drameria.tileUrl property at the
 * server and wraps the download callback so that each delivered tile releases one semaphore
 * permit. It then centres the map and waits for the 20 visible tiles. Tests compare screen pixels
 * with TileServer.colorOf.
 */
package com.drameria.gis.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drameria.gis.MapDirection;
import com.drameria.gis.MapPolyline;
import com.drameria.gis.MapRoute;
import com.drameria.gis.MapStep;
import com.drameria.gis.drawing.CanvasImage;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.geometry.GeoPoint;
import com.drameria.tileserver.TileServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RasterTileLayerTest {
	// zoom 12, centre 100, 50 px into tile 1000/1500; a 1024x768 screen meets 5x4 tiles
	private static final int Z = 12, CX = 1000 * 256 + 100, CY = 1500 * 256 + 50, SW = 1024, SH = 768;
	/**
	 * World pixels of the screen's top-left corner. LEFT = 256100 − 512 = 255588 lies in tile 998,
	 * and the right edge 256612 lies in tile 1002, which gives 5 columns. TOP = 384050 − 384 =
	 * 383666 lies in tile 1498, and the bottom edge 384434 lies in tile 1501, which gives 4 rows.
	 */
	private static final int LEFT = CX - SW / 2, TOP = CY - SH / 2;
	private TileServer server;
	private MapTileDownloadManager downloads;
	private RasterMap map;
	private final Semaphore arrived = new Semaphore(0);

	@Before
	public void setUp() throws Exception {
		server = TileServer.start(0);
		System.setProperty("drameria.tileUrl", server.getUrl());
		downloads = new MapTileDownloadManager();
		map = new RasterMap(SW + 64, SH + 64, SW, SH, 0, downloads);
		// The original callback draws first and the permit comes after, so once await returns,
		// those tiles are already on screen.
		TileDownloadCallback layer = downloads.downloadCallback;
		downloads.downloadCallback = (request, image) -> {
			layer.tileDownloaded(request, image);
			arrived.release();
		};
		map.setCenter(latLng(CX, CY), Z);
		await(20);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("drameria.tileUrl");
	}

	private void await(int tiles) throws InterruptedException {
		// Needs all the permits within 10 s, otherwise the test fails.
		assertTrue("tiles arrived", arrived.tryAcquire(tiles, 10, TimeUnit.SECONDS));
	}

	private static GeoLatLng latLng(double x, double y) {
		return RasterMap.fromPixelToLatLng(new GeoPoint(x, y), Z);
	}

	private int screenPixel(int worldX, int worldY) {
		// Turns world coordinates into screen coordinates, then indexes the row-major pixel array
		// of width SW.
		return ((CanvasImage) map.getScreen()).getPixels()[(worldY - TOP) * SW + worldX - LEFT];
	}

	@Test
	public void composesTheTilesAroundTheCentreNearestFirst() {
		for (int x = 998; x <= 1002; x++) {
			for (int y = 1498; y <= 1501; y++) {
				// Samples 20 px into each tile, clamped to 2 px inside the screen for edge tiles.
				// For tile 998, 255488 + 20 falls left of LEFT, so LEFT + 2 is used.
				int px = Math.max((x << 8) + 20, LEFT + 2), py = Math.max((y << 8) + 20, TOP + 2);
				assertEquals("tile " + x + "/" + y, TileServer.colorOf(0, Z, x, y), screenPixel(px, py));
			}
		}
		// Each of the 20 tiles is requested exactly once.
		assertEquals(20, server.requests.size());
		double last = 0;
		for (String path : server.requests) {
			// A path such as /0/12/1003/1498.png splits into "", 0, 12, 1003, 1498, png, so p[3]
			// is the tile x and p[4] the tile y.
			String[] p = path.split("[/.]");
			// Squared distance from the tile's centre to the view centre; over the request order
			// it must never decrease.
			double dx = (Integer.parseInt(p[3]) << 8) + 128 - CX, dy = (Integer.parseInt(p[4]) << 8) + 128 - CY;
			assertTrue(path + " after a nearer tile", dx * dx + dy * dy >= last);
			last = dx * dx + dy * dy;
		}
	}

	@Test
	public void movingTheViewAsksForTheNewTiles() throws Exception {
		server.requests.clear();
		// The right edge moves from 256612 to 256912, which is still inside column 1003, so only
		// that column's 4 tiles are new.
		map.moveBy(-300, 0);
		await(4);
		assertEquals(new HashSet<>(Arrays.asList("/0/12/1003/1498.png", "/0/12/1003/1499.png", "/0/12/1003/1500.png",
				"/0/12/1003/1501.png")), new HashSet<>(server.requests));
	}

	@Test
	public void drawsTheRouteOverTheTiles() throws Exception {
		MapStep turn = new MapStep(), end = new MapStep();
		// The route runs straight along row CY from 2000 px left to 2000 px right of the centre,
		// past both screen edges, and turns 100 px right of the centre.
		turn.lastLatLng = latLng(CX + 100, CY);
		end.lastLatLng = latLng(CX + 2000, CY);
		MapDirection route = new MapDirection();
		route.polyline = new MapPolyline(new GeoLatLng[] {latLng(CX - 2000, CY), turn.lastLatLng, end.lastLatLng},
				new int[] {3, 3, 3}, 4);
		route.routes = new MapRoute[] {new MapRoute()};
		route.routes[0].steps = new MapStep[] {turn, end};

		// as overlay tiles
		map.setDirection(route);
		// Setting a route reloads all 20 visible tiles.
		await(20);
		for (int x = LEFT + 30; x < LEFT + SW; x += 200) {
			int p = screenPixel(x, CY);
			// Along the route row the pixel must be strongly green and low in red.
			assertTrue(Integer.toHexString(p) + " at " + x, (p >> 8 & 255) > 200 && (p >> 16 & 255) < 60);
		}
		// 80 px above the route the plain tile shows. CY − 80 = 383970 is in row 1499, and CX is
		// in column 1000.
		assertEquals(TileServer.colorOf(0, Z, 1000, 1499), screenPixel(CX, CY - 80));

		// drawn from the route itself, with the marker of the turn
		map.tileLayer.preferCache = true;
		map.setCenter(map.getScreenCenter(), Z);
		for (int x = LEFT + 30; x < LEFT + SW; x += 200) {
			int p = screenPixel(x, CY);
			assertTrue(Integer.toHexString(p) + " at " + x, (p >> 8 & 255) > 200 && (p >> 16 & 255) < 60);
		}
		int p = screenPixel(CX + 100, CY);
		// At the turn point the marker shows: red above 200 and green between 120 and 190.
		assertTrue(Integer.toHexString(p), (p >> 16 & 255) > 200 && (p >> 8 & 255) > 120 && (p >> 8 & 255) < 190);
	}
}
