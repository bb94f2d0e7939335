/*
 * Builds a path with whole-pixel coordinates on top of the engine's PathBuilder. Each call
 * converts its int coordinates to 16.16 fixed point and passes them straight to the builder. The
 * builder is then handed to a Canvas.
 */
package com.drameria.drawing.geometry;

import com.drameria.gisengine.FixedPoint;
import com.drameria.gisengine.PathBuilder;

/**
 * A path in whole pixels, kept as a 16.16 PathBuilder so that a Canvas can draw it.
 */
public class Path {

    private final PathBuilder builder = new PathBuilder();

    private static FixedPoint point(int x, int y) {
        // Shifting left 16 bits makes whole pixels fixed point, so 3 becomes 196608. Only values
        // from -32768 to 32767 fit without overflow.
        return new FixedPoint(x << 16, y << 16);
    }

    public void moveTo(int x, int y) {
        builder.moveTo(point(x, y));
    }

    public void lineTo(int x, int y) {
        builder.lineTo(point(x, y));
    }

    public void quadTo(int x1, int y1, int x, int y) {
        builder.quadTo(point(x1, y1), point(x, y));
    }

    public void curveTo(int x1, int y1, int x2, int y2, int x, int y) {
        builder.curveTo(point(x1, y1), point(x2, y2), point(x, y));
    }

    public void closePath() {
        builder.closePath();
    }

    public PathBuilder toPathBuilder() {
        // Returns the builder itself, so later calls on this Path change what the caller holds.
        return builder;
    }
}
