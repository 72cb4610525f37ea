/*
 * Supplies two scale animations through a shared, lazily created instance. ScaleOutAnimation
 * shrinks a view to sizes derived from fixed dp values divided by the screen resolution, around a
 * pivot near its bottom-right corner. ScaleInAnimation enlarges a view from its center. Both use
 * an accelerating interpolator, start at once and report to the caller's listener.
 */
package com.welnora.beautify.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.ViewUtil;

/**
 * UI动画帮助类
 */
public class AnimationHelper {

    public static AnimationHelper mAnimationHelper;

    public static AnimationHelper getInstance() {
        if (mAnimationHelper == null) {
            mAnimationHelper = new AnimationHelper();
        }
        return mAnimationHelper;
    }

    public void ScaleOutAnimation(View view, Animation.AnimationListener animationListener, long duration) {
        // Each target scale is a dp length in pixels divided by the screen dimension; e.g. if
        // dip2px(67) gives 201 on a 1080-wide screen, toXValue is about 0.186.
        float toXValue = (float) ViewUtil.dip2px(67.0f)
                / DeviceUtil.getDeviceResolution().first;
        float toYValue = (float) ViewUtil.dip2px(90.0f)
                / DeviceUtil.getDeviceResolution().second ;
        float pivotXValue = (float) ViewUtil.dip2px(8.0f)
                / DeviceUtil.getDeviceResolution().first ;
        float pivotYValue = (float) ViewUtil.dip2px(8.0f)
                / DeviceUtil.getDeviceResolution().second ;


        // The pivots are fractions of the view's own size, e.g. 1 - 24/1080 ≈ 0.978 for an 8 dp
        // inset that gives 24 px, which places the pivot just inside the right and bottom edges.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, toXValue,
                1.00f, toYValue, Animation.RELATIVE_TO_SELF, 1.0f - pivotXValue,
                Animation.RELATIVE_TO_SELF, 1.0f - pivotYValue);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(animationListener);
        scaleAnimation.setDuration(duration);
        view.startAnimation(scaleAnimation);
    }

    public void ScaleInAnimation(View view, Animation.AnimationListener animationListener, long duration) {
        // Grows the view to twice its width and three times its height around its center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f,
                1.00f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(duration);
        scaleAnimation.setAnimationListener(animationListener);
        view.startAnimation(scaleAnimation);
    }



}
