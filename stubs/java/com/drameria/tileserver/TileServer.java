// Stand-in for the map tile server, which can't be had here: draws each requested tile as a 256-px PNG on loopback.
package com.drameria.tileserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves GET /mapType/zoom/x/y.png. Each tile is filled with colorOf(mapType, zoom, x, y) and
 * framed. Tiles outside the world answer 404. The paths asked for are kept in requests, in order.
 */
public class TileServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	private TileServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Port 0 takes a free port. */
	public static TileServer start(int port) throws IOException {
		return new TileServer(port);
	}

	/** The URL base to give the client (its drameria.tileUrl). */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static int colorOf(int mapType, int zoom, int x, int y) {
		return 0xff000000 | (x * 40 + mapType * 90 & 0xff) << 16 | (y * 40 & 0xff) << 8 | (zoom * 12 + 20 & 0xff);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		int[] v = new int[4];
		try {
			String[] parts = path.substring(1).replace(".png", "").split("/");
			for (int i = 0; i < 4; i++) {
				v[i] = Integer.parseInt(parts[i]);
			}
		} catch (RuntimeException e) {
			v[1] = -1;
		}
		int t = v[0], z = v[1], x = v[2], y = v[3];
		if (z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(colorOf(t, z, x, y), true));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, 255, 255);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream out = ex.getResponseBody()) {
			png.writeTo(out);
		}
	}
}
