/*
 * Renders SVG path strings through SvgPathParser and PathBuilder onto small Canvas objects and
 * checks single pixels for fill, curve flattening, tall canvases, clipping, stroking and dashing.
 * It also checks that the tokenizer turns an exponent too large for a float into infinity.
 */
package com.drameria.gisengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SvgPathTest {

    private static PathBuilder svg(String d) {
        return new SvgPathParser().parse(d).toPathBuilder();
    }

    private static boolean painted(Canvas canvas, int x, int y) {
        // Assumes a width of 16, as every canvas here has. Painted means alpha above 0xf0, so a
        // partly covered edge pixel counts as neither painted nor blank.
        return canvas.getPixels()[y * 16 + x] >>> 24 > 0xf0;
    }

    private static boolean blank(Canvas canvas, int x, int y) {
        return canvas.getPixels()[y * 16 + x] == 0;
    }

    @Test
    public void fillPaintsInsideOnly() {
        Canvas canvas = new Canvas(16, 16);
        canvas.setPaint(new SolidShader(0xffff0000));
        // The square runs from 2 to 14, so it covers pixels 2 through 13 and leaves 1 and 14
        // empty.
        canvas.drawPath(svg("M2 2 h12 v12 h-12 z"));
        // The alpha is masked off, so only the RGB must be pure red.
        assertEquals(0xff0000, canvas.getPixels()[8 * 16 + 8] & 0xffffff);
        assertTrue(painted(canvas, 2, 2) && painted(canvas, 13, 13) && painted(canvas, 8, 8));
        assertTrue(blank(canvas, 1, 8) && blank(canvas, 14, 8) && blank(canvas, 8, 1) && blank(canvas, 8, 14));
    }

    @Test
    public void curveIsFlattenedForFill() {
        Canvas canvas = new Canvas(16, 16);
        canvas.setPaint(new SolidShader(0xffff0000));
        // At t = 0.5 the curve peaks at y = 0.25·8 + 0.5·(−8) + 0.25·8 = 0, so (8,1) lies inside
        // the shape and (1,2) lies above the curve.
        canvas.drawPath(svg("M0 8 Q8 -8 16 8 Z"));
        assertTrue(painted(canvas, 8, 1) && painted(canvas, 3, 6));
        assertTrue(blank(canvas, 1, 2) && blank(canvas, 14, 2) && blank(canvas, 8, 9));
    }

    @Test
    public void fillBelowRow2048StaysOnItsRows() {
        // 2100 rows crosses row 2048, and 2066 − 2048 = 18, so a fill taken modulo 2048 would show
        // on row 18.
        Canvas canvas = new Canvas(16, 2100);
        canvas.setPaint(new SolidShader(0xffff0000));
        canvas.drawPath(svg("M2 2060 h12 v12 h-12 z"));
        assertTrue(painted(canvas, 8, 2066));
        assertTrue(blank(canvas, 8, 18));
    }

    @Test
    public void clipStopsAtItsEdge() {
        Canvas canvas = new Canvas(16, 16);
        canvas.setPaint(new SolidShader(0xffff0000));
        // The clip covers pixels 0 through 7 on both axes.
        canvas.setClip(0, 0, 8, 8);
        canvas.drawPath(svg("M2 2 h12 v12 h-12 z"));
        assertTrue(painted(canvas, 7, 7));
        assertTrue(blank(canvas, 8, 5) && blank(canvas, 5, 8));
    }

    @Test
    public void strokeFollowsTheOutline() {
        Canvas canvas = new Canvas(16, 16);
        canvas.getBuffer().paint = new SolidShader(0xff0000ff);
        // A width in 16.16 fixed point: 2 << 16 is 2.0 px.
        canvas.getBuffer().width = 2 << 16;
        canvas.render(svg("M3 3 H13 V13 H3 Z"));
        // A 2 px stroke centred on the outline covers rows 2 and 3 along the top edge, and also
        // the outer corner pixel (2,2).
        assertTrue(painted(canvas, 8, 2) && painted(canvas, 8, 3) && painted(canvas, 13, 8) && painted(canvas, 2, 2));
        assertTrue(blank(canvas, 8, 8) && blank(canvas, 8, 5) && blank(canvas, 0, 8) && blank(canvas, 15, 8));
    }

    @Test
    public void dashedStrokeLeavesGaps() {
        Canvas canvas = new Canvas(16, 16);
        Transform pen = canvas.getBuffer();
        pen.paint = new SolidShader(0xff0000ff);
        pen.width = 2 << 16;
        // 4 px dash and 4 px gap: painted over 0–4 and 8–12, so x = 1 and 10 are painted while 5
        // and 13 fall in gaps.
        pen.dashArray = new int[] {4 << 16, 4 << 16};
        canvas.render(svg("M0 8 H16"));
        assertTrue(painted(canvas, 1, 8) && painted(canvas, 10, 7));
        assertTrue(blank(canvas, 5, 8) && blank(canvas, 13, 7) && blank(canvas, 1, 5));
    }

    @Test
    public void largeExponentOverflowsToInfinity() {
        PathTokenizer tokenizer = new PathTokenizer();
        tokenizer.setInput("1e128");
        // 1e128 exceeds the largest float (about 3.4e38), so the result must be positive infinity.
        assertEquals(Float.POSITIVE_INFINITY, tokenizer.readNumber(), 0f);
    }
}
