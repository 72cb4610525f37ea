/*
 * Wraps the support library ViewDragHelper, forwarding each call to the single instance made by
 * create. It declares its own Callback subtype so callers pass callbacks typed against this
 * wrapper. DURATION_TIME gives callers an upper bound on the length of an automatic slide.
 */
package com.welnora.beautify.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * support 库 ViewDragHelper 的包装，另给出卡片面板计时用的自动滑动时长
 */
public class ViewDragHelper {

    /**
     * 自动滑动的最长时间(ms)，即 support 库 ViewDragHelper 的上限
     */
    public static final int DURATION_TIME = 600;

    /**
     * Adds nothing to the support Callback, so an instance can be handed straight to the support
     * create.
     */
    public abstract static class Callback extends android.support.v4.widget.ViewDragHelper.Callback {
    }

    private final android.support.v4.widget.ViewDragHelper mHelper;

    /**
     * Private, so the only way to get an instance is through create.
     */
    private ViewDragHelper(android.support.v4.widget.ViewDragHelper helper) {
        mHelper = helper;
    }

    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        // In the support library, a sensitivity above 1 divides the touch slop by that factor, so
        // drags are detected sooner.
        return new ViewDragHelper(android.support.v4.widget.ViewDragHelper.create(forParent, sensitivity, cb));
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return mHelper.smoothSlideViewTo(child, finalLeft, finalTop);
    }

    /**
     * Returns true while the view is still moving, so callers keep requesting redraws until it
     * returns false.
     */
    public boolean continueSettling(boolean deferCallbacks) {
        return mHelper.continueSettling(deferCallbacks);
    }

    public int getViewDragState() {
        return mHelper.getViewDragState();
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return mHelper.shouldInterceptTouchEvent(ev);
    }

    public void abort() {
        mHelper.abort();
    }

    public void processTouchEvent(MotionEvent ev) {
        mHelper.processTouchEvent(ev);
    }
}
