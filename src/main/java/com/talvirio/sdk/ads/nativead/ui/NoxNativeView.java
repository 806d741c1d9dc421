package com.talvirio.sdk.ads.nativead.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvirio.sdk.R;

/**
 * The container a mediation adapter fills with the network's native ad view. It draws the ad flag
 * over its content unless hidden, and colours the template's title and body texts
 * (R.id.title_text_view, R.id.body_text_view) when colours are set; 0 means unset.
 */
public class NoxNativeView extends FrameLayout {

    /**
     * The flag is drawn by default, until hideAdFlag(true) is called.
     */
    private boolean adFlagHidden = false;
    /**
     * 0 means unset, so a fully transparent colour (0x00000000) can never be applied as a text
     * colour.
     */
    private int titleColor = 0;
    private int bodyTextColor = 0;

    public NoxNativeView(Context context) {
        super(context);
    }

    /**
     * invalidate() makes dispatchDraw run again, so the flag appears or disappears on the next
     * frame.
     */
    public void hideAdFlag(boolean hide) {
        adFlagHidden = hide;
        invalidate();
    }

    public void setNativeBackgroundDrawable(int resId) {
        setBackgroundResource(resId);
    }

    public void setNativeBackgoundColor(int color) {
        setBackgroundColor(color);
    }

    public void setNativeTitleColor(int color) {
        titleColor = color;
        applyTextColors();
    }

    public void setNativeBodyTextColor(int color) {
        bodyTextColor = color;
        applyTextColors();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The adapter adds its view after the colours were set, so they are applied again here.
        applyTextColors();
    }

    private void applyTextColors() {
        // findViewById searches the whole subtree, so the ids are found inside an adapter's nested
        // layout. A missing view, or a match that is not a TextView, is skipped.
        View title = findViewById(R.id.title_text_view);
        if (titleColor != 0 && title instanceof TextView) {
            ((TextView) title).setTextColor(titleColor);
        }
        View body = findViewById(R.id.body_text_view);
        if (bodyTextColor != 0 && body instanceof TextView) {
            ((TextView) body).setTextColor(bodyTextColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the flag sits on top of them in the top-left corner at its
        // intrinsic size. An empty container gets no flag.
        if (!adFlagHidden && getChildCount() > 0) {
            // The drawable is resolved on every draw pass. Context.getDrawable(int) needs API
            // level 21 or later.
            Drawable flag = getContext().getDrawable(R.drawable.ad_oblique_flag_img);
            flag.setBounds(0, 0, flag.getIntrinsicWidth(), flag.getIntrinsicHeight());
            flag.draw(canvas);
        }
    }
}
