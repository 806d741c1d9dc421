package com.talvirio.sdk.net.util;

import android.content.Context;

public class DensityUtils2 {
    /**
     * Convert dp to px
     *
     * @param context
     * @param dpValue dpValue
     */
    public static float dpToPx(Context context, double dpValue) {
        final double scale = context.getResources().getDisplayMetrics().density;

        LogUtils.error("DensityUtils", "density:::"
                + context.getResources().getDisplayMetrics().densityDpi +"---"+ context.getResources().getDisplayMetrics().scaledDensity + "---"
                + context.getResources().getDisplayMetrics().density + "---"
                + context.getResources().getDisplayMetrics().widthPixels+"---"
                + context.getResources().getDisplayMetrics().heightPixels+"---"
                + context.getResources().getDisplayMetrics().xdpi+context.getResources().getDisplayMetrics().ydpi);

        // Adding 0.5 before the int cast rounds to nearest, so 2 dp at density 1.5 gives 3.
        return (int) ((dpValue * scale) + 0.5);
    }

    /**
     * sp to px
     *
     * @param context
     * @param spValue
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 14 sp at
        // scale 1.5 gives 21.5, which casts to 21.
        return (int) (spValue * fontScale + 0.5f);
    }


    public static float pxToDp(Context context, double pxValue) {
        final double scale = context.getResources().getDisplayMetrics().density;

        // As with dpToPx, adding 0.5 before the int cast rounds to nearest.
        return (int) ((pxValue / scale) + 0.5);
    }
}
