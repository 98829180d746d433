/*
 * Rounds and divides doubles by going through their decimal text, so results match what the
 * numbers look like.
 */
package com.elbezo.shareparking.utils;

import java.math.BigDecimal;

/**
 * Decimal arithmetic through BigDecimal, so results such as fen-to-yuan carry no binary noise.
 */
public class ArithUtils {

    private ArithUtils() {
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public static double round(double value, int scale) {
        // Double.toString keeps the shortest decimal form: 2.675 rounds to 2.68, where the binary
        // value of 2.675 alone would give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * v1 / v2 rounded half up to scale decimals.
     */
    public static double divide(double v1, double v2, int scale) {
        // A zero divisor throws ArithmeticException.
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * v1 / v2 cut off after scale decimals (never shown larger than it is).
     */
    public static double divide2(double v1, double v2, int scale) {
        // ROUND_DOWN cuts toward zero: 2 / 3 at scale 2 gives 0.66 here and 0.67 from divide; -2 /
        // 3 gives -0.66.
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_DOWN).doubleValue();
    }
}
