package com.drameria.gisengine;

/**
 * This is the main drawing canvas class. In practice it is a graphics software
 * rasterizer. It provides a set of methods that allow to perform basic fill,
 * stroke and clip geometries on a pixel buffer unrelated to the screen.
 */
public final class Canvas
{

    /**
     * Pen used by render: its width, paint and dash array drive stroking.
     */
    private Transform buffer;
    private Shader paint;
    private int mode;
    private Rasterizer rasterizer = new Rasterizer();
    private Transform2 transform = null;

    /**
     * Default constructor. Initializes a new 1x1 canvas
     */
    public Canvas()
    {
        init();
    }

    /**
     * Initialize a new canvas with the given dimensions
     *
     * @param width  the new canvas width
     * @param height the new canvas height
     */
    public Canvas(int width, int height)
    {
        init();
        // Replaces the 1x1 buffer that the rasterizer starts with.
        rasterizer.setSize(width, height);
    }

    /**
     * Default initialization
     */
    private void init()
    {
        buffer = new Transform(0, 65536);
        paint = new SolidShader(0);
        mode = 1;
    }

    /**
     * Fill the pixel buffer with a given color
     *
     * @param color the color to use for painting
     */
    public final void fill(int color)
    {
        // Also resets the clip to the full canvas.
        rasterizer.fill(color);
    }

    /**
     * Set the clip rectangle
     *
     * @param x      the origin rectangle X coordinate
     * @param y      the origin rectangle Y coordinate
     * @param width  the rectangle width
     * @param height the rectangle height
     */
    public final void setClip(int x, int y, int width, int height)
    {
        rasterizer.setClip(x, y, width, height);
    }

    /**
     * Set the painting object to use for rendering pixels
     *
     * @param paint the rendering object
     */
    public final void setPaint(Shader paint)
    {
        this.paint = paint;
    }

    /**
     * Set a transformation to be applied to the content before rendering it
     * onto the canvas
     *
     * @param transform the transformation
     */
    public final void setTransform(Transform2 transform)
    {
        // Passing null renders without a transform.
        this.transform = (transform == null ? null : new Transform2(transform));
    }

    /**
     * Draws the contents of a path onto the canvas
     *
     * @param pathBuilder the content to be drawn
     */
    public final void render(PathBuilder pathBuilder)
    {
        if (buffer.dashArray != null)
        {
            // Pen built from the buffer's paint and width. The path is cut into dashes first and
            // only then stroked.
            Transform transform = new Transform(buffer.paint, buffer.width, 1, 1, 1);
            transform.dashArray = buffer.dashArray;
            PathBuilder dashed = new PathStage(pathBuilder, transform.dashArray, 0).getResult();
            PathBuilder stroked = dashed.stroke(transform);
            // Strokes are filled non-zero (mode 2). Stroking emits overlapping pieces for
            // segments, joins and caps, and even-odd filling would cut holes where they overlap.
            rasterizer.render(stroked, this.transform, buffer.paint, 2);
        } else
        {
            rasterizer.render(pathBuilder.stroke(buffer), this.transform, buffer.paint, 2);
        }
    }

    /**
     * Returns the canvas pixels in ARGB format
     *
     * @return a packed array of ARGB pixels
     */
    public final int[] getPixels()
    {
        // This is the rasterizer's own array, so writes to it change the canvas.
        return rasterizer.pixels;
    }

    /**
     * Returns the buffer that is currently in use
     *
     * @return the currently in use buffer
     */
    public final Transform getBuffer()
    {
        return buffer;
    }

    /**
     * Low level drawing method for direct path painting
     *
     * @param pathBuilder the content to be drawn
     */
    public final void drawPath(PathBuilder pathBuilder)
    {
        // Uses the canvas paint and fill mode, even-odd (1) after init, rather than the pen.
        rasterizer.render(pathBuilder, this.transform, this.paint, this.mode);
    }

    /**
     * Returns the transform that is currently being applied
     *
     * @return the current transform
     */
    public final Transform2 getTransform()
    {
        return transform;
    }

    /**
     * Returns the height of the clipping rectangle
     *
     * @return the height of the clipping rectangle
     */
    public final int getClipHeight()
    {
        return this.rasterizer.clipHeight;
    }

    /**
     * Returns the width of the clipping rectangle
     *
     * @return the width of the clipping rectangle
     */
    public final int getClipWidth()
    {
        return this.rasterizer.clipWidth;
    }

    /**
     * Returns the clipping rectangle origin X coordinate
     *
     * @return the origin X coordinate
     */
    public final int getClipX()
    {
        return this.rasterizer.originX;
    }

    /**
     * Returns the clipping rectangle origin Y coordinate
     *
     * @return the origin Y coordinate
     */
    public final int getClipY()
    {
        return this.rasterizer.originY;
    }
}
