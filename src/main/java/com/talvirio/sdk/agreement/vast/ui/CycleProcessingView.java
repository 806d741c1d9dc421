/*
 * Animates by redrawing itself: while running, each onDraw advances the start angle and asks for
 * the next frame. start begins this loop, and stop ends it after the current frame.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Loading indicator: a white arc that turns while started, 40 dp across.
 */
public class CycleProcessingView extends View {

    private final Paint arcPaint;
    private final RectF arcBounds = new RectF();
    private final int size;
    private float startAngle = 0;
    private boolean running = false;

    public CycleProcessingView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp in pixels; for example 120 px at density 3.0.
        size = (int) (40 * density);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc path, so insetting by its width keeps it from being
        // clipped at the edges.
        float inset = arcPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The 270° sweep leaves a 90° gap, which makes the rotation visible.
        canvas.drawArc(arcBounds, startAngle, 270, false, arcPaint);
        if (running) {
            // Advances 8° per frame, so at 60 frames per second a full turn takes 45 frames, or
            // 0.75 s. The modulo keeps the angle between 0 and 352.
            startAngle = (startAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
