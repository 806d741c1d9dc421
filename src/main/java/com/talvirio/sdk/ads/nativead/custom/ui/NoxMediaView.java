package com.talvirio.sdk.ads.nativead.custom.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A native ad's media container (the parameter type of AbstractAdapter.fillNoxMediaView).
 */
public class NoxMediaView extends FrameLayout {

    /**
     * Adds no behaviour to FrameLayout; its type is what marks the media container.
     */
    public NoxMediaView(Context context) {
        super(context);
    }
}
