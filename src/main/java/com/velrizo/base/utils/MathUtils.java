/*
 * Clamps a value into [lower, upper] for double, float, int and long. If lower is greater than
 * upper the range is treated as invalid and the value is returned unchanged.
 */
package com.velrizo.base.utils;

/**
 * 数学辅助类
 */
public class MathUtils {
    /**
     * 把value限制在[lower,upper]的范围内
     */
    public static double clamp(double value, double lower, double upper) {
        if (lower > upper) return value; // 区间无效
        // Example: clamp(15, 0, 10) gives max 15, then min 10, so the result is 10.
        return Math.min(Math.max(value, lower), upper);
    }

    /**
     * 把value限制在[lower,upper]的范围内
     */
    public static float clamp(float value, float lower, float upper) {
        if (lower > upper) return value;
        return Math.min(Math.max(value, lower), upper);
    }

    /**
     * 把value限制在[lower,upper]的范围内
     */
    public static int clamp(int value, int lower, int upper) {
        if (lower > upper) return value;
        return Math.min(Math.max(value, lower), upper);
    }

    /**
     * 把value限制在[lower,upper]的范围内
     */
    public static long clamp(long value, long lower, long upper) {
        if (lower > upper) return value;
        return Math.min(Math.max(value, lower), upper);
    }
}
