package com.talvirio.sdk.ads.nativead.custom;

import android.content.Context;

import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

/**
 * An app-supplied native container, set through NoxBannerView.setCustomNativeView.
 */
public class CustomNoxNativeView extends NoxNativeView {

    /**
     * Inherits the ad flag, text colouring and background setters from NoxNativeView.
     */
    public CustomNoxNativeView(Context context) {
        super(context);
    }
}
