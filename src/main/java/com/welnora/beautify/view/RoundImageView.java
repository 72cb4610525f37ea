/*
 * Draws an AsyncImageView clipped to a rounded rectangle over a transparent background. Both
 * constructors clear the background, and draw() clips the canvas to the view's bounds with corner
 * radius padding_8dp before the parent draws, so the image and the background are both rounded.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mirovio.lib.view.AsyncImageView;
import com.welnora.beautify.R;

public class RoundImageView extends AsyncImageView {

    public RoundImageView(Context context) {
        super(context);
        this.setBackground();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackground();
    }

    private void setBackground(){
        this.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void draw(Canvas c) {
        // The radius, in whole pixels, and the path are rebuilt on every draw from the current
        // width and height.
        int radiusLen = this.getResources().getDimensionPixelOffset(R.dimen.padding_8dp);
        Path path = new Path();
        RectF rectF = new RectF(0,0,this.getWidth(),this.getHeight());
        path.addRoundRect(rectF,radiusLen, radiusLen,Path.Direction.CCW);
        // The clip has to come before super.draw, or the corners would already be painted.
        c.clipPath(path);
        super.draw(c);
    }
}
