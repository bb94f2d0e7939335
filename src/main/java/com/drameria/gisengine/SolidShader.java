/*
 * Gives one ARGB colour for every pixel and span, whatever the position; setTransform has nothing
 * to change.
 */
package com.drameria.gisengine;

public final class SolidShader extends Shader {

    private final int color;

    public SolidShader(int argb) {
        color = argb;
    }

    public boolean isSolid() {
        return true;
    }

    public int nextColor() {
        return color;
    }

    public int colorAt(int x, int y, boolean singlePixel) {
        return color;
    }

    public void setTransform(Transform2 transform) {
    }
}
