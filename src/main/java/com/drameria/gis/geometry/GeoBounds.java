package com.drameria.gis.geometry;

/**
 * A rectangle: x, y is the minimum corner.
 */
public class GeoBounds {

	public double x;
	public double y;
	public double width;
	public double height;

	public GeoBounds(double x, double y, double width, double height) {
		setRect(x, y, width, height);
	}

	public void setRect(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * True when both rectangles are non-empty and share some area.
	 */
	public boolean intersects(double x, double y, double width, double height) {
		// The comparisons are strict: rectangles that share only an edge do not intersect.
		return width > 0 && height > 0 && this.width > 0 && this.height > 0
				&& x < this.x + this.width && x + width > this.x
				&& y < this.y + this.height && y + height > this.y;
	}

	/**
	 * The overlap of the two rectangles; width or height is negative when they do not overlap.
	 */
	public GeoBounds createIntersection(GeoBounds r) {
		// (0,0,10,10) with (20,0,5,5) gives x1 = 20 and width = min(10, 25) − 20 = −10.
		double x1 = Math.max(x, r.x);
		double y1 = Math.max(y, r.y);
		return new GeoBounds(x1, y1, Math.min(x + width, r.x + r.width) - x1,
				Math.min(y + height, r.y + r.height) - y1);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getCenterX() {
		return x + width / 2;
	}

	public double getCenterY() {
		return y + height / 2;
	}
}
