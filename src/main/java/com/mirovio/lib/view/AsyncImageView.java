package com.mirovio.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image URL with Glide. An image set afterwards with setImageBitmap or setImageResource
 * cancels a load still pending, so it is not overwritten.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        Glide.with(getContext()).load(url).into(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Glide.clear(this);
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        Glide.clear(this);
        super.setImageResource(resId);
    }
}
