package com.tool;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Maths {

    /**
     * Places that div keeps when no scale is given.
     */
    private static final int DIV_SCALE = 10;

    /**
     * v1 / v2 to the given number of places, rounding half up.
     */
    public static BigDecimal div(BigDecimal v1, BigDecimal v2, int scale) {
        return v1.divide(v2, scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal div(BigDecimal v1, BigDecimal v2) {
        return div(v1, v2, DIV_SCALE);
    }

    public static BigDecimal mul(BigDecimal v1, BigDecimal v2) {
        return v1.multiply(v2);
    }
}
