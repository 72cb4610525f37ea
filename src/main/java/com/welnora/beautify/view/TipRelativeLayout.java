/*
 * Animates a tip bar down from above its own position, holds it, lifts it back out, then notifies
 * an optional callback. showTips defers the work with post so the height is read later, and the
 * animation moves translationY between minus that height and zero.
 */
package com.welnora.beautify.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 顶部提示条：滑入，停留，滑出，然后回调
 */
public class TipRelativeLayout extends RelativeLayout {

    private static final int SHOW_TIME = 3000;
    private AnimationEndCallback mAnimationEnd;

    public TipRelativeLayout(Context context) {
        super(context);
    }

    public TipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tip's content starts below a title strip of this height.
     */
    public void setTitleHeight(int titleHeight) {
        setPadding(getPaddingLeft(), titleHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setAnimationEnd(AnimationEndCallback animationEnd) {
        mAnimationEnd = animationEnd;
    }

    /**
     * Posted so the height is known: the tip slides in over the first tenth of SHOW_TIME and out
     * over the last tenth.
     */
    public void showTips() {
        post(new Runnable() {
            @Override
            public void run() {
                // Fully hidden means shifted up by its own height, read inside the posted runnable
                // rather than when showTips is called.
                float hidden = -getHeight();
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(TipRelativeLayout.this,
                        PropertyValuesHolder.ofKeyframe(TRANSLATION_Y, Keyframe.ofFloat(0f, hidden),
                                Keyframe.ofFloat(0.1f, 0f), Keyframe.ofFloat(0.9f, 0f), Keyframe.ofFloat(1f, hidden)));
                animator.setDuration(SHOW_TIME);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The callback field is read when the animation ends, so one set after
                        // showTips still runs; without one, nothing happens.
                        if (mAnimationEnd != null) {
                            mAnimationEnd.onAnimationEnd();
                        }
                    }
                });
                animator.start();
            }
        });
    }

    public interface AnimationEndCallback {
        void onAnimationEnd();
    }
}
