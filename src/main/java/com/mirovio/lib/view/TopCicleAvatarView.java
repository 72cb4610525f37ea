/*
 * Clips every draw to a path with 8dp-rounded top corners, so whatever the parent view loads is
 * drawn inside that shape.
 */
package com.mirovio.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mirovio.lib.util.ViewUtil;

/**
 * An AsyncImageView whose two top corners are rounded.
 */
public class TopCicleAvatarView extends AsyncImageView {
    private final Path mClip = new Path();

    public TopCicleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        float r = ViewUtil.dip2px(8);
        mClip.reset();
        // The radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the top two are rounded. The path is rebuilt on each draw to follow size
        // changes.
        mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        canvas.clipPath(mClip);
        super.draw(canvas);
    }
}
