/*
 * Rounds floats and doubles to a given number of decimal places.
 */
package net.lorrerel.common;

/**
 * Static methods for float calculations.
 */
public class FloatUtilities {
    private FloatUtilities() {
    }

    public static float round(float f, int precision) {
        return (float) round((double) f, precision);
    }

    public static double round(double value, int precision) {
        // Scales by 10^precision, rounds half up with Math.round and scales back: round(1.25, 1)
        // computes 12.5, then 13, then 1.3.
        double d = Math.pow(10, precision);
        return Math.round(value * d) / d;
    }
}
