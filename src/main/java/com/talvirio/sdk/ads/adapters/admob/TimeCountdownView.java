/*
 * Draws a white ring with a white number centred in it and counts that number down once per second
 * to zero, then notifies an optional listener. startCountDown runs a CountDownTimer whose ticks
 * decrement leftTime, copy it into timeText and call invalidate so onDraw repaints. onMeasure
 * sizes the view from the same radius and offset that onDraw uses. pauseCount saves the remaining
 * count and cancels the timer, and resumeCount restarts from that count unless the countdown has
 * already finished.
 */
package com.talvirio.sdk.ads.adapters.admob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class TimeCountdownView extends View {
    private static final String TAG = "TimeCountdownView";
    private Paint bgPaint;//圆环画笔
    private Paint progressPaint;
    private Paint textPaint;//文字画笔
    private Paint innerCirclePaint;
    private int bgCircleWidth = 2;//圆环的宽度
    private int bgCircleRadius = 20;//圆环的半径
    private int progressCircleWidth = 4;//圆环的宽度
    private int centerOffset = 5;//圆环的偏移量
    private float textSize = 14;//字体的大小

    private String timeText = "0";

    CountDownTimer countDownTimer;
    private long leftTime=0;
    private float angle = 0;
    private float startAngle=-90;
    private boolean isFinish =  false;
    private CountdownFinish callback;

    /**
     * Returns dpValue * density + 0.5 as a float without truncating, so 10dp at density 2 gives
     * 20.5.
     */
    public static float dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Float.parseFloat(dpValue * scale + 0.5 + "");
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: the default 14sp at scaled
     * density 2 gives 28.5, cast to 28.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public TimeCountdownView(Context context) {
        this(context, null);
    }

    public TimeCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setDither(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        // The ring's stroke uses progressCircleWidth (4), which is also the larger of the two
        // widths onMeasure reserves room for.
        bgPaint.setStrokeWidth(progressCircleWidth);
        bgPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(sp2px(getContext(),textSize));
    }

    /**
     * Only stores the value; measuring and drawing read it the next time they run.
     */
    public void setRadius(int radius){
        this.bgCircleRadius = radius;
    }

    public void setOnCountdownFinishListener(CountdownFinish listener){
        this.callback = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
//圆环
        RectF oval = new RectF(centerOffset, centerOffset, bgCircleRadius * 2 + centerOffset, bgCircleRadius * 2 + centerOffset);
        // A -360 sweep draws the full ring, starting from the top.
        canvas.drawArc(oval, startAngle, -360, false, bgPaint);
        //画中间的文字
        float textWidth = textPaint.measureText(timeText);
        // ascent is negative, so this is the offset from the baseline to the middle of the font
        // box; subtracting it below moves the baseline down so the text sits vertically centred on
        // the ring's centre.
        float textHeight = (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(timeText, bgCircleRadius-textWidth/2 + centerOffset, bgCircleRadius -textHeight+ centerOffset, textPaint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthNeeded ;
        int heightNeeded ;
        int maxStrokeWidth = Math.max(bgCircleWidth, progressCircleWidth);
        //父布局给出精确模式
        if (widthMode == MeasureSpec.EXACTLY) {
            widthNeeded = widthMeasureSpec;
        } else
        //父布局未给出精确模式
        {
            // With the defaults and no padding this is 40 + 4 + 5 = 49 px.
            widthNeeded = getPaddingLeft() + bgCircleRadius * 2 + maxStrokeWidth + getPaddingRight() + centerOffset;
            // Wrapped as EXACTLY so super.onMeasure keeps this size unchanged.
            widthNeeded = MeasureSpec.makeMeasureSpec(widthNeeded, MeasureSpec.EXACTLY);
        }
//高度设定
        if (heightMode == MeasureSpec.EXACTLY) {
            heightNeeded = heightMeasureSpec;
        } else
        //父布局未给出精确模式
        {
            heightNeeded = getPaddingTop() + bgCircleRadius * 2 + maxStrokeWidth + getPaddingBottom() + centerOffset;
            heightNeeded = MeasureSpec.makeMeasureSpec(heightNeeded, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthNeeded, heightNeeded);
    }



    public void startCountDown(long time){
        // One extra because the timer's first onTick fires right at start and decrements it; with
        // time 5, leftTime becomes 6 and the first tick shows 5.
        leftTime = time+1;
        Log.e(TAG, "startCountDown----time:"+time);

        // The total of time + 1 seconds matches that extra count, with one tick per second.
        countDownTimer =new CountDownTimer(time*1000+1000, 1000) {
            //时间减1
            @Override
            public void onTick(long millisUntilFinished) {
                leftTime--;
                Log.e(TAG, "onTick------time : "+leftTime);
                // Any tick that brings the count to zero or below shows "0" rather than a negative
                // number.
                if(leftTime<=0){
                    Log.e(TAG, "onTick------zero");
                    timeText = "0";
                }else {
                    timeText =  String.valueOf(leftTime);
                }
                invalidate();
            }

            //倒计时结束
            @Override
            public void onFinish() {
                Log.e(TAG, "onFinish------zero");
                timeText = "0";
                // Once set, resumeCount no longer restarts the timer.
                isFinish  = true;
                invalidate();
                if (callback != null){
                    callback.onFinish();
                }
            }

        }.start();
    }

    long pauseTime = 0;
    float pauseAngle = 1;

    public void pauseCount(){
        // pauseTime stays 0 until this runs, so calling resumeCount before any pause does nothing.
        pauseTime = leftTime;
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    public void resumeCount(){
        if (pauseTime > 0){
            leftTime = pauseTime +1;
            if (!isFinish){
                // startCountDown sets leftTime to pauseTime + 1 again, so a countdown paused at 3
                // resumes by showing 3.
                startCountDown(pauseTime);
            }
        }
    }

}
