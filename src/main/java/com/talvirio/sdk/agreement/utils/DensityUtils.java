/*
 * Converts dp to pixels by passing straight through to DensityUtils2.dpToPx.
 */
package com.talvirio.sdk.agreement.utils;

import android.content.Context;

import com.talvirio.sdk.net.util.DensityUtils2;

public class DensityUtils {

    public static float dip2px(Context context, double dpValue) {
        return DensityUtils2.dpToPx(context, dpValue);
    }
}
