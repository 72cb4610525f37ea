/*
 * Lazily created shared holder for one listener. Whoever set it last receives
 * onRefreshCardSlideListener when callbackListener is called, and a call with no listener set does
 * nothing.
 */
package com.welnora.beautify.utils;

public class RefreshCardSlideUtils {

    public static RefreshCardSlideUtils mRefreshCardSlideUtils;

    public static RefreshCardSlideUtils getInstace() {
        if (null == mRefreshCardSlideUtils) {
            mRefreshCardSlideUtils = new RefreshCardSlideUtils();
        }
        return mRefreshCardSlideUtils;
    }

    public RefreshCardSlideListener mRefreshCardSlideListener;

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setRefreshCardSlideListener(RefreshCardSlideListener refreshCardSlideListener) {
        this.mRefreshCardSlideListener = refreshCardSlideListener;
    }

    public void callbackListener() {
        if (mRefreshCardSlideListener != null) {
            mRefreshCardSlideListener.onRefreshCardSlideListener();
        }
    }

    public interface RefreshCardSlideListener {

        void onRefreshCardSlideListener();
    }
}
