/*
 * Asks for 30 dp but draws the circle and cross from whatever size layout gives it, so both scale
 * with the view.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Round close button: a translucent dark circle with a white "X", 30 dp across.
 */
public class CloseButton extends View {

    private final Paint circlePaint;
    private final Paint crossPaint;
    private final int size;

    public CloseButton(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 30 dp in pixels, truncated to an int; for example 90 px at density 3.0.
        size = (int) (30 * density);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.argb(128, 0, 0, 0));

        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        crossPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 30 dp under WRAP_CONTENT or a larger limit, but takes an exact size or
        // a smaller limit from the parent.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking the smaller half keeps the circle inside a view that is not square.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Each arm reaches 40% of the radius from the centre. At radius 45 px, each line runs from
        // 18 px before the centre to 18 px past it.
        float arm = radius * 0.4f;
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, crossPaint);
        canvas.drawLine(cx + arm, cy - arm, cx - arm, cy + arm, crossPaint);
    }
}
