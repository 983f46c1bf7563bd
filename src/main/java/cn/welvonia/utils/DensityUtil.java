/*
 * Converts dp to pixels using the screen density and sorts the pixel count into one of 13 levels.
 */
package cn.welvonia.utils;

import android.content.Context;

public class DensityUtil {
    /**
     * Holds the pixel value from the most recent getDensityLevel call.
     */
    private static int lastPx;
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel; for example
        // 33dp at density 1.5 gives 49.5 + 0.5, which is 50.
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * @catagory 获取手机像素分辨率级别 参数取自dp值
     */
    public static int getDensityLevel(Context context, float dp) {

        /*
         * 分辨率级别，分13个级别，级别1~级别13
         */
        int level = 0;
        int px = dipToPx(context, dp);
        lastPx = px;
        // Each bound is an inclusive upper limit; for example 50dp at density 3.0 gives 150px,
        // which falls in level 6.
        if (px <= 50) {
            level = 0x01;
        } else if (px <= 75) {
            level = 0x02;
        } else if (px <= 100) {
            level = 0x03;
        } else if (px <= 120) {
            level = 0x04;
        } else if (px <= 140) {
            level = 0x05;
        } else if (px <= 160) {
            level = 0x06;
        } else if (px <= 180) {
            level = 0x07;
        } else if (px <= 200) {
            level = 0x08;
        } else if (px <= 240) {
            level = 0x09;
        } else if (px <= 320) {
            level = 0x0A;
        } else if (px <= 480) {
            level = 0x0B;
        } else if (px <= 640) {
            level = 0x0C;
        } else {
            level = 0x0D;
        }
        return level;
    }
}
