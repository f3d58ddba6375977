/*
 * Clamps a number into a closed range, for ints and floats.
 */
package it.mozart.alcooltest.utils;

public class MathExt {

    /**
     * Clamps value to [min, max].
     */
    public static int range(int value, int min, int max) {
        // range(15, 0, 10) gives 10 and range(-3, 0, 10) gives 0. When min exceeds max, the result
        // is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static float range(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
