/*
 * Draws a translucent disc holding the seconds left, plus a clockwise arc when countdownMode is 1.
 * setRadius decides the measured size. startCountDownTime starts a CountDownTimer whose ticks
 * rewrite leftSeconds and invalidate the view. Detaching from the window cancels that timer.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.View;

/**
 * Round countdown of the seconds left in the video. In mode 1 a ring around the number shrinks
 * with the time left; in any other mode only the number is drawn.
 */
public class VideoTimeCountdownView extends View {

    private final Paint backgroundPaint;
    private final Paint ringPaint;
    private final Paint textPaint;
    private final RectF ringBounds = new RectF();
    /**
     * In pixels. It stays zero until setRadius, so under WRAP_CONTENT the view measures 0×0.
     */
    private int radius;
    private int countdownMode;
    private long totalSeconds;
    private long leftSeconds;
    private CountDownTimer countDownTimer;

    public VideoTimeCountdownView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.argb(128, 0, 0, 0));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the 14 sp text follow the user's font-size setting.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRadius(int radiusPx) {
        this.radius = radiusPx;
        requestLayout();
        invalidate();
    }

    public void setCountdownMode(int mode) {
        this.countdownMode = mode;
        invalidate();
    }

    /**
     * Counts down from the given number of seconds to 0, one step per second. 0 shows "0" at once.
     */
    public void startCountDownTime(long seconds) {
        totalSeconds = seconds;
        leftSeconds = seconds;
        invalidate();
        // Ticks every 1000 ms, and the first onTick arrives almost at once with nearly the full
        // time left.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so the number reaches 0 only at the end: 4200 ms left gives
                // (4200+999)/1000 = 5, and 1 ms left still shows 1.
                leftSeconds = (millisUntilFinished + 999) / 1000;
                invalidate();
            }

            @Override
            public void onFinish() {
                leftSeconds = 0;
                invalidate();
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = radius * 2;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, backgroundPaint);
        // The totalSeconds check prevents a division by zero when counting from 0.
        if (countdownMode == 1 && totalSeconds > 0) {
            float inset = ringPaint.getStrokeWidth();
            ringBounds.set(cx - r + inset, cy - r + inset, cx + r - inset, cy + r - inset);
            // Starts at -90° (the top) and sweeps in proportion to the time left; for example, 3
            // of 10 seconds left gives 108°.
            canvas.drawArc(ringBounds, -90, 360f * leftSeconds / totalSeconds, false, ringPaint);
        }
        // ascent is negative, so subtracting half of descent+ascent moves the baseline below cy
        // and centres the glyphs vertically.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(leftSeconds), cx, baseline, textPaint);
    }
}
