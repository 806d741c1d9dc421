package com.talvirio.sdk.utils;

import android.text.TextUtils;

import java.util.List;

public class CollectionUtils {

    /**
     * Joins the items with "," and no space, so the result splits back with split(",").
     */
    public static String join(List<String> items) {
        // An item that itself holds a comma will not split back as one item.
        return TextUtils.join(",", items);
    }
}
