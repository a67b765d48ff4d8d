/*
 * Converts between px and dp using the current display density, and reads the screen size in
 * pixels from the same DisplayMetrics.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static int px2dp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer; for
        // example, 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, which becomes 33.
        return (int) (pxValue / density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding: 10 dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dpValue * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return {宽, 高}，单位 px
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
