/*
 * Holds a mutable 16.16 point that set and transform change in place; equals and hashCode compare
 * both coordinates.
 */
package com.drameria.gisengine;

/**
 * A point in 16.16 fixed point.
 */
public final class FixedPoint {

    public int x;
    public int y;

    public FixedPoint() {
    }

    public FixedPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public FixedPoint(FixedPoint p) {
        this(p.x, p.y);
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static int length(int dx, int dy) {
        // Squares in double so that a 16.16 difference can't overflow int, then truncates: dx =
        // 3<<16, dy = 4<<16 gives 5<<16 = 327680.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /**
     * Maps this point through m in place and returns it.
     */
    public FixedPoint transform(Transform2 m) {
        // nx waits in a local because the y line still needs the old x.
        int nx = FixedMath.mul(m.m00, x) + FixedMath.mul(m.m01, y) + m.tx;
        y = FixedMath.mul(m.m10, x) + FixedMath.mul(m.m11, y) + m.ty;
        x = nx;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FixedPoint && ((FixedPoint) o).x == x && ((FixedPoint) o).y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }
}
