/*
 * Keeps the pen position and subpath start while a path is replayed, copying each point so that
 * later changes to the caller's objects don't move them. quadTo and curveTo flatten into lineTo
 * calls, and closePath is a lineTo back to the start, so an override of lineTo such as PathStage's
 * sees every piece as a straight line.
 */
package com.drameria.gisengine;

/**
 * Receives a path from PathBuilder.replay. Curves arrive here flattened into lineTo calls.
 */
abstract class PathSink {

    FixedPoint currentPoint;
    FixedPoint pathStart;
    boolean pathOpen;

    public void begin() {
    }

    public void end() {
    }

    public void moveTo(FixedPoint point) {
        currentPoint = new FixedPoint(point);
        pathStart = new FixedPoint(point);
        pathOpen = true;
    }

    public void lineTo(FixedPoint point) {
        currentPoint = new FixedPoint(point);
    }

    /**
     * Uses currentPoint as the first control point, so a moveTo must come first.
     */
    public void quadTo(FixedPoint control, FixedPoint point) {
        flatten(new FixedPoint[] {currentPoint, control, point});
    }

    public void curveTo(FixedPoint control1, FixedPoint control2, FixedPoint point) {
        flatten(new FixedPoint[] {currentPoint, control1, control2, point});
    }

    public void close() {
        closePath();
    }

    public void closePath() {
        lineTo(pathStart);
        pathOpen = false;
    }

    public FixedPoint getCurrentPoint() {
        return currentPoint;
    }

    /**
     * Splits a Bezier curve into lines that stay within about a quarter pixel of it.
     */
    private void flatten(FixedPoint[] p) {
        int degree = p.length - 1;
        double bend = 0;
        for (int i = 0; i + 2 <= degree; i++) {
            // This is the largest second difference of the control points, in pixels: for (0,0),
            // (50,100), (100,0) px it is |(0,-200)| = 200.
            bend = Math.max(bend, Math.hypot(p[i].x - 2.0 * p[i + 1].x + p[i + 2].x,
                    p[i].y - 2.0 * p[i + 1].y + p[i + 2].y) / 65536);
        }
        // That example gives 1 + floor(sqrt(200 * 2)) = 21 lines; there is at least 1 line and at
        // most 256.
        int n = Math.min(256, 1 + (int) Math.sqrt(bend * degree));
        double[] x = new double[p.length];
        double[] y = new double[p.length];
        for (int s = 1; s <= n; s++) {
            double t = (double) s / n;
            for (int i = 0; i <= degree; i++) {
                // The arrays are reset at each step because de Casteljau's steps overwrite them in
                // place.
                x[i] = p[i].x;
                y[i] = p[i].y;
            }
            for (int k = degree; k > 0; k--) {
                for (int i = 0; i < k; i++) {
                    x[i] += (x[i + 1] - x[i]) * t;
                    y[i] += (y[i + 1] - y[i]) * t;
                }
            }
            lineTo(new FixedPoint((int) Math.round(x[0]), (int) Math.round(y[0])));
        }
    }
}
