package com.drameria.gisengine;

/**
 * The pen used for stroking. width and dashArray are 16.16. Caps: 1 butt, 2 round, other square.
 * Joins: 1 miter, 2 round, other bevel.
 */
public final class Transform {

    public Shader paint;
    public int width;
    public int startCap;
    public int endCap;
    public int joinStyle;
    public int[] dashArray;

    public Transform(int color, int width) {
        // Passing 1 for caps and join gives butt caps and miter joins; no dash array is set.
        this(new SolidShader(color), width, 1, 1, 1);
    }

    public Transform(Shader paint, int width, int startCap, int endCap, int joinStyle) {
        this.paint = paint;
        this.width = width;
        this.startCap = startCap;
        this.endCap = endCap;
        this.joinStyle = joinStyle;
    }
}
