package com.drameria.gis.drawing;

/** Drawing on an image, in whole pixels. Colours are 0xRRGGBB and drawn opaque. */
public interface IGraphics {
	void setColor(int rgb);

	void drawLine(int x1, int y1, int x2, int y2);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	void fillRect(int x, int y, int width, int height);

	/** Draws the image with its top-left corner at x, y. */
	void drawImage(IImage image, int x, int y);

	/**
	 * Later drawing stays inside this rectangle.
	 */
	void setClip(int x, int y, int width, int height);
}
