/*
 * Records a path as two parallel growable arrays. ops holds one code per step: 1 move, 2 line, 3
 * quadratic, 4 cubic, 6 close, and 0 is skipped. points holds the 16.16 fixed-point coordinates
 * those steps consume in order: one, one, two, three and none. Every adding method reserves room
 * through ensureCapacity first. Reading back walks both arrays with a shared point cursor, into a
 * PathSink (replay, used by stroke) or into an integer Path (toPath).
 */
package com.drameria.gisengine;

import com.drameria.drawing.geometry.Path;

public final class PathBuilder {

    /**
     * Seven 16.16 pairs; x is never negative, and the y values mirror each other about entry 3,
     * which is (ONE, 0).
     */
    static final FixedPoint[] UNIT_VECTORS_7 = new FixedPoint[7];

    static final FixedPoint[] DIAGONAL_VECTORS = new FixedPoint[2];

    // 1.0 in 16.16 fixed point
    static final int ONE;

    static {
        ONE = 65536;
        UNIT_VECTORS_7[0] = new FixedPoint(25080, 60547);
        UNIT_VECTORS_7[1] = new FixedPoint(46341, 46341);
        UNIT_VECTORS_7[2] = new FixedPoint(60547, 25080);
        UNIT_VECTORS_7[3] = new FixedPoint(ONE, 0);
        UNIT_VECTORS_7[4] = new FixedPoint(60547, -25080);
        UNIT_VECTORS_7[5] = new FixedPoint(46341, -46341);
        UNIT_VECTORS_7[6] = new FixedPoint(25080, -60547);
        DIAGONAL_VECTORS[0] = new FixedPoint(ONE, ONE);
        DIAGONAL_VECTORS[1] = new FixedPoint(ONE, -ONE);
    }

    /**
     * Only the first opCount codes are meaningful, and ops and points stay null until the first
     * ensureCapacity call.
     */
    int[] ops = null;
    FixedPoint[] points = null;
    int opCount = 0;
    int pointCount = 0;
    
    public PathBuilder() {
        ops = null;
        points = null;
        pointCount = 0;
        opCount = 0;
    }

    /**
     * Each point gets its own FixedPoint, so the two builders share no point objects. When src has
     * no ops, ops and points stay null until first use.
     */
    public PathBuilder(PathBuilder src) {
        opCount = src.opCount;
        pointCount = src.pointCount;
        if (opCount > 0) {
            ops = new int[opCount];
            points =  new FixedPoint[pointCount];
            System.arraycopy(src.ops, 0, ops, 0, opCount);
            for (int i=0; i<pointCount; i++) {
                points[i] = new FixedPoint(src.points[i]);
            }
        }
    }
    
    /**
     * The ints go straight into FixedPoint, so callers pass 16.16 values; toPath later drops the
     * low 16 bits.
     */
    public static PathBuilder line(int x0, int y0, int x1, int y1) {
        PathBuilder p = new PathBuilder();
        p.moveTo(new FixedPoint(x0, y0));
        p.lineTo(new FixedPoint(x1, y1));
        return p;
    }

    // Approximates the ellipse inscribed in the given box with cubic Bezier segments
    // (angles in 16.16 fixed point: 411774 = 2*PI, 205887 = PI, 102943 = PI/2).
    public static PathBuilder arc(int x0, int y0, int x1, int y1) {
        // n is the segment count: FixedMath.div of 4*2PI by PI is rounded to the nearest whole
        // 16.16 value by adding 32768 (half of ONE) and clearing the low 16 bits, with negative
        // quotients rounded on their magnitude. A quotient of 524288 (8.0) gives n = 8 after the
        // shift below.
        int n = FixedMath.div(FixedMath.abs(411774) * 4, 205887);
        if (n < 0) {
            n = -((-n + 32768) >> 16 << 16);
        } else {
            n = n + 32768 >> 16 << 16;
        }
        n >>= 16;
        // Keeps the division 411774 / n below from dividing by zero.
        if (n == 0)
            n = 1;
        PathBuilder res = new PathBuilder();
        // Integer division truncates the step; for n = 8 it is 51471.
        int t1 = 411774 / n;
        // c0 and s0 are cos and sin of the segment's start angle, with cosine taken as sin(PI/2 -
        // angle).
        int c0 = FixedMath.sin(102943);
        int s0 = FixedMath.sin(0);
        // Integer halving drops an odd remainder, and rx or ry is negative when x1 < x0 or y1 <
        // y0.
        int cx = (x0 + x1) / 2;
        int cy = (y0 + y1) / 2;
        int rx = (x1 - x0) / 2;
        int ry = (y1 - y0) / 2;
        int rhz = FixedMath.mul(17381, rx);
        int rvt = FixedMath.mul(17381, ry);
        int t = 0;
        for (int i = 1; i <= n; i++) {
            // The last step jumps to the full 2PI, so the truncation in t1 (0.75 per step for n =
            // 8) cannot leave the figure short of its start point.
            if (i == n) {
                t = 411774;
            } else {
                t += t1;
            }
            int c1 = FixedMath.sin(102943 - t);
            int s1 = FixedMath.sin(t);
            int cs0 = FixedMath.mul(rx, c0);
            int ss0 = FixedMath.mul(ry, s0);
            int cs1 = FixedMath.mul(rx, c1);
            int ss1 = FixedMath.mul(ry, s1);
            if (i == 1)
                res.moveTo(new FixedPoint(cx + cs0, cy + ss0));
            // The handles lie along the tangent (-rx sin, ry cos): the first control is the start
            // point plus the handle, and the second is the end point minus it.
            int csh0 = FixedMath.mul(rhz, s0);
            int ssh0 = FixedMath.mul(rvt, c0);
            int csh1 = FixedMath.mul(rhz, s1);
            int ssh1 = FixedMath.mul(rvt, c1);
            res.curveTo(new FixedPoint(cx + cs0 - csh0, cy + ss0 + ssh0), new FixedPoint(cx + cs1 + csh1, cy + ss1 - ssh1), new FixedPoint(cx + cs1, cy + ss1));
            c0 = c1;
            s0 = s1;
        }

        res.closePath();
        return res;
    }

    /**
     * The returned builder receives this path's steps through a TransformSink built from dst and
     * m; this builder is only read.
     */
    public final PathBuilder stroke(Transform m) {
        PathBuilder dst = new PathBuilder();
        PathSink s = new TransformSink(dst, m);
        replay(s);
        return dst;
    }

    public final void closePath() {
        ensureCapacity(1, 0); 
        this.ops[this.opCount++] = 6;
    }    
    
    /**
     * Each array starts at length 16, then grows by 16 or by the requested count if that is
     * larger. Growth is at least the request, so one call is enough. For example, 16 full ops and
     * 20 requested give a length of 36.
     */
    final void ensureCapacity(int appendop, int appenpoint) {
        if (ops == null)
            ops = new int[16];
        if (points == null)
            points = new FixedPoint[16];
        if (opCount + appendop > ops.length) {
            int[] newOps = new int[ops.length + (appendop <= 16 ? 16 : appendop)];
            if (opCount > 0) {
                System.arraycopy(ops, 0, newOps, 0, opCount);
            }
            ops = newOps;
        }
        if (pointCount + appenpoint > points.length) {
            FixedPoint[] newPoints = new FixedPoint[points.length + (appenpoint <= 16 ? 16 : appenpoint)];
            if (pointCount > 0) {
                System.arraycopy(points, 0, newPoints, 0, pointCount);
            }
            points = newPoints;
        }
    }

    public final void moveTo(FixedPoint trg) {
        ensureCapacity(1, 1); 
        this.ops[this.opCount++] = 1;
        this.points[this.pointCount++] = new FixedPoint(trg);
    }

    public final void quadTo(FixedPoint mid, FixedPoint trg) {
        // A quadratic whose control equals its end is stored as a line step.
        if (mid.equals(trg)) {
            lineTo(trg);
        } else {
            ensureCapacity(1, 2); 
            ops[opCount++] = 3;
            points[pointCount++] = new FixedPoint(mid); 
            points[pointCount++] =  new FixedPoint(trg);
        }
    }

    public final void curveTo(FixedPoint mid1, FixedPoint mid2, FixedPoint trg) {
        // Precondition: a point is already stored, normally by moveTo, because the previous end
        // point is read here. If the first control equals it, or the second control equals the
        // target, the segment is stored as a quadratic using the other control.
        if(points[pointCount - 1].equals(mid1))
            quadTo(mid2, trg);
        else if(trg.equals(mid2))
            quadTo(mid1, trg);
        else
        {
            ensureCapacity(1, 3); 
            this.ops[opCount++] = 4;
            this.points[pointCount++] = new FixedPoint(mid1);
            this.points[pointCount++] = new FixedPoint(mid2);
            this.points[pointCount++] =  new FixedPoint(trg);
        }
    }
    
    public final void lineTo(FixedPoint trg) {
        ensureCapacity(1, 1); 
        this.ops[this.opCount++] = 2;
        this.points[this.pointCount++] = new FixedPoint(trg);
    }
    
    public final void append(PathBuilder src) {
        if (src.opCount > 0) {
            // Reserves room for all of src at once, then places its ops and copies of its points
            // after this builder's own.
            ensureCapacity(src.opCount, src.pointCount);
            System.arraycopy(src.ops, 0, ops, opCount, src.opCount);
            for (int i=0; i<src.pointCount; i++) {
                points[pointCount+i] = new FixedPoint(src.points[i]);
            }
	        opCount   += src.opCount;
	        pointCount += src.pointCount;
    	}
    }

    final void replay(PathSink sink) {
        if(sink == null)
            return;
        int pi = 0;
        sink.begin();
        for (int i = 0; i < opCount; i++) {
            switch(ops[i]) {
                case 0: // ignore
                    break;
                case 1: // moveTo(dst)
                    sink.moveTo(points[pi++]);
                    break;
                case 2: // lineTo(dst)
                    sink.lineTo(points[pi++]);
                    break;
                case 3: // quadTo(mid, dst)
                    // Java evaluates arguments left to right, so the earlier point becomes the
                    // control.
                    sink.quadTo(points[pi++], points[pi++]);
                    break;
                case 4: // cubicTo(mid1, mid2, dst)
                    sink.curveTo(points[pi++], points[pi++], points[pi++]);
                    break;
                case 6: // close()
                    sink.close();
                    break;
                default:
                    // An unknown code stops the replay at once, and sink.end() is then not called.
                    return;
            }
        }
        sink.end();
    }
        
    public final Path toPath() {
        int pi = 0;
        Path path = new Path();
        for (int i = 0; i < opCount; i++) {
            // Unknown codes fall through here without consuming points, whereas replay stops on
            // them.
            switch(ops[i]) {
                case 0:
                    break;
                case 1:
                    FixedPoint trg = points[pi++];
                    // The arithmetic shift floors: 98304 (1.5) becomes 1 and -98304 (-1.5) becomes
                    // -2.
                    path.moveTo(trg.x >> 16, trg.y >> 16);
                    break;
                case 2:
                    trg = points[pi++];
                    path.lineTo(trg.x >> 16, trg.y >> 16);
                    break;
                case 3:
                    FixedPoint mid = points[pi++];
                    trg = points[pi++];
                    path.quadTo(mid.x >> 16, mid.y >> 16, trg.x >> 16, trg.y >> 16);
                    break;
                case 4:
                    FixedPoint mid1 = points[pi++];
                    FixedPoint mid2 = points[pi++];
                    trg = points[pi++];
                    path.curveTo(mid1.x >> 16, mid1.y >> 16, mid2.x >> 16, mid2.y >> 16, trg.x >> 16, trg.y >> 16);
                    break;
                case 6:
                    path.closePath();
                    break;
            }
        }
        return path;
    }
    
}
