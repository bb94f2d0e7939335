package com.drameria.gisengine;

/**
 * The stroker's and rasterizer's name for FixedMath.
 */
public class FixedTrig extends FixedMath {
}
