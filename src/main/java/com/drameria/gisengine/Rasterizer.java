/*
 * Scan-converts paths into an ARGB pixel buffer with anti-aliasing. During render, the path is
 * replayed into this sink, and each lineTo turns an edge into one packed key per quarter-pixel
 * sub-scanline. The keys are then radix-sorted so they run row by row and left to right. A single
 * sweep over the sorted keys accumulates winding coverage and blends partly covered pixels and
 * fully covered runs through the current Shader, honouring the clip rectangle.
 */
package com.drameria.gisengine;

final class Rasterizer extends PathSink
{

    /**
     * Edge keys and the radix sort's scratch space; being static, they are shared by every
     * instance and replaced by each constructor.
     */
    private static int[] sortKeys = null;
    private static int[] sortScratch = null;
    /**
     * Per-byte bucket counts and running write positions for the radix sort, reused by every pass.
     */
    private static int[] histogram;
    private static int[] offsets;

    static
    {
        histogram = new int[256];    //byte
        offsets = new int[256];     //byte
    }
    /**
     * Row-major ARGB pixels, width * height long, read directly by Canvas.getPixels.
     */
    int[] pixels;
    private Transform2 transform;
    private Shader paint;
    private int width;
    private int height;
    /**
     * Fill rule: 1 is even-odd and any other value is non-zero; Canvas.render passes 2.
     */
    private int mode = 1;
    /**
     * Number of valid entries in sortKeys for the current render.
     */
    private int count;
    /**
     * Previous vertex after the transform is applied, used as the start of the next edge.
     */
    private FixedPoint lastPoint;
    /**
     * Clip rectangle, checked per pixel in blendSpan and reset to the full canvas by setSize and
     * fill.
     */
    int originX;
    int originY;
    int clipWidth;
    int clipHeight;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    public Rasterizer()
    {
        this(1, 1);
    }

    private Rasterizer(int width, int height)
    {
        pixels = null;
        transform = null;
        paint = null;
        this.width = 0;
        this.height = 0;
        count = 0;
        originX = 0;
        originY = 0;
        clipWidth = 0;
        clipHeight = 0;
        // Bounds start near the int extremes so the first min/max comparison replaces them.
        minX = 0x7ffffffe;
        maxX = 0x80000002;
        minY = 0x7ffffffe;
        maxY = 0x80000002;
        // Always starts with a 1x1 buffer.
        setSize(1, 1);
        sortKeys = new int[4096];
        sortScratch = new int[4096];
    }

    /**
     * Blends spanLength pixels from (x, y) leftwards-to-right with paint, scaling the paint's
     * alpha by coverage alpha (0..255) and skipping pixels outside the clip.
     */
    private void blendSpan(int x, int y, int spanLength, int alpha)
    {
        boolean solid = paint.isSolid();
        int color = 0;
        if (solid)
        {
            int solidColor = paint.nextColor();
            // Coverage scales the source alpha, e.g. paint alpha 255 at coverage 128 gives
            // (255*128)>>8 = 127.
            color = (solidColor & 0xffffff) | (((solidColor >>> 24) * alpha >> 8) << 24);
        }
        int previousKey = 0;
        int val = 0;
        for (int i = 0; i < spanLength; i++)
        {
            boolean inside = originX <= x + i && x + i < originX + clipWidth && originY <= y && y < originY + clipHeight;
            int key = previousKey;
            if (inside)
            {
                key = pixels[x + i + width * y];
                if (!solid)
                {
                    // Shaded paint is sampled with colorAt at the first visible pixel and then
                    // advanced sequentially with nextColor.
                    if (i == 0 || x + i == originX)
                    {
                        color = paint.colorAt(x + i, y, spanLength == 1);
                    } else
                    {
                        color = paint.nextColor();
                    }
                    if (alpha != 255)
                    {
                        color = (color & 0xffffff) | (((color >>> 24) * alpha >> 8) << 24);
                    }
                }
                // a solid paint over the same destination pixel gives the same result again
                if (key != previousKey || !solid || val == 0)
                {
                    int offset = width * y + (x + i);
                    int destination = key;
                    int sourceAlpha = color >>> 24;
                    // An opaque source or a fully zero destination is copied straight through.
                    if (sourceAlpha == 255 || destination == 0)
                    {
                        pixels[offset] = color;
                    } else if (sourceAlpha == 0)
                    {
                        pixels[offset] = destination;
                    } else
                    {
                        // Source-over blending in 8-bit fixed point: for source alpha 128 over
                        // opaque black, alpha becomes 65025>>8 = 254 and red becomes (128*255)>>8
                        // = 127 for a red source.
                        int inverseAlpha = 255 - sourceAlpha;
                        pixels[offset] =
                                (((65025 - inverseAlpha * (~destination >>> 24)) >> 8) << 24)
                                | (((inverseAlpha * ((destination >> 16) & 0xff)
                                + sourceAlpha * ((color >> 16) & 0xff)) >> 8) << 16)
                                | (((inverseAlpha * ((destination >> 8) & 0xff)
                                + sourceAlpha * ((color >> 8) & 0xff)) >> 8) << 8)
                                | (((inverseAlpha * (destination & 0xff) + sourceAlpha * (color & 0xff)) >> 8));
                    }
                    val = pixels[x + i + width * y];
                } else
                {
                    // Solid paint over the same destination value as the previous pixel reuses the
                    // cached result.
                    pixels[x + i + width * y] = val;
                }
            }
            previousKey = key;
        }
    }

    public final void fill(int color)
    {
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = color;
        }
        // Filling resets the clip to the whole canvas.
        setClip(0, 0, width, height);
    }

    public final void setSize(int width, int height)
    {
        // Reallocates the buffer, which discards existing pixels.
        pixels = new int[width * height];
        this.width = width;
        this.height = height;
        setClip(0, 0, width, height);
    }

    public final void setClip(int originX, int originY, int clipWidth, int clipHeight)
    {
        this.originX = originX;
        this.originY = originY;
        this.clipHeight = clipHeight;
        this.clipWidth = clipWidth;
    }

    @Override
    public final void moveTo(FixedPoint point)
    {
        // The stored point is transformed, but the base class is given the untransformed point, so
        // getCurrentPoint stays in path coordinates.
        lastPoint = new FixedPoint(point);
        if (transform != null)
        {
            lastPoint.transform(transform);
        }
        super.moveTo(point);
    }

    public final void render(PathBuilder pathBuilder, Transform2 transform2, Shader shader, int fillMode)
    {
        // The transform must be set before replay because moveTo and lineTo apply it while
        // generating edge keys.
        transform = transform2;
        count = 0;
        mode = fillMode;
        pathBuilder.replay(this);
        int[] keys = sortKeys;
        int[] scratch = sortScratch;
        int length = count;
        // radix sort of the edge keys, one byte per pass
        for (int shift = 0; shift <= 24; shift += 8)
        {
            for (int i = 0; i < 256; i++)
            {
                histogram[i] = 0;
            }
            for (int i = 0; i < length; i++)
            {
                histogram[(keys[i] >> shift) & 0xff]++;
            }
            int curOffset = 0;
            for (int j = 0; j < 256; j++)
            {
                offsets[j] = curOffset;
                curOffset += histogram[j];
            }
            for (int k = 0; k < length; k++)
            {
                scratch[offsets[(keys[k] >> shift) & 0xff]++] = keys[k];
            }
            // There are four passes, an even number of swaps, so the sorted keys end up back in
            // sortKeys, which the sweep below reads.
            int[] temp = scratch;
            scratch = keys;
            keys = temp;
        }

        paint = shader;
        if (transform != null)
        {
            paint.setTransform(transform);
        }

        int index = 0;
        int coverage = 0;
        int coverage1 = 0;
        int coverage2 = 0;
        int coverage3 = 0;
        int currentY = 0;
        int endIndex = count;
        for (int i = 0; i <= endIndex; i++)
        {
            // A final zero key past the end forces the last pending pixel and span to be flushed.
            int key = i == endIndex ? 0 : sortKeys[i];
            int y = key >>> 17;
            // Key layout: pixel row in bits 17 and up, sub-pixel x in bits 1 to 16 (so bits 5 to
            // 16 are the pixel column), and edge direction in bit 0.
            int x = (key >> 5) & 0xfff;
            if (x != index || y != currentY)
            {
                // Converts the current pixel's coverage to 1/256 units: the carried winding counts
                // 256/4 per sub-scanline, and partial crossings are weighted out of 15. For
                // example, winding 1 on all four sub-scanlines gives 4*256/4 = 256.
                int sum = (coverage1 << 8) / (4 * 1)
                        + (coverage2 << 8) / (4 * 15)
                        + (coverage3 << 8) / (4 * 15);
                if (sum != 0)
                {
                    int color = 0;
                    if (mode == 1)
                    {    // even-odd
                        // Even-odd folds the sum so that odd windings are covered: 256 gives 255,
                        // 128 gives 128, and 512 gives 0.
                        if ((sum & 256) != 0)
                        {
                            color = 255 - (sum & 255);
                        } else
                        {
                            color = sum & 255;
                        }
                    } else
                    {    // non-zero
                        color = FixedTrig.min(255, FixedTrig.abs(sum));
                    }
                    if (color != 0)
                    {
                        blendSpan(index, currentY, 1, color);
                    }
                }
                // On the same row, the pixels strictly between the previous edge column and this
                // one share the accumulated winding and are blended as one span.
                if (y == currentY)
                {
                    if (coverage != 0)
                    {
                        int spanSum = (coverage << 8) / (4 * 1);
                        if (spanSum != 0)
                        {
                            int spanColor = 0;
                            if (mode == 1)
                            {    // even-odd
                                if ((spanSum & 256) != 0)
                                {
                                    spanColor = 255 - (spanSum & 255);
                                } else
                                {
                                    spanColor = spanSum & 255;
                                }
                            } else
                            {    // non-zero
                                spanColor = FixedTrig.min(255, FixedTrig.abs(spanSum));
                            }
                            if (spanColor != 0)
                            {
                                blendSpan(index + 1, currentY, x - index - 1, spanColor);
                            }
                        }
                    }
                    // The winding after this pixel becomes the carried-in coverage of the next
                    // flushed pixel.
                    coverage1 = coverage;
                } else
                {
                    coverage = 0;
                    coverage1 = 0;
                    currentY = y;
                }
                coverage3 = 0;
                coverage2 = 0;
            }
            // Downward edges add to the winding and upward ones subtract; the low four bits of
            // ~(key >> 1) equal 15 minus the sub-pixel offset, so an offset of 3 adds 12.
            if ((key & 1) != 0)
            {
                coverage++;
                coverage3 += (15) & ~(key >> 1);
            } else
            {
                coverage--;
                coverage2 -= (15) & ~(key >> 1);
            }
            index = x;
        }

        paint = null;
        transform = null;
    }

    @Override
    public final void lineTo(FixedPoint point)
    {
        FixedPoint to = new FixedPoint(point);
        minX = FixedTrig.min(minX, getCurrentPoint().x);
        maxX = FixedTrig.max(maxX, point.x);
        minY = FixedTrig.min(minY, getCurrentPoint().y);
        maxY = FixedTrig.max(maxY, point.y);
        if (transform != null)
        {
            to.transform(transform);
        }
        // Coordinates are treated as having 16 fraction bits: x keeps 4 extra bits (16 steps per
        // pixel) and y keeps 2 (4 sub-scanlines per pixel).
        int px = lastPoint.x;
        int py = lastPoint.y;
        int cx = to.x;
        int cy = to.y;
        int x1 = px >> 12;
        int x2 = cx >> 12;
        int y1 = (py << 2) >> 16;
        int y2 = (cy << 2) >> 16;
        int minX = FixedTrig.min(x1, x2);
        int maxX = FixedTrig.max(x1, x2);
        int minY = FixedTrig.min(y1, y2);
        int maxY = FixedTrig.max(y1, y2);
        // When x and y grow together, the walk starts at the smaller x and steps right; otherwise
        // it starts at the larger x and steps left, always from the top sub-scanline down.
        boolean ascending = (px < cx && py < cy) || (px >= cx && py >= cy);
        boolean decreasing = py < cy;
        int x = ascending ? minX : maxX;
        int dir = ascending ? 1 : -1;
        int dx = FixedTrig.abs(maxX - minX);
        int dy = FixedTrig.abs(maxY - minY);
        int err1 = dy;
        int y = minY;
        // Only edges that touch the sub-scanline range 0 to height*4 are walked, and maxY is
        // capped at its bottom.
        if ((y >= 0 || maxY >= 0) && (y < height << 2 || maxY < height << 2))
        {
            maxY = FixedTrig.min(maxY, height << 2);
            // The range is half-open, so a vertex shared by two edges is counted once, and
            // horizontal edges (minY == maxY) emit nothing; this also keeps dy from being zero
            // below.
            while (y < maxY)
            {
                // Sub-scanlines above the canvas emit no key, but the loop still steps x so later
                // rows start at the right column.
                if (y >= 0)
                {
                    if (count >= sortKeys.length)
                    {
                        // Grows both arrays to the next multiple of 2048, e.g. count 4096 gives 2
                        // + 1 = 3 blocks, or 6144 slots, keeping the scratch array the same size
                        // as the keys.
                        int newSize = count / 2048;
                        if ((count + 1) % 2048 != 0)
                        {
                            newSize += 1;
                        }
                        sortScratch = new int[newSize << 11];
                        System.arraycopy(sortKeys, 0, sortScratch, 0, count);
                        sortKeys = new int[newSize << 11];
                        System.arraycopy(sortScratch, 0, sortKeys, 0, count);

                        System.gc();
                        System.gc();
                    }
                    // edge key: scanline, clamped sub-pixel x and edge direction
                    sortKeys[count++] = (y / 4 << 17)
                            | (FixedTrig.max(0, FixedTrig.min((width << 4) - 1, x)) << 1)
                            | (decreasing ? 1 : 0);
                }
                // A Bresenham-style accumulator spreads dx over dy rows: with dx 10 and dy 4, x
                // advances 3, 2, 3, 2, totalling 10.
                err1 += dx;
                if (err1 > dy)
                {
                    int steps = (err1 - 1) / dy;
                    x += dir * steps;
                    err1 -= steps * dy;
                }
                y += 1;
            }
        }
        // The transformed end becomes the next edge's start, while the base class gets the
        // untransformed point.
        lastPoint = to;
        super.lineTo(point);
    }

}
