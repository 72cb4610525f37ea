/*
 * Draws a progress ring: a full grey circle as the track, then a yellow arc over it whose sweep is
 * the share of progress in the maximum.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welnora.beautify.R;

/**
 * Ring whose arc grows clockwise from the top as progress goes from 0 to the maximum.
 */
public class RoundProgressBar extends View {

    private Paint mPaint;
    private RectF mOval = new RectF();
    private int mProgress = 0;
    private int mMaxProgress = 100;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, turned into pixels by the screen density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so the stroke, which is centred on the oval's
        // edge, stays inside the view.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(getResources().getColor(R.color.gray_half1));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(getResources().getColor(R.color.yellow_normal));
        // Minus 90 degrees is the top; the sweep is 360 * progress / max in float, so 25 of 100
        // gives 90 degrees, a quarter ring.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mPaint);
    }

    /**
     * Values outside 0..mMaxProgress are ignored. postInvalidate allows this call from a non-UI
     * thread.
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= mMaxProgress) {
            mProgress = progress;
            postInvalidate();
        }
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }
}
