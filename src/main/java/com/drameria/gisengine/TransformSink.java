package com.drameria.gisengine;

/**
 * This class implements the stroking process through a sink pipeline. It
 * calculates all the joint and cap vertices that will outline the shape on the
 * fly. The result is a path sized according to the given stroking parameters
 */
final class TransformSink extends PathSink
{

    /**
     * First segment of the open subpath. It is used for the start cap and for the join made by
     * closePath.
     */
    private FixedPoint openStart;
    private FixedPoint openEnd;
    /**
     * Set by moveTo so the next drawn segment records openStart/openEnd.
     */
    private boolean pendingStart = false;
    private FixedPoint lastPoint = null;
    /**
     * Offset segment of the previous line inside a curve, appended only once a following line
     * arrives.
     */
    private Segment pendingRect = null;
    private PathBuilder bufferPath = null;
    /**
     * bufferPath collects one side of a curve outline, and bufferSide collects the other side,
     * which is replayed in reverse.
     */
    private PathBuilder bufferSide = null;
    private FixedPoint startPoint = null;
    private boolean inSubpath = false;
    /**
     * Starts true so that end() before any moveTo adds no caps.
     */
    private boolean closed = true;
    private PathBuilder output;
    private int halfWidth;
    private int startCap;
    private int endCap;
    private int joinStyle;

    /**
     * Main constructor. Requires a pen that will be used in the stroking process
     *
     * @param pathBuilder the destination path for the stroked path
     * @param pen         the stroking pen to be used in stroke
     */
    public TransformSink(PathBuilder pathBuilder, Transform pen)
    {
        this.output = pathBuilder;
        // Integer division: a pen width of 5 gives 2.
        halfWidth = pen.width / 2;
        startCap = pen.startCap;
        endCap = pen.endCap;
        joinStyle = pen.joinStyle;
    }

    /**
     * Add a cap from the given point along the tangent direction to the given
     * stroking capStyle. A cap style of 1 adds nothing.
     *
     * @param point1 the initial point of the path
     * @param point2 the finishing point of the path
     */
    private void addCap(FixedPoint point1, FixedPoint point2, int capStyle)
    {
        // Style 1 adds nothing. Equal points would make the length used as a divisor zero.
        if (capStyle != 1 && !point1.equals(point2))
        {
            int deltaX = point2.x - point1.x;
            int deltaY = point2.y - point1.y;
            int product = FixedPoint.length(deltaX, deltaY);
            FixedPoint endPoints[];
            if (capStyle == 2)
            {
                endPoints = PathBuilder.UNIT_VECTORS_7;
            } else
            {
                endPoints = PathBuilder.DIAGONAL_VECTORS;
            }
            // Unit direction point1→point2 scaled to half the stroke width. It turns and places
            // the cap outline at point2.
            int x = FixedTrig.mul(halfWidth, FixedTrig.div(deltaX, product));
            int y = FixedTrig.mul(halfWidth, FixedTrig.div(deltaY, product));
            Transform2 transform2 = new Transform2(x, x, y,
                    -y, point2.x, point2.y);
            output.moveTo(new FixedPoint(0, PathBuilder.ONE).transform(transform2));
            for (int j = 0; j < endPoints.length; j++)
            {
                output.lineTo(new FixedPoint(endPoints[j]).transform(transform2));
            }

            output.lineTo(new FixedPoint(0, -PathBuilder.ONE).transform(transform2));
            output.closePath();
        }
    }

    /**
     * Compute the offset points required for the stroking
     *
     * @param point1 the starting point for the segment
     * @param point2 the end point for the segment
     * @param segment1 the computed left side offset segment
     * @param segment2 the computed right side offset segment
     */
    private void computeOffset(FixedPoint point1, FixedPoint point2, Segment segment1, Segment segment2)
    {
        Segment segment3 = new Segment(point1, point2);
        int strokeWidth = halfWidth;
        FixedPoint offsetVector = new FixedPoint(segment3.start.x - segment3.end.x,
                segment3.start.y - segment3.end.y);
        // A zero-length segment skips the division and leaves a zero offset.
        int crossProduct = segment3.length();
        if (crossProduct != 0)
        {
            // Direction turned a quarter turn and normalized, then scaled to half width.
            offsetVector.set(FixedTrig.div(-offsetVector.y, crossProduct),
                    FixedTrig.div(offsetVector.x, crossProduct));
            offsetVector.set(FixedTrig.mul(offsetVector.x, strokeWidth),
                    FixedTrig.mul(offsetVector.y, strokeWidth));
        }
        // segment1 spans the stroke across point1, and segment2 is the same span moved to point2.
        Segment segment4 = new Segment(segment3.start.x - offsetVector.x,
                segment3.start.y - offsetVector.y,
                segment3.start.x + offsetVector.x,
                segment3.start.y + offsetVector.y);
        segment1.set(segment4.start, segment4.end);
        int deltaX = point2.x - point1.x;
        int deltaY = point2.y - point1.y;
        segment2.set(segment1.start.x + deltaX, segment1.start.y + deltaY,
                deltaX + segment1.end.x, deltaY + segment1.end.y);
    }

    /**
     * Compute and closes a path from a segment that is going to be joined using
     * the connection strategy defined in joinStyle. Results are appended to the
     * output path.
     *
     * @param segment1 the first segment
     * @param joint the potential intersection between the segments
     * @param segment2 the second segment
     */
    private void addJoin(FixedPoint segment1, FixedPoint joint, FixedPoint segment2)
    {
        // At the start of a path there is no previous point, so no join is made.
        if (segment1 != null && joint != null && segment2 != null)
        {
            // Repeated points give no direction and are not joined.
            if (!segment2.equals(joint) && !segment1.equals(joint))
            {
                FixedPoint previousCorner = null;
                FixedPoint nextCorner = null;
                Segment subSegment1 = new Segment();
                Segment subSegment2 = new Segment();
                computeOffset(joint, segment2, subSegment1, subSegment2);
                Segment subSegment3 = new Segment();
                Segment subSegment4 = new Segment();
                computeOffset(segment1, joint, subSegment3, subSegment4);
                boolean joined = false;
                boolean firstIntersects = false;
                boolean secondIntersects = false;
                FixedPoint intersection1 = new FixedPoint();
                FixedPoint intersection2 = new FixedPoint();
                firstIntersects = Segment.intersect(new Segment(subSegment1.start, subSegment2.start),
                        new Segment(subSegment3.start, subSegment4.start), intersection1);
                secondIntersects = Segment.intersect(new Segment(subSegment1.end, subSegment2.end),
                        new Segment(subSegment3.end, subSegment4.end), intersection2);
                // Only the side where exactly one pair of offset lines meets is filled.
                if (firstIntersects && !secondIntersects && intersection1.x != -2147483647)
                {
                    previousCorner = subSegment4.end;
                    nextCorner = subSegment1.end;
                    joined = true;
                } else if (!firstIntersects && secondIntersects && intersection2.x != -2147483647)
                {
                    previousCorner = subSegment4.start;
                    nextCorner = subSegment1.start;
                    joined = true;
                }
                if (joined)
                {
                    output.moveTo(firstIntersects ? intersection1 : intersection2);
                    output.lineTo(firstIntersects ? nextCorner : previousCorner);
                    // Style 1 adds the far intersection as a corner and style 2 adds a style 2 cap
                    // at the joint. Other styles keep only the triangle.
                    if (joinStyle == 1)
                    {
                        output.lineTo(firstIntersects ? intersection2 : intersection1);
                    }
                    output.lineTo(!firstIntersects ? nextCorner : previousCorner);
                    output.closePath();
                    if (joinStyle == 2)
                    {
                        addCap(!secondIntersects ? intersection1 : intersection2, joint, 2);
                    }
                }
            }
        }
    }

    /**
     * Starts a new stroked subpath
     *
     * @param point the initial point in the path
     */
    private void beginSubpath(FixedPoint point)
    {
        // Joins the curve to the preceding line. startPoint is the curve start because the
        // superclass has not moved currentPoint yet.
        addJoin(lastPoint, currentPoint, point);
        inSubpath = true;
        bufferPath = new PathBuilder();
        bufferSide = new PathBuilder();
        startPoint = new FixedPoint(currentPoint);
    }

    /**
     * Finish and outline the currently edited subpath
     *
     * @param point1 the first control point
     * @param point2 the last control point
     * @param point3 the ending point in the subpath
     */
    private void endSubpath(FixedPoint point1, FixedPoint point2, FixedPoint point3)
    {
        inSubpath = false;
        // When a path begins with a curve, its open start follows the curve's first tangent.
        if (pendingStart)
        {
            openStart = new FixedPoint(startPoint);
            openEnd = new FixedPoint(point1);
            pendingStart = false;
        }
        Segment segment1 = new Segment();
        Segment segment2 = new Segment();
        computeOffset(startPoint, point1, segment1, new Segment());
        output.moveTo(segment1.start);
        output.append(bufferPath);
        computeOffset(point2, point3, new Segment(), segment2);
        output.lineTo(segment2.start);
        output.lineTo(segment2.end);
        output.ensureCapacity(bufferPath.opCount, bufferPath.pointCount);
        // Assumes one point per op. The second side is walked backwards so both sides form one
        // closed outline.
        int k = bufferSide.pointCount - 1;
        for (int i = bufferSide.opCount - 1; i >= 0; i--)
        {
            output.lineTo(bufferSide.points[k--]);
        }

        output.lineTo(segment1.end);
        output.closePath();
        bufferPath = null;
        bufferSide = null;
        pendingRect = null;
        // The last control point gives the next join the curve's end direction.
        lastPoint = new FixedPoint(point2);
        inSubpath = false;
    }

    private void flushPending()
    {

        // Closed paths get no caps.
        if (closed)
        {
            return;
        }

        if (openStart != null && openEnd != null)
        {
            // Drawn from openEnd toward openStart so the start cap faces away from the path.
            addCap(openEnd, openStart, startCap);
        }

        if (lastPoint != null)
        {
            addCap(lastPoint, currentPoint, endCap);
        }
    }

    @Override
    public final void end()
    {
        flushPending();
    }

    @Override
    public final void moveTo(FixedPoint point)
    {
        // Caps the previous open subpath before a new one starts.
        flushPending();
        pendingStart = true;
        closed = false;
        openEnd = null;
        openStart = null;
        lastPoint = null;
        super.moveTo(point);
    }

    @Override
    public final void quadTo(FixedPoint point1, FixedPoint point2)
    {
        // inSubpath must be set before super.quadTo, so any lines that reach lineTo during it are
        // buffered instead of drawn.
        beginSubpath(point1);
        super.quadTo(point1, point2);
        endSubpath(point1, point1, point2);
    }

    @Override
    public final void curveTo(FixedPoint point1, FixedPoint point2, FixedPoint point3)
    {
        beginSubpath(point1);
        super.curveTo(point1, point2, point3);
        endSubpath(point1, point2, point3);
    }

    @Override
    public final void closePath()
    {
        closed = true;
        if (openStart != null && openEnd != null && lastPoint != null && currentPoint != null)
        {

            // If the path already ended at its start, the join runs from the point before it.
            // Either way it turns through openStart toward openEnd.
            addJoin(openStart.equals(currentPoint) ? lastPoint : currentPoint, openStart, openEnd);
        }
        // closed is set first, so the closing line leaves no caps for flushPending.
        lineTo(pathStart);
        pathOpen = false;
    }

    @Override
    public final void lineTo(FixedPoint point)
    {
        // Zero-length lines are ignored, which avoids a zero offset and duplicate joins.
        if (point.equals(currentPoint))
        {
            return;
        }
        FixedPoint previous = currentPoint;
        Segment segment1 = new Segment();
        Segment segment2 = new Segment();
        computeOffset(previous, point, segment1, segment2);
        if (inSubpath)
        {
            if (pendingRect != null)
            {
                bufferPath.lineTo(pendingRect.start);
                bufferSide.lineTo(pendingRect.end);
            }
            // Buffered one segment behind, so the last one is dropped and endSubpath draws the
            // final edge from point2→point3 instead.
            pendingRect = new Segment(segment2);
        } else
        {
            if (pendingStart)
            {
                openStart = new FixedPoint(currentPoint);
                openEnd = new FixedPoint(point);
                pendingStart = false;
            }
            // Outside a curve each line becomes its own closed quadrilateral plus a join with the
            // previous line, and these pieces overlap.
            addJoin(lastPoint, currentPoint, point);
            output.moveTo(segment1.start);
            output.lineTo(segment2.start);
            output.lineTo(segment2.end);
            output.lineTo(segment1.end);
            output.lineTo(segment1.start);
            output.closePath();
            // Start of this line, kept so the next join knows the incoming direction.
            lastPoint = new FixedPoint(currentPoint);
        }
        super.lineTo(point);
    }

}
