package com.mirovio.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirovio.lib.R;

/**
 * Loads an image URL with Glide. An image set afterwards with setImageBitmap or setImageResource
 * cancels a load still pending, so it is not overwritten.
 */
public class AsyncImageView extends ImageView {
    private Drawable mLoadingDrawable;
    private Drawable mFailedDrawable;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
        mLoadingDrawable = a.getDrawable(R.styleable.AsyncImageView_loadingDrawable);
        mFailedDrawable = a.getDrawable(R.styleable.AsyncImageView_failedDrawable);
        a.recycle();
    }

    public void setImage(String url) {
        Glide.with(getContext()).load(url).placeholder(mLoadingDrawable).error(mFailedDrawable).into(this);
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
