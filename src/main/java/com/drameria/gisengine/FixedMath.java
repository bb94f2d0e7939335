/*
 * Integer 16.16 helpers, whose products and quotients widen to long before shifting.
 */
package com.drameria.gisengine;

/**
 * 16.16 fixed point arithmetic. Angles are radians in 16.16 (411774 = 2*PI).
 */
public class FixedMath {

    /**
     * Example: mul(0x18000, 0x20000), which is 1.5 times 2, gives 0x30000.
     */
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    public static int div(int a, int b) {
        // A zero b throws ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int sin(int angle) {
        // Computed in floating point, then rounded back to 16.16.
        return (int) Math.round(Math.sin(angle / 65536.0) * 65536);
    }
}
