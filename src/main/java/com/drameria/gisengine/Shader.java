package com.drameria.gisengine;

/**
 * Source of ARGB colours for the rasterizer: colorAt starts a span, nextColor steps one pixel right.
 */
public abstract class Shader {

    public abstract boolean isSolid();

    public abstract int nextColor();

    public abstract int colorAt(int x, int y, boolean singlePixel);

    /**
     * A shader whose colour does not depend on position may ignore the transform.
     */
    public abstract void setTransform(Transform2 transform);
}
