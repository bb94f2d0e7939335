package com.drameria.gisengine;

/**
 * Affine matrix in 16.16: x' = m00*x + m01*y + tx, y' = m10*x + m11*y + ty.
 */
public final class Transform2 {

    final int m00, m11, m10, m01, tx, ty;

    /**
     * The arguments go m00, m11, m10, m01, not row order; swapping the middle two transposes the
     * matrix.
     */
    public Transform2(int m00, int m11, int m10, int m01, int tx, int ty) {
        this.m00 = m00;
        this.m11 = m11;
        this.m10 = m10;
        this.m01 = m01;
        this.tx = tx;
        this.ty = ty;
    }

    public Transform2(Transform2 m) {
        this(m.m00, m.m11, m.m10, m.m01, m.tx, m.ty);
    }
}
