/*
 * Replays the source into itself at construction, so getResult is complete once the constructor
 * returns. Each dash goes to result as its own subpath. index, left and on track the position in
 * the pattern, and drawing tells whether the current dash already has its moveTo.
 */
package com.drameria.gisengine;

/**
 * The dasher: cuts a path into the dashes of a 16.16 dash array (on, off, on, ...), starting
 * dashOffset into the pattern at each subpath.
 */
final class PathStage extends PathSink {

    private final PathBuilder result = new PathBuilder();
    private final int[] dashes;
    private final int dashOffset;
    private int index;
    private int left;
    private boolean on;
    private boolean drawing;

    PathStage(PathBuilder src, int[] dashArray, int dashOffset) {
        dashes = dashArray;
        this.dashOffset = dashOffset;
        src.replay(this);
    }

    PathBuilder getResult() {
        return result;
    }

    private void nextDash() {
        index = (index + 1) % dashes.length;
        left = dashes[index];
        on = !on;
        drawing = false;
    }

    private void draw(FixedPoint from, FixedPoint to) {
        if (!drawing) {
            result.moveTo(from);
        }
        result.lineTo(to);
        drawing = true;
    }

    @Override
    public void moveTo(FixedPoint point) {
        index = 0;
        left = dashes[0];
        on = true;
        drawing = false;
        int skip = dashOffset;
        // With dashes {4,2} and offset 5, this skips the first dash and starts in the gap with 1
        // left.
        while (skip >= left) {
            skip -= left;
            nextDash();
        }
        left -= skip;
        super.moveTo(point);
    }

    @Override
    public void lineTo(FixedPoint point) {
        FixedPoint from = currentPoint;
        int length = FixedPoint.length(point.x - from.x, point.y - from.y);
        int done = 0;
        FixedPoint a = from;
        // With left 1 and a line of length 10: it is off up to 1, draws 1 to 5, is off from 5 to
        // 7, then draws the last 3, and left ends at 1 for the next line.
        while (length - done > left) {
            done += left;
            // long keeps the product from overflowing int before the division.
            FixedPoint b = new FixedPoint(from.x + (int) ((long) (point.x - from.x) * done / length),
                    from.y + (int) ((long) (point.y - from.y) * done / length));
            if (on) {
                draw(a, b);
            }
            a = b;
            nextDash();
        }
        left -= length - done;
        if (on) {
            draw(a, point);
        }
        super.lineTo(point);
    }
}
