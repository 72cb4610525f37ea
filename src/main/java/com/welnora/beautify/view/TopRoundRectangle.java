/*
 * Draws a filled gray bar that shrinks downward as progress rises. onDraw picks one of three
 * shapes from the drawn height, and setProgress stores an in-range value and requests a redraw.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welnora.beautify.R;

public class TopRoundRectangle extends View {

    private Paint mPaint;
    private int mRadiusLen = 30;
    private int mProgress = 0;
    private int mMaxProgress = 100;

    public TopRoundRectangle(Context context) {
        this(context, null);
    }

    public TopRoundRectangle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRoundRectangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.gray_half1));
        mPaint.setStyle(Paint.Style.FILL);
        mRadiusLen = getResources().getDimensionPixelOffset(R.dimen.padding_8dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Progress is the hidden fraction. Example: view height 200 with progress 25 of 100 gives
        // 200 * 0.75 = 150 pixels, drawn from the top.
        int height = (int) (getHeight() * (1- mProgress * 1.0 /mMaxProgress));

        // Too short for a corner of radius mRadiusLen, so a plain rectangle is drawn; at full
        // progress the height is 0 and nothing shows.
        if (height < mRadiusLen) {
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRect(rectF, mPaint);
        } else if (height > getHeight() - mRadiusLen && height <= getHeight()) {
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rectF, mRadiusLen, mRadiusLen, mPaint);
        } else {
            // The first subpath goes down, across, up and around the top-right arc to (mRadiusLen,
            // 0). Filling closes it with a straight chord back to (0, mRadiusLen), and the second
            // subpath, the top-left arc, fills the area between that chord and the curve.
            Path path = new Path();
            path.moveTo(0, mRadiusLen);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.lineTo(width, mRadiusLen);
            RectF rectFR = new RectF(width - mRadiusLen * 2, 0, width, mRadiusLen * 2);
            path.arcTo(rectFR, 0, -90);
            path.lineTo(mRadiusLen, rectFR.top);
            path.moveTo(0, mRadiusLen);
            RectF rectFL = new RectF(0, 0, mRadiusLen * 2, mRadiusLen * 2);
            path.arcTo(rectFL, 180, 90);
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * Out-of-range values are ignored; postInvalidate allows calls from any thread.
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
