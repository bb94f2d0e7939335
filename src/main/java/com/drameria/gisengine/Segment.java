package com.drameria.gisengine;

/**
 * A line segment in 16.16 fixed point.
 */
final class Segment {

    FixedPoint start;
    FixedPoint end;

    Segment() {
        this(0, 0, 0, 0);
    }

    Segment(FixedPoint start, FixedPoint end) {
        this(start.x, start.y, end.x, end.y);
    }

    Segment(int x0, int y0, int x1, int y1) {
        start = new FixedPoint(x0, y0);
        end = new FixedPoint(x1, y1);
    }

    Segment(Segment s) {
        // New points are made, so the copy shares nothing with s.
        this(s.start, s.end);
    }

    int length() {
        return FixedPoint.length(end.x - start.x, end.y - start.y);
    }

    void set(FixedPoint start, FixedPoint end) {
        set(start.x, start.y, end.x, end.y);
    }

    void set(int x0, int y0, int x1, int y1) {
        start.set(x0, y0);
        end.set(x1, y1);
    }

    /**
     * Writes where the lines through a and b cross into out (x = -2147483647 when they are
     * parallel) and tells whether that point lies on both segments.
     */
    static boolean intersect(Segment a, Segment b, FixedPoint out) {
        double ax = a.end.x - a.start.x, ay = a.end.y - a.start.y;
        double bx = b.end.x - b.start.x, by = b.end.y - b.start.y;
        // A cross product of zero means parallel lines, or a segment of zero length.
        double d = ax * by - ay * bx;
        if (d == 0) {
            out.set(-2147483647, 0);
            return false;
        }
        double cx = b.start.x - a.start.x, cy = b.start.y - a.start.y;
        // t runs along a and u along b; both lying in [0, 1], endpoints included, means the point
        // is on both segments.
        double t = (cx * by - cy * bx) / d;
        double u = (cx * ay - cy * ax) / d;
        // The crossing point is written even when the result is false.
        out.set((int) Math.round(a.start.x + t * ax), (int) Math.round(a.start.y + t * ay));
        return t >= 0 && t <= 1 && u >= 0 && u <= 1;
    }
}
