/*
 * Rounds a double with Math.round to a whole number or one decimal place; 2.36 gives 2.4.
 */
package com.zalnobex.common.utils.format;

/**
 * Double工具类
 */
public class DoubleFormatUtils {

    /**
     * 获取整数
     */
    public static double getInteger(double data) {
        return Math.round(data);
    }

    /**
     * 获取小数点后面一位小数
     */
    public static double getDecOnePoint(double data) {
        data = Math.round(data * 10);
        return data / 10;
    }
}
