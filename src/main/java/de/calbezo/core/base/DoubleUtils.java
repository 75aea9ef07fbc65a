/*
 * Treats two doubles as equal when they differ by at most 0.000001.
 */
package de.calbezo.core.base;

public final class DoubleUtils {

    public static boolean isApproximatelyEqual(final double a, final double b) {
        final double epsilon = 0.000001;
        return Math.abs(a > b ? a - b : b - a) <= epsilon;
    }
}
