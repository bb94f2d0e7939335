package com.drameria.gis.drawing;

import com.drameria.gisengine.Canvas;
import com.drameria.gisengine.FixedPoint;
import com.drameria.gisengine.PathBuilder;
import com.drameria.gisengine.SolidShader;

/**
 * An ARGB image over the engine's Canvas, which is also its own graphics. Lines and triangles go
 * through the engine's rasterizer; rectangles and images are copied, blending by source alpha.
 */
public final class CanvasImage implements IImage, IGraphics {
	/** The engine's rasterizers share their sort buffers, so only one may render at a time. */
	private static final Object RASTER_LOCK = new Object();
	private final Canvas canvas;
	private final int width, height;
	/**
	 * Always opaque, since setColor forces alpha to 255.
	 */
	private int color = 0xff000000;

	/** A transparent image. */
	public CanvasImage(int width, int height) {
		this.canvas = new Canvas(width, height);
		this.width = width;
		this.height = height;
	}

	/** The pixels, row by row, 0xAARRGGBB; writes change the image. */
	public int[] getPixels() {
		return canvas.getPixels();
	}

	public IGraphics getGraphics() {
		return this;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setColor(int rgb) {
		color = 0xff000000 | rgb;
		SolidShader paint = new SolidShader(color);
		canvas.setPaint(paint);
		// Sets both the fill paint and the pen paint, so drawLine and fillTriangle use the same
		// colour.
		canvas.getBuffer().paint = paint;
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.setClip(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// through the pixel centres, one pixel wide
		synchronized (RASTER_LOCK) {
			// Adding 0x8000 is half a pixel: pixel 3 maps to 3.5, its centre.
			canvas.render(PathBuilder.line((x1 << 16) + 0x8000, (y1 << 16) + 0x8000,
					(x2 << 16) + 0x8000, (y2 << 16) + 0x8000));
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		PathBuilder p = new PathBuilder();
		// Corners sit on pixel corners, not on centres as in drawLine.
		p.moveTo(new FixedPoint(x1 << 16, y1 << 16));
		p.lineTo(new FixedPoint(x2 << 16, y2 << 16));
		p.lineTo(new FixedPoint(x3 << 16, y3 << 16));
		p.closePath();
		synchronized (RASTER_LOCK) {
			canvas.drawPath(p);
		}
	}

	/**
	 * Writes pixels directly, without the rasterizer or its lock; a width or height ≤ 0 draws
	 * nothing.
	 */
	public void fillRect(int x, int y, int w, int h) {
		int[] px = getPixels();
		int x0 = Math.max(x, left()), x1 = Math.min(x + w, right());
		for (int j = Math.max(y, top()), y1 = Math.min(y + h, bottom()); j < y1; j++) {
			for (int i = x0; i < x1; i++) {
				px[j * width + i] = color;
			}
		}
	}

	public void drawImage(IImage image, int x, int y) {
		// Only CanvasImage sources are accepted; any other IImage fails the cast.
		CanvasImage src = (CanvasImage) image;
		int[] s = src.getPixels(), d = getPixels();
		int x0 = Math.max(x, left()), x1 = Math.min(x + src.width, right());
		for (int j = Math.max(y, top()), y1 = Math.min(y + src.height, bottom()); j < y1; j++) {
			for (int i = x0; i < x1; i++) {
				int p = s[(j - y) * src.width + i - x], a = p >>> 24, o = j * width + i;
				if (a == 255) {
					d[o] = p;
				} else if (a != 0) {
					int r = 0;
					for (int sh = 0; sh < 32; sh += 8) {
						// Each channel is source over destination; the alpha channel uses 255 as
						// its source value, so an opaque destination stays opaque. With a = 128,
						// source 200 and destination 100: (200·128 + 100·127) / 255 = 150.
						int c = sh == 24 ? 255 : p >> sh & 255;
						r |= (c * a + (d[o] >> sh & 255) * (255 - a)) / 255 << sh;
					}
					d[o] = r;
				}
			}
		}
	}

	/**
	 * The clip rectangle cut to the image bounds.
	 */
	private int left() {
		return Math.max(0, canvas.getClipX());
	}

	private int top() {
		return Math.max(0, canvas.getClipY());
	}

	private int right() {
		return Math.min(width, canvas.getClipX() + canvas.getClipWidth());
	}

	private int bottom() {
		return Math.min(height, canvas.getClipY() + canvas.getClipHeight());
	}
}
