package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that can be pinched and panned under a fixed crop rectangle in the centre of the view. The
 * image always covers the rectangle, and zooms from that size up to the maximum zoom.
 */
public class CropImageView extends ImageView {

    public static final int SCALE_MODE_FILL = 2;
    private static final int MASK_COLOR = 0x99000000;

    private final Matrix mMatrix = new Matrix();
    private final RectF mCropRect = new RectF();
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private float mMaxZoom = 1;
    private int mCropWidth;
    private int mCropHeight;
    private int mInitScaleMode;
    // Scale at which the image just covers the crop rectangle.
    private float mMinScale = 1;
    private float mLastX = Float.NaN;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setCropSize(int width, int height) {
        mCropWidth = width;
        mCropHeight = height;
        resetMatrix();
    }

    /**
     * 2: the image first fills the whole view; otherwise it first just covers the crop rectangle.
     */
    public void setInitScaleMode(int initScaleMode) {
        mInitScaleMode = initScaleMode;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        float left = (getWidth() - mCropWidth) / 2f;
        float top = (getHeight() - mCropHeight) / 2f;
        mCropRect.set(left, top, left + mCropWidth, top + mCropHeight);
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        mMinScale = Math.max(mCropWidth / (float) w, mCropHeight / (float) h);
        float scale = mInitScaleMode == SCALE_MODE_FILL
                ? Math.max(getWidth() / (float) w, getHeight() / (float) h) : mMinScale;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        applyMatrix();
    }

    private void zoom(float factor, float focusX, float focusY) {
        mMatrix.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        float target = Math.max(mMinScale, Math.min(scale * factor, mMinScale * mMaxZoom));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Moves the image back so it covers the crop rectangle, then shows it.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(image);
        float dx = image.left > mCropRect.left ? mCropRect.left - image.left
                : image.right < mCropRect.right ? mCropRect.right - image.right : 0;
        float dy = image.top > mCropRect.top ? mCropRect.top - image.top
                : image.bottom < mCropRect.bottom ? mCropRect.bottom - image.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // Pans by the move of the pointers' centre. A pointer going down or up restarts it, so the
        // centre does not jump.
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mLastX)) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            applyMatrix();
        }
        mLastX = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ? x : Float.NaN;
        mLastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dims everything outside the crop rectangle.
        canvas.save();
        canvas.clipRect(mCropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(MASK_COLOR);
        canvas.restore();
    }

    /**
     * The part of the image under the crop rectangle, at the rectangle's size in pixels; blank when
     * no image is set.
     */
    public Bitmap getCropRectBitmap() {
        Bitmap bitmap = Bitmap.createBitmap((int) mCropRect.width(), (int) mCropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-mCropRect.left, -mCropRect.top);
        canvas.concat(mMatrix);
        if (getDrawable() != null) {
            getDrawable().draw(canvas);
        }
        return bitmap;
    }
}
