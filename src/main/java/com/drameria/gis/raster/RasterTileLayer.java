/*
 * Keeps an off-screen image of raster map tiles around the view centre and stacks the layers of
 * the current map type into it, with an optional route drawn on top either as overlay tiles or as
 * vector lines. updateTiles clears and rebuilds the whole image and requests every visible tile
 * from the download manager. tileDownloaded redraws the layer stack of one arriving tile. When the
 * view moves, hasMissingTiles queues tiles that are not yet drawn for loadPendingTiles, and
 * paintTiles copies the image to the screen. The string-keyed tables loadedTiles, overlayTiles and
 * pendingTiles are changed under lock and record what is already in the image and what must be
 * painted again above a lower layer that arrives later.
 */
package com.drameria.gis.raster;

import com.drameria.gis.MapDirection;
import com.drameria.gis.MapLayer;
import com.drameria.gis.drawing.IGraphics;
import com.drameria.gis.drawing.IImage;
import com.drameria.gis.geometry.GeoBounds;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.geometry.GeoLatLngBounds;
import com.drameria.gis.geometry.GeoPoint;
import com.drameria.gis.vector.SutherlandHodgman;
import com.drameria.util.MathEx;

import java.util.Hashtable;
import java.util.Vector;

final class RasterTileLayer extends TileLayerBase {
	/**
	 * Off-screen image of the full map size (width by height). Every tile is drawn into it, and
	 * paintTiles copies it to the screen at the current offset.
	 */
	private IImage buffer = null;
	IGraphics bufferGraphics = null;
	/**
	 * When true, routes are drawn as vector lines by drawDirections instead of being fetched as
	 * overlay tiles of type 198.
	 */
	boolean preferCache = false;
	/**
	 * Tile images drawn before all layers beneath them were available, keyed "type|x|y|zoom". When
	 * a lower layer arrives, tileDownloaded paints these again so they stay on top.
	 */
	final Hashtable pendingTiles = new Hashtable();
	/**
	 * Number of valid entries at the front of tileBounds; entries past it keep stale rectangles
	 * from earlier passes.
	 */
	int visibleTileCount = 0;
	private int candidateTileCount = 0;

	/**
	 * Tiles already drawn into the buffer, keyed "type|x|y|zoom" with the tile index as value;
	 * hasMissingTiles and the completeness checks read it.
	 */
	final Hashtable loadedTiles = new Hashtable();
	/**
	 * Route overlay images by "198|x|y|zoom". It is cleared whenever the route changes, so an
	 * image from an older route is never reused.
	 */
	final Hashtable overlayTiles = new Hashtable();

	/**
	 * Tile indices found by hasMissingTiles and consumed by loadPendingTiles; each tile appears at
	 * most once per pass.
	 */
	private Vector tilesToLoad = new Vector();
	private final TileDownloadCallback tileListener = new RasterTileCallback(this);

	/**
	 * Screen rectangle in world pixel coordinates at the current zoom; only tiles that intersect
	 * it are drawn.
	 */
	GeoBounds viewBounds;
	/**
	 * Rectangle of the whole buffer in world pixels; tile intersections with it give the source
	 * and destination offsets for drawTilePart.
	 */
	GeoBounds canvasBounds;
	GeoBounds[] tileBounds;
	private GeoBounds[] candidateBounds;
	/**
	 * Scratch rectangle reused for each tile test. Callers hold lock, so concurrent passes do not
	 * overwrite it.
	 */
	GeoBounds tileRect;
	private GeoBounds viewRect;

	/**
	 * Hooks this layer into the download manager so that arriving tiles come back through
	 * tileListener, allocates the buffer and preallocates the tile rectangles. A width of 480 and
	 * a height of 800 give (1+2)*(3+2) = 15 slots.
	 */
	public RasterTileLayer(int width, int height,
			MapTileDownloadManager downloadManager, RasterMap rasterMap) {
		super(width, height, rasterMap);
		if (downloadManager != null) {
			this.downloadManager = downloadManager;
			this.downloadManager.readListener = null;
			this.downloadManager.downloadCallback = this.tileListener;
			this.downloadManager.rasterMap = rasterMap;

		}
		// Copied once here, so a later change to the configuration does not affect an existing
		// layer.
		this.preferCache = MapConfiguration.preferCache;
		this.buffer = RasterMap.getAbstractGraphicsFactory().createImage(width,
				height);
		this.bufferGraphics = this.buffer.getGraphics();

		viewBounds = new GeoBounds(0, 0, 0, 0);
		canvasBounds = new GeoBounds(0, 0, 0, 0);
		// One slot for each tile that a view no larger than the layer can meet.
		tileBounds = new GeoBounds[(width / 256 + 2) * (height / 256 + 2)];
		// Same size as tileBounds so that hasMissingTiles can test a new centre without disturbing
		// the list that updateTiles and tileDownloaded use.
		candidateBounds = new GeoBounds[tileBounds.length];
		for (int i = 0; i < tileBounds.length; i++) {
			tileBounds[i] = new GeoBounds(0, 0, 0, 0);
			candidateBounds[i] = new GeoBounds(0, 0, 0, 0);
		}
		tileRect = new GeoBounds(0, 0, 0, 0);
		viewRect = new GeoBounds(0, 0, 0, 0);
	}

	private IImage getCachedTile(int n, int i, int j, int z) {
		IImage tileImage = null;
		tileImage = this.downloadManager.getCachedImage(n, i, j, z);
		return tileImage;
	}

	/**
	 * Draws each route as a thick green polyline clipped to the visible map bounds and then adds
	 * the route markers. Vertices whose level is below a threshold derived from the zoom are
	 * dropped first, which thins the line when zoomed out.
	 */
	private void drawDirections(IGraphics g_b) {
		MapDirection[] dirs = this.downloadManager.getDirections();
		if (dirs != null) {
			for (int i = 0; i < dirs.length; i++) {
				MapDirection dir = dirs[i];

				GeoLatLngBounds llb = this.mapView.getMapBounds();
				SutherlandHodgman sh = new SutherlandHodgman(llb);
				Vector polyPts = new Vector();

				int numLevels = dir.polyline.numLevels;
				// With zoom 10 and 4 levels this gives (6/4)-1 = 0, so vertices of level 0 and
				// above are kept. Higher zoom gives a smaller or negative threshold, so more
				// vertices pass.
				int minLevel = ((16 - this.mapView.getZoom()) / numLevels) - 1;

				for (int j = 0; j < dir.polyline.getVertexCount(); j++) {
					if (dir.polyline.getLevel(j) >= minLevel) {
						polyPts.addElement(dir.polyline.getVertex(j));
					}
				}
				// Clipping to the map bounds keeps off-screen segments from being projected and
				// drawn.
				Vector clippedPts = sh.ClipPline(polyPts);

				boolean isClipped = false;
				GeoLatLng prevVertex = null;

				GeoPoint p1 = new GeoPoint(0, 0);
				GeoPoint p2 = new GeoPoint(0, 0);
				GeoPoint p1_r = new GeoPoint(0, 0);
				GeoPoint p2_r = new GeoPoint(0, 0);

				g_b.setColor(0x00ff00);

				for (int j = 0, n = clippedPts.size(); j < n; j++) {
					try {
						GeoLatLng vertex = (GeoLatLng) clippedPts.elementAt(j);

						if (!isClipped && minLevel >= minLevel) {
							// no drawing here, wait till the next point to
							// draw a line
							isClipped = true;
							prevVertex = vertex;
						} else if (isClipped && minLevel >= minLevel) {
							GeoPoint p1_tmp = this.mapView
									.fromLatLngToMapPixel(prevVertex);
							GeoPoint p2_tmp = this.mapView
									.fromLatLngToMapPixel(vertex);

							// Pixel coordinates are truncated to integers before the distance
							// test, so two points that fall in the same pixel count as coincident.
							p1_r.x = (int) p1_tmp.x;
							p1_r.y = (int) p1_tmp.y;
							p2_r.x = (int) p2_tmp.x;
							p2_r.y = (int) p2_tmp.y;

							double dist_pix = p1_r.distance(p2_r);

							if (dist_pix > 0) {
								// draw a line three pixels thick
								g_b.drawLine((int) p1_r.x, (int) p1_r.y,
										(int) p2_r.x, (int) p2_r.y);
								g_b.drawLine((int) p1_r.x, (int) p1_r.y + 1,
										(int) p2_r.x, (int) p2_r.y + 1);
								g_b.drawLine((int) p1_r.x, (int) p1_r.y - 1,
										(int) p2_r.x, (int) p2_r.y - 1);

								// prevVertex moves forward only after a segment is drawn. After a
								// coincident point, the next segment therefore starts from the
								// last point that was drawn.
								isClipped = true;
								prevVertex = vertex;
							} else {
								// points coincide, do not draw here
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						// After an exception the rest of this route's points are skipped, but the
						// other routes and the markers are still drawn.
						break;
					}
				}
			}
		}
		// Markers are drawn after all lines, so they sit on top of the polylines.
		drawRouteMarkers(g_b, dirs, 0, 0);
	}

	/**
	 * Fills a diamond 4 pixels from the centre to each corner, using two triangles that share the
	 * vertical diagonal, then outlines its four edges in black.
	 */
	private static void drawMarker(IGraphics g, int x, int y, int color) {
		int[] xx = new int[4];
		int[] yy = new int[4];
		xx[0] = x;
		yy[0] = y - 4;
		xx[1] = x - 4;
		yy[1] = y;
		xx[2] = x;
		yy[2] = y + 4;
		xx[3] = x + 4;
		yy[3] = y;

		g.setColor(color);
		g.fillTriangle(xx[0], yy[0], xx[1], yy[1], xx[2], yy[2]);
		g.fillTriangle(xx[2], yy[2], xx[3], yy[3], xx[0], yy[0]);

		g.setColor(0);
		for (int j = 0; j < 4; j++) {
			g.drawLine(xx[j], yy[j], xx[(j + 1) % 4], yy[(j + 1) % 4]);
		}
	}

	/**
	 * Copies the part of a tile image that starts at (xoff, yoff) to (gx, gy). It clips to the
	 * destination rectangle and draws the whole image shifted: with xoff 32 and gx 10 the image is
	 * drawn at x = -22, so source column 32 lands on column 10. The clip stays set after the call.
	 */
	static void drawTilePart(IGraphics graphics, IImage img, int xoff,
			int yoff, int width, int height, int gx, int gy) {
		if (width == 0 || height == 0)
			return;

		graphics.setClip(gx, gy, width, height);
		graphics.drawImage(img, -xoff + gx, -yoff + gy);
	}

	/**
	 * Marks the end of every route step except the last in orange, but only when that point is
	 * inside the map bounds. The polyline start is marked red and its end blue, with no bounds
	 * test. dx and dy shift every marker.
	 */
	private void drawRouteMarkers(IGraphics g_b, MapDirection[] dirs, int dx,
			int dy) {
		for (int i = 0; i < dirs.length; i++) {
			MapDirection dir = dirs[i];

			GeoLatLngBounds llb = this.mapView.getMapBounds();

			for (int j = 0; j < dir.routes.length; j++) {
				// Stops one step short of the end because the last step ends at the polyline end,
				// which gets the blue marker instead.
				for (int k = 0; k < dir.routes[j].steps.length - 1; k++) {
					GeoLatLng latLng = dir.routes[j].steps[k].lastLatLng;
					if (llb.containsLatLng(latLng)) {
						GeoPoint p = this.mapView.fromLatLngToMapPixel(latLng);
						p.x += dx;
						p.y += dy;
						drawMarker(g_b, (int) p.x, (int) p.y, 0xFFA000);
					}
				}
			}

			GeoLatLng latLng = dir.polyline.getVertex(0);
			GeoPoint p = this.mapView.fromLatLngToMapPixel(latLng);
			p.x += dx;
			p.y += dy;
			drawMarker(g_b, (int) p.x, (int) p.y, 0xFF0000);

			latLng = dir.polyline.getVertex(dir.polyline.getVertexCount() - 1);
			p = this.mapView.fromLatLngToMapPixel(latLng);
			p.x += dx;
			p.y += dy;
			drawMarker(g_b, (int) p.x, (int) p.y, 0x0000FF);
		}
	}

	// draws a downloaded tile into the buffer; map type 198 holds the
	// route overlay tiles
	static void tileDownloaded(RasterTileLayer layer, TileRequest request,
			IImage image) {
		try {
			// Holds the same lock as updateTiles, so a tile cannot be drawn while the buffer is
			// being cleared and rebuilt.
			synchronized (layer.lock) {
				int t = layer.mapView.getMapType();
				int z = layer.mapView.getZoom();
				// Overlay tiles skip this test. Other tiles are dropped when their type is not in
				// the layer sequence of the current map type, for example after the map type has
				// changed.
				if (request.mapType != 198) {
					int[] hs = (int[]) MapType.MAP_SEQUENCES.get(new Integer(t));
					int k;
					for (k = 0; k < hs.length && hs[k] != request.mapType; k++) {
					}
					// the tile is not part of the current map type
					if (k == hs.length) {
						return;
					}
				}
				// Tiles for another zoom are ignored, because their pixel positions would not
				// match the buffer.
				if (z == request.zoom) {
					GeoPoint centerPixel = RasterMap.fromLatLngToPixel(
							layer.mapView.getScreenCenter(), z);
					GeoPoint topLeft = new GeoPoint(centerPixel.x
							- layer.rasterMap.width / 2.0, centerPixel.y
							- layer.rasterMap.height / 2.0);
					GeoPoint bottomRight = new GeoPoint(centerPixel.x
							+ layer.rasterMap.width / 2.0, centerPixel.y
							+ layer.rasterMap.height / 2.0);
					GeoLatLng topLeft_latLng = RasterMap.fromPixelToLatLng(
							topLeft, z);
					GeoLatLng bottomRight_latLng = RasterMap.fromPixelToLatLng(
							bottomRight, z);

					GeoPoint topLeft_tile = MapLayer.convertCoordindates2Tiles(
							topLeft_latLng.lat(), topLeft_latLng.lng(), z);
					GeoPoint bottomRight_tile = MapLayer
							.convertCoordindates2Tiles(bottomRight_latLng.lat(),
									bottomRight_latLng.lng(), z);

					// At low zoom the world is smaller than the screen. With z = 1 there are 2
					// tiles per side, and an 800-pixel screen gives (800+10)/256 = 3, so the range
					// is forced to 0..3.
					int numTilesP = (int) (MathEx.pow(2.0, z) + 0.5);
					int numScreenTiles = (Math.max(layer.rasterMap.getHeight(),
							layer.rasterMap.getWidth()) + 10) / 256;
					if (numTilesP < numScreenTiles) {
						topLeft_tile.x = 0;
						topLeft_tile.y = 0;
						bottomRight_tile.x = numScreenTiles;
						bottomRight_tile.y = numScreenTiles;
					}

					// The visible list is recomputed from the current centre, so a tile that has
					// scrolled out of view is not found below and is not drawn.
					layer.visibleTileCount = 0;
					layer.viewBounds.setRect(centerPixel.x
							- layer.mapView.getScreenWidth() / 2.0,
							centerPixel.y - layer.mapView.getScreenHeight()
									/ 2.0, layer.mapView.getScreenWidth(),
							layer.mapView.getScreenHeight());

					for (int i = (int) topLeft_tile.x; i <= bottomRight_tile.x; i++) {
						for (int j = (int) topLeft_tile.y; j <= bottomRight_tile.y; j++) {
							layer.tileRect.setRect(i << 8, j << 8, 256, 256);
							if (layer.tileRect.intersects(
									layer.viewBounds.getX(),
									layer.viewBounds.getY(),
									layer.viewBounds.getWidth(),
									layer.viewBounds.getHeight())) {
								layer.tileBounds[layer.visibleTileCount]
										.setRect(i << 8, j << 8, 256, 256);
								layer.visibleTileCount++;
							}
						}
					}

					for (int k = 0; k < layer.visibleTileCount; k++) {
						int m = (int) (layer.tileBounds[k].getX() / 256 + 0.5);
						int n = (int) (layer.tileBounds[k].getY() / 256 + 0.5);
						// Only the visible tile that matches the request is drawn; the break at
						// the end of this loop ends the search after it.
						if (m != request.x || n != request.y) {
							continue;
						}

						layer.tileRect.setRect(m << 8, n << 8, 256, 256);
						if (layer.tileRect.intersects(layer.viewBounds.getX(),
								layer.viewBounds.getY(),
								layer.viewBounds.getWidth(),
								layer.viewBounds.getHeight())) {

							GeoBounds gb_inter = layer.tileRect
									.createIntersection(layer.canvasBounds);

							// With the tile at x = 768 and the intersection starting at 800, srcX
							// is 32 and srcWidth is 224. destX is the distance from the canvas
							// left edge.
							int srcX = (int) (gb_inter.getX() - (m << 8) + 0.5);
							int srcY = (int) (gb_inter.getY() - (n << 8) + 0.5);
							int srcWidth = 256 - srcX;
							int srcHeight = 256 - srcY;

							int destX = (int) (gb_inter.getX()
									- layer.canvasBounds.getX() + 0.5);
							int destY = (int) (gb_inter.getY()
									- layer.canvasBounds.getY() + 0.5);

							if (image != null) {
								try {
									// The placeholder image means the download is still running,
									// so nothing is drawn yet.
									if (image != MapTileDownloadManager.TILE_DOWNLOADING) {
										if (request.mapType == 198) {
											// Overlay tile with tile-based routes: all base layers
											// are painted again from cache first so that the
											// overlay lands on a complete stack.
											if (!layer.preferCache) {
												int[] hs = (int[]) MapType.MAP_SEQUENCES
														.get(new Integer(t));
												boolean incomplete = false;
												for (int p = 0; p < hs.length; p++) {
													IImage img = layer
															.getCachedTile(hs[p], m, n, z);
													String key = hs[p] + "|" + m
															+ "|" + n + "|" + z;
													if (!layer.loadedTiles
															.containsKey(key)) {
														incomplete = true;
													}
													if (img != null
															&& img != MapTileDownloadManager.TILE_DOWNLOADING) {
														drawTilePart(
																layer.bufferGraphics,
																img, srcX, srcY,
																srcWidth, srcHeight,
																destX, destY);
													} else {
														incomplete = true;
													}
												}
												// A base layer is missing or not recorded as drawn.
												// The overlay is kept in pendingTiles so that a
												// later base tile can paint it on top again.
												if (incomplete) {
													String key = "198|" + m + "|"
															+ n + "|" + z;
													layer.pendingTiles.put(key,
															image);
												}
												drawTilePart(layer.bufferGraphics,
														image, srcX, srcY,
														srcWidth, srcHeight,
														destX, destY);
												String key = "198|" + m + "|" + n
														+ "|" + z;
												// Recorded so that updateTiles can draw this overlay
												// again from memory without requesting it.
												layer.overlayTiles.put(key, image);
											} else {
												// With preferCache the overlay tile itself is not
												// drawn; the vector route is drawn over the whole
												// buffer instead.
												layer.drawDirections(layer.bufferGraphics);
											}
										} else {
											int[] hs = (int[]) MapType.MAP_SEQUENCES
													.get(new Integer(t));
											// draw the layers below this one
											boolean incomplete = false;
											// Paints the cached layers that come before this
											// tile's type in the sequence, so the new tile is
											// drawn over them in stacking order.
											for (int p = 0; p < hs.length
													&& request.mapType != hs[p]; p++) {
												IImage img = layer.getCachedTile(
														hs[p], m, n, z);
												String key = hs[p] + "|" + m + "|"
														+ n + "|" + z;
												if (!layer.loadedTiles
														.containsKey(key)) {
													incomplete = true;
												}
												if (img != null
														&& img != MapTileDownloadManager.TILE_DOWNLOADING) {
													drawTilePart(
															layer.bufferGraphics,
															img, srcX, srcY,
															srcWidth, srcHeight,
															destX, destY);
												} else {
													incomplete = true;
												}
											}
											if (incomplete) {
												String key = request.mapType + "|"
														+ m + "|" + n + "|" + z;
												layer.pendingTiles.put(key, image);
											}
											// The arriving tile is drawn over the layers beneath
											// it.
											drawTilePart(layer.bufferGraphics,
													image, srcX, srcY, srcWidth,
													srcHeight, destX, destY);

											// redraw the pending layers above
											// this one
											int above = 0;
											// Finds the position just past this tile's type. If
											// the type is not in the sequence, above stays 0 and
											// every pending layer is drawn again.
											for (int p = 0; p < hs.length; p++) {
												if (request.mapType == hs[p]) {
													above = p + 1;
													break;
												}
											}
											// Pending tiles from higher layers were drawn earlier
											// and have just been covered, so they are painted
											// again in order.
											for (; above < hs.length; above++) {
												String key = hs[above] + "|" + m
														+ "|" + n + "|" + z;
												IImage img = (IImage) layer.pendingTiles
														.get(key);
												if (img != null) {
													drawTilePart(
															layer.bufferGraphics,
															img, srcX, srcY,
															srcWidth, srcHeight,
															destX, destY);
												}
											}

											if (layer.downloadManager
													.getDirection() != null) {
												if (!layer.preferCache) {
													String key = "198|" + m + "|"
															+ n + "|" + z;
													IImage img = (IImage) layer.pendingTiles
															.get(key);
													if (img != null) {
														drawTilePart(
																layer.bufferGraphics,
																img, srcX, srcY,
																srcWidth,
																srcHeight, destX,
																destY);
														// The pending overlay is dropped only when every
														// base layer is both cached and recorded in
														// loadedTiles; otherwise it waits for the next
														// arrival.
														boolean complete = true;
														for (int p = 0; p < hs.length; p++) {
															IImage tile = layer
																	.getCachedTile(
																			hs[p],
																			m, n, z);
															String tileKey = hs[p]
																	+ "|" + m + "|"
																	+ n + "|" + z;
															if (tile == null
																	|| tile == MapTileDownloadManager.TILE_DOWNLOADING
																	|| !layer.loadedTiles
																			.containsKey(tileKey)) {
																complete = false;
																break;
															}
														}
														if (complete) {
															layer.pendingTiles
																	.remove(key);
														}
													}
												} else {
													layer.drawDirections(layer.bufferGraphics);
												}
											}

											// The key uses the request zoom, which equals z at
											// this point because of the zoom check above.
											String key = request.mapType + "|" + m
													+ "|" + n + "|" + request.zoom;
											GeoPoint tileIndex = new GeoPoint(m, n);
											layer.loadedTiles.put(key, tileIndex);

											// once every layer is available the
											// pending images are not needed
											boolean complete = true;
											// Here only the cache is checked, not loadedTiles.
											// Once all layers are cached, their pending images are
											// removed.
											for (int p = 0; p < hs.length; p++) {
												IImage tile = layer.getCachedTile(
														hs[p], m, n, z);
												if (tile == null
														|| tile == MapTileDownloadManager.TILE_DOWNLOADING) {
													complete = false;
													break;
												}
											}
											if (complete) {
												for (int p = 0; p < hs.length; p++) {
													String tileKey = hs[p] + "|"
															+ m + "|" + n + "|" + z;
													if (layer.pendingTiles
															.containsKey(tileKey)) {
														layer.pendingTiles
																.remove(tileKey);
													}
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Ends the search after the matching tile has been handled, whether or not
						// it was drawn.
						break;
					}
					// The listener is told after each tile that reaches this point at the current
					// zoom, including tiles that were not visible.
					if (layer.m_Listener != null) {
						layer.m_Listener.done();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the manager for a tile. The callers treat null as nothing to draw and TILE_DOWNLOADING
	 * as a download in progress whose result arrives later.
	 */
	private IImage loadTile(int n, int i, int j, int z) {
		IImage tileImage = null;
		tileImage = this.downloadManager.getImage(n, i, j, z);
		return tileImage;
	}

	/**
	 * Builds the list of tiles that would be visible around latLng and queues in tilesToLoad each
	 * one that is not yet fully drawn. Returns true when the queue is not empty. It uses its own
	 * candidate arrays so the list of drawn tiles stays intact.
	 */
	private boolean hasMissingTiles(GeoLatLng latLng) {
		synchronized (this.lock) {
			int z = this.mapView.getZoom();
			GeoPoint centerPixel = RasterMap.fromLatLngToPixel(latLng, z);
			GeoPoint topLeft = new GeoPoint(centerPixel.x
					- this.rasterMap.width / 2.0, centerPixel.y
					- this.rasterMap.height / 2.0);
			GeoPoint bottomRight = new GeoPoint(centerPixel.x
					+ this.rasterMap.width / 2.0, centerPixel.y
					+ this.rasterMap.height / 2.0);
			GeoLatLng topLeft_latLng = RasterMap.fromPixelToLatLng(topLeft, z);
			GeoLatLng bottomRight_latLng = RasterMap.fromPixelToLatLng(
					bottomRight, z);

			GeoPoint topLeft_tile = MapLayer.convertCoordindates2Tiles(
					topLeft_latLng.lat(), topLeft_latLng.lng(), z);
			GeoPoint bottomRight_tile = MapLayer.convertCoordindates2Tiles(
					bottomRight_latLng.lat(), bottomRight_latLng.lng(), z);

			this.candidateTileCount = 0;

			this.viewRect.setRect(centerPixel.x - this.mapView.getScreenWidth()
					/ 2.0, centerPixel.y - this.mapView.getScreenHeight() / 2.0,
					this.mapView.getScreenWidth(),
					this.mapView.getScreenHeight());

			for (int i = (int) topLeft_tile.x; i <= bottomRight_tile.x; i++) {
				for (int j = (int) topLeft_tile.y; j <= bottomRight_tile.y; j++) {
					this.tileRect.setRect(i << 8, j << 8, 256, 256);
					if (this.tileRect.intersects(this.viewRect.getX(),
							this.viewRect.getY(), this.viewRect.getWidth(),
							this.viewRect.getHeight())) {
						this.candidateBounds[this.candidateTileCount]
								.setRect(i << 8, j << 8, 256, 256);
						this.candidateTileCount++;
					}
				}
			}

			// The previous queue is discarded, so only tiles missing around the newest centre are
			// loaded.
			this.tilesToLoad.removeAllElements();
			int t = this.mapView.getMapType();
			int[] hs = (int[]) MapType.MAP_SEQUENCES.get(new Integer(t));

			for (int h = 0; h < this.candidateTileCount; h++) {
				int i = (int) (this.candidateBounds[h].getX() / 256 + 0.5);
				int j = (int) (this.candidateBounds[h].getY() / 256 + 0.5);

				// Layers are checked in sequence order, and the first gap queues the tile once;
				// break prevents adding the same tile a second time.
				for (int k = 0; k < hs.length; k++) {
					String key = hs[k] + "|" + i + "|" + j + "|" + z;

					if (!this.loadedTiles.containsKey(key)) {
						GeoPoint tileIndex = new GeoPoint(i, j);
						this.tilesToLoad.addElement(tileIndex);
						break;
					} else {
						// All base layers may be drawn while a tile-based route still has no
						// overlay for this tile; that case also queues the tile.
						if (this.downloadManager.getDirection() != null
								&& this.preferCache == false) {
							String ckey = "198|" + i + "|" + j + "|" + z;

							if (!this.overlayTiles.containsKey(ckey)) {
								GeoPoint tileIndex = new GeoPoint(i, j);
								this.tilesToLoad.addElement(tileIndex);
								break;
							}
						}
					}

				}
			}
		}
		if (this.tilesToLoad.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Empties the manager cache and both bookkeeping tables, so later passes treat every tile as
	 * not yet drawn.
	 */
	@Override
	public final void clearCache() {
		synchronized (this.lock) {
			this.downloadManager.clearCache();

			this.loadedTiles.clear();
			this.overlayTiles.clear();
		}
	}

	@Override
	public final void onViewMoved(int dx, int dy) {
		super.onViewMoved(dx, dy);
		// While downloads are running the view is only redrawn; no new tiles are looked for until
		// they finish.
		if (isDownloading()) {
			this.mapView.redraw();
		} else {
			// Tests the current screen centre and asks the view for tiles only when something is
			// missing.
			if (hasMissingTiles(this.mapView.getScreenCenter())) {
				this.mapView.requestTiles();
			}

		}

	}

	/**
	 * Overlay tiles belong to the previous route, so they are dropped before the new route is set.
	 * Clearing the route also resets the map through refresh.
	 */
	@Override
	public final void setDirection(MapDirection dir) {
		synchronized (this.lock) {
			this.overlayTiles.clear();
			this.downloadManager.setDirection(dir);

			if (dir == null) {
				refresh();
			}
		}
	}

	@Override
	public final void paintTiles(IGraphics g, int dx, int dy) {
		// The buffer is larger than the screen by twice the offset, so subtracting the offset
		// centres it on the screen.
		int x = dx - this.offsetX;
		int y = dy - this.offsetY;

		// During downloads the screen is filled white and covered with the placeholder image,
		// aligned to the drag offset. The buffer is then drawn over it, so areas outside the
		// buffer show the pattern.
		if (isDownloading()) {
			IImage img = MapTileDownloadManager.TILE_DOWNLOADING;
			if (img != null) {
				g.setColor(0xffffff);
				g.setClip(0, 0, this.mapView.getScreenWidth(),
						this.mapView.getScreenHeight());
				g.fillRect(0, 0, this.mapView.getScreenWidth(),
						this.mapView.getScreenHeight());

				// The placeholder height is used as the step in both directions, which treats the
				// image as square.
				int w = img.getHeight();

				// This is the remainder of x by w and keeps the sign of x: x = -70 with w = 64
				// gives -70 + 64 = -6. Starting the loops at -1 and ending past the screen covers
				// both edges.
				int x_p = x - (x / w) * w;
				int y_p = y - (y / w) * w;

				for (int i = -1; i <= mapView.getScreenWidth() / w + 1; i++) {
					for (int j = -1; j <= mapView.getScreenHeight() / w + 1; j++) {

						g.drawImage(img, i * w + x_p, j * w + y_p);
					}
				}
			}
		}
		g.drawImage(this.buffer, x, y);
	}

	/**
	 * Does the same wiring as the constructor for a new manager; a null manager is ignored and the
	 * old one stays.
	 */
	@Override
	public final void setDownloadManager(MapTileDownloadManager dwMgr) {
		if (dwMgr != null) {
			this.downloadManager = dwMgr;
			this.downloadManager.downloadCallback = this.tileListener;
			this.downloadManager.readListener = null;
			this.downloadManager.rasterMap = this.mapView;
		}
	}

	/**
	 * Works like setDirection but for several routes: the overlays are cleared and a null array
	 * triggers refresh.
	 */
	@Override
	public final void setDirections(MapDirection[] dirs) {
		synchronized (this.lock) {
			this.overlayTiles.clear();
			this.downloadManager.setDirections(dirs);

			if (dirs == null) {
				refresh();
			}
		}
	}

	/**
	 * Removes the route from the manager, drops the overlays and sets the centre and zoom the view
	 * already has.
	 */
	@Override
	public final void refresh() {
		synchronized (this.lock) {
			this.downloadManager.setDirection((MapDirection) null);

			this.overlayTiles.clear();
			this.mapView.setCenter(this.mapView.getScreenCenter(),
					this.mapView.getZoom());

			System.gc();
			System.gc();
		}
	}

	/**
	 * Full rebuild of the buffer: it is cleared, the placeholder is drawn over all of it, and the
	 * visible tiles are collected, sorted nearest to the view centre first, and their layers drawn
	 * or requested. Tiles that are still downloading stay as placeholder until tileDownloaded
	 * draws them.
	 */
	@Override
	public final void updateTiles() {
		try {
			synchronized (this.lock) {
				int i, j;

				// Pending images refer to the previous buffer contents, so they are dropped before
				// redrawing.
				this.pendingTiles.clear();

				this.offsetX = (this.mapView.getMapWidth() - this.mapView
						.getScreenWidth()) / 2;
				this.offsetY = (this.mapView.getMapHeight() - this.mapView
						.getScreenHeight()) / 2;

				int z = this.mapView.getZoom();
				GeoPoint centerPixel = RasterMap.fromLatLngToPixel(this.mapView
						.getCenter(), z);
				GeoPoint topLeft = new GeoPoint(centerPixel.x
						- this.rasterMap.width / 2.0, centerPixel.y
						- this.rasterMap.height / 2.0);
				GeoPoint bottomRight = new GeoPoint(centerPixel.x
						+ this.rasterMap.width / 2.0, centerPixel.y
						+ this.rasterMap.height / 2.0);
				GeoLatLng topLeft_latLng = RasterMap.fromPixelToLatLng(topLeft, z);
				GeoLatLng bottomRight_latLng = RasterMap.fromPixelToLatLng(
						bottomRight, z);

				GeoPoint topLeft_tile = MapLayer.convertCoordindates2Tiles(
						topLeft_latLng.lat(), topLeft_latLng.lng(), z);
				GeoPoint bottomRight_tile = MapLayer
						.convertCoordindates2Tiles(bottomRight_latLng.lat(),
								bottomRight_latLng.lng(), z);

				// If the world at this zoom has fewer tiles per side than the screen needs, the
				// range is forced to start at 0 and end at numTilesP.
				int numTilesP = (int) (MathEx.pow(2.0,
						z) + 0.5);

				if (numTilesP < ((Math.max(this.rasterMap.getHeight(),
						this.rasterMap.getWidth()) + 10) / 256)) {
					topLeft_tile.x = 0;
					topLeft_tile.y = 0;
					bottomRight_tile.x = numTilesP;
					bottomRight_tile.y = numTilesP;
				}

				this.bufferGraphics.setColor(0xffffff);
				this.bufferGraphics.setClip(0, 0, this.rasterMap.width,
						this.rasterMap.height);
				this.bufferGraphics.fillRect(0, 0, this.rasterMap.width,
						this.rasterMap.height);
				this.visibleTileCount = 0;

				this.viewBounds.setRect(centerPixel.x
						- this.mapView.getScreenWidth() / 2.0, centerPixel.y
						- this.mapView.getScreenHeight() / 2.0, this.mapView
						.getScreenWidth(), this.mapView.getScreenHeight());

				this.canvasBounds.setRect(centerPixel.x - this.rasterMap.width
						/ 2.0, centerPixel.y - this.rasterMap.height / 2.0,
						this.rasterMap.width, this.rasterMap.height);

				// The loops run to the quotient inclusive, so partial placeholder images cover the
				// right and bottom edges.
				for (i = 0; i <= this.rasterMap.width
						/ MapTileDownloadManager.TILE_DOWNLOADING.getWidth(); i++) {
					for (j = 0; j <= this.rasterMap.height
							/ MapTileDownloadManager.TILE_DOWNLOADING
									.getHeight(); j++) {
						this.bufferGraphics
								.drawImage(
										MapTileDownloadManager.TILE_DOWNLOADING,
										MapTileDownloadManager.TILE_DOWNLOADING
												.getWidth() * i,
										MapTileDownloadManager.TILE_DOWNLOADING
												.getHeight() * j);
					}
				}

				// The buffer has just been cleared, so nothing counts as drawn. Overlays are kept
				// when preferCache is set, because in that mode routes are drawn as vectors.
				this.loadedTiles.clear();
				if (!this.preferCache) {
					this.overlayTiles.clear();
				}

				for (i = (int) topLeft_tile.x; i <= bottomRight_tile.x; i++) {
					for (j = (int) topLeft_tile.y; j <= bottomRight_tile.y; j++) {
						this.tileRect.setRect(i << 8, j << 8, 256, 256);

						if (this.tileRect.intersects(this.viewBounds.getX(),
								this.viewBounds.getY(), this.viewBounds
										.getWidth(), this.viewBounds
										.getHeight())) {

							this.tileBounds[this.visibleTileCount].setRect(
									i << 8, j << 8, 256, 256);
							this.visibleTileCount++;

						}
					}
				}

				// move tiles closer to the view centre to the front
				int ptr = 0;
				GeoBounds gb = new GeoBounds(0, 0, 0, 0);
				// Insertion sort by squared distance from the view centre. The strict comparison
				// keeps tiles at equal distance in their scan order, and nearer tiles are then
				// drawn and requested first.
				for (int k = 1; k < this.visibleTileCount; k++) {
					ptr = k - 1;
					gb.setRect(this.tileBounds[k].getX(),
							this.tileBounds[k].getY(),
							this.tileBounds[k].getWidth(),
							this.tileBounds[k].getHeight());

					double refDist1 = (this.tileBounds[ptr].getCenterX() - this.viewBounds
							.getCenterX())
							* (this.tileBounds[ptr].getCenterX() - this.viewBounds
									.getCenterX())
							+ (this.tileBounds[ptr].getCenterY() - this.viewBounds
									.getCenterY())
							* (this.tileBounds[ptr].getCenterY() - this.viewBounds
									.getCenterY());

					double refDist2 = (gb.getCenterX() - this.viewBounds
							.getCenterX())
							* (gb.getCenterX() - this.viewBounds.getCenterX())
							+ (gb.getCenterY() - this.viewBounds.getCenterY())
							* (gb.getCenterY() - this.viewBounds.getCenterY());

					// Moves farther tiles one slot back until the insertion point is found; ptr +
					// 1 is where gb goes.
					while ((refDist1 > refDist2) && (ptr >= 0)) {
						this.tileBounds[ptr + 1]
								.setRect(this.tileBounds[ptr].getX(),
										this.tileBounds[ptr].getY(),
										this.tileBounds[ptr].getWidth(),
										this.tileBounds[ptr].getHeight());
						ptr = ptr - 1;
						if (ptr >= 0)
							refDist1 = Math.pow(this.tileBounds[ptr].getCenterX() - this.viewBounds.getCenterX(), 2)
									+ Math.pow(this.tileBounds[ptr].getCenterY() - this.viewBounds.getCenterY(), 2);
					}

					this.tileBounds[ptr + 1].setRect(gb.getX(), gb.getY(), gb
							.getWidth(), gb.getHeight());
				}

				for (int k = 0; k < this.visibleTileCount; k++) {

					// Adding 0.5 before truncating recovers the tile index from its pixel origin:
					// x = 768 gives 3.
					int m = (int) (this.tileBounds[k].getX() / 256 + 0.5);
					int n = (int) (this.tileBounds[k].getY() / 256 + 0.5);

					this.tileRect.setRect(m << 8, n << 8, 256, 256);
					if (this.tileRect.intersects(this.viewBounds.getX(),
							this.viewBounds.getY(), this.viewBounds.getWidth(),
							this.viewBounds.getHeight())) {

						GeoBounds gb_inter = this.tileRect
								.createIntersection(this.canvasBounds);

						int srcX = (int) (gb_inter.getX() - (m << 8) + 0.5);
						int srcY = (int) (gb_inter.getY() - (n << 8) + 0.5);
						int srcWidth = 256 - srcX;
						int srcHeight = 256 - srcY;

						int destX = (int) (gb_inter.getX()
								- this.canvasBounds.getX() + 0.5);
						int destY = (int) (gb_inter.getY()
								- this.canvasBounds.getY() + 0.5);
						int t = this.mapView.getMapType();
						int[] hs = (int[]) MapType.MAP_SEQUENCES.get(new Integer(t));

						for (i = 0; i < hs.length; i++) {

							// Each layer of the sequence is requested in order. A returned image
							// is drawn at once and recorded, and a placeholder is skipped, so
							// lower layers end up under higher ones.
							IImage img = loadTile(hs[i], m, n, z);
							if (img != null) {
								try {
									if (img != MapTileDownloadManager.TILE_DOWNLOADING) {
										drawTilePart(this.bufferGraphics, img,
												srcX, srcY, srcWidth,
												srcHeight, destX, destY);
										String key = hs[i] + "|" + m + "|" + n
												+ "|" + z;
										GeoPoint tileIndex = new GeoPoint(m, n);
										this.loadedTiles.put(key, tileIndex);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						// When a route is set, its cached overlay tile is drawn if one is held.
						// Otherwise the overlay is requested and its image is drawn later by
						// tileDownloaded.
						if (this.downloadManager.getDirection() != null) {

							if (this.preferCache == false) {
								String key = "198|" + m + "|" + n + "|" + z;
								IImage img = (IImage) this.overlayTiles
										.get(key);
								if (img != null) {
									drawTilePart(this.bufferGraphics, img,
											srcX, srcY, srcWidth, srcHeight,
											destX, destY);
								} else {
									loadTile(198, m, n, z);
								}
							} else {
								// In cache mode the whole route is drawn as vectors; this is done
								// once for every visible tile.
								drawDirections(this.bufferGraphics);
							}
						}
					}
					// The listener is told after each visible tile is handled, so it can repaint
					// as the buffer fills.
					if (this.m_Listener != null) {
						this.m_Listener.done();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void pauseDownloads() {
		synchronized (this.lock) {
			this.downloadManager.pause();
		}
	}

	@Override
	public final void resumeDownloads() {
		synchronized (this.lock) {
			this.downloadManager.resume();
		}
	}

	/**
	 * Draws or requests every tile queued by the last hasMissingTiles call. Positions use
	 * canvasBounds from the last updateTiles, so the buffer geometry is not recomputed here.
	 */
	@Override
	public final void loadPendingTiles() {
		try {
			synchronized (this.lock) {
				for (int h = 0; h < this.tilesToLoad.size(); h++) {
					GeoPoint tilePt = (GeoPoint) this.tilesToLoad
							.elementAt(h);

					int m, n;

					m = (int) (tilePt.getX() + 0.5);
					n = (int) (tilePt.getY() + 0.5);
					this.tileRect.setRect(m << 8, n << 8, 256, 256);
					// The tile is not tested against the view here, because hasMissingTiles queued
					// only tiles that intersect it.
					GeoBounds gb_inter = this.tileRect
							.createIntersection(this.canvasBounds);
					int srcX = (int) (gb_inter.getX() - (m << 8) + 0.5);
					int srcY = (int) (gb_inter.getY() - (n << 8) + 0.5);
					int srcWidth = 256 - srcX;
					int srcHeight = 256 - srcY;

					int destX = (int) (gb_inter.getX()
							- this.canvasBounds.getX() + 0.5);
					int destY = (int) (gb_inter.getY()
							- this.canvasBounds.getY() + 0.5);

					int t = this.mapView.getMapType();
					int z = this.mapView.getZoom();

					int[] hs = (int[]) MapType.MAP_SEQUENCES.get(new Integer(t));
					for (int i = 0; i < hs.length; i++) {
						IImage img = loadTile(hs[i], m, n, z);
						if (img != null) {
							try {
								if (img != MapTileDownloadManager.TILE_DOWNLOADING) {
									drawTilePart(this.bufferGraphics,
											img, srcX, srcY, srcWidth,
											srcHeight, destX, destY);
									String key = hs[i] + "|" + m + "|"
											+ n + "|" + z;
									GeoPoint tileIndex = new GeoPoint(m,
											n);
									this.loadedTiles.put(key, tileIndex);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					// Only requests the overlay; its image is drawn when it arrives through
					// tileDownloaded.
					if (this.downloadManager.getDirection() != null) {
						loadTile(198, m, n, z);
					}

				}

				// The listener is told once, after the whole queue has been processed.
				if (this.m_Listener != null) {
					this.m_Listener.done();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
