/*
 * Shows an avatar loaded through AsyncImageView and falls back to a local default drawable when
 * the URL is null or empty. All drawing is clipped to a centered circle whose diameter is the
 * smaller side of the view.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.mirovio.lib.view.AsyncImageView;
import com.welnora.beautify.R;

/**
 * Round avatar loaded from a URL; an empty URL shows avatar_default.
 */
public class AvatarView extends AsyncImageView {

    /**
     * Reused on every draw and reset first, so no path is allocated per frame.
     */
    private Path mClipPath = new Path();

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImage(String url) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.avatar_default);
        } else {
            super.setImage(url);
        }
    }

    public void setAvatar(String url) {
        setImage(url);
    }

    @Override
    public void draw(Canvas c) {
        // Clipping in draw() also clips the background to the circle.
        mClipPath.reset();
        // For a 120 by 80 view, the circle is centered at (60, 40) with radius 40.
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CCW);
        c.clipPath(mClipPath);
        super.draw(c);
    }
}
