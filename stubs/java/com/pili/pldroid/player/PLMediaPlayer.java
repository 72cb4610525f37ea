// Stand-in for PLDroidPlayer's PLMediaPlayer: keeps the path, decodes nothing; start() reports
// the first frame (onInfo what 3) on the main thread, an empty path reports error -2.
package com.pili.pldroid.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class PLMediaPlayer {
    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int ERROR_CODE_INVALID_URI = -2;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private String mPath;
    private boolean mStarted;
    private boolean mRendered;

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setDataSource(String path) {
        stop();
        mPath = path;
    }

    public void start() {
        final String path = mPath;
        mStarted = true;
        if (mRendered) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted || mRendered || !TextUtils.equals(path, mPath)) {
                    return;
                }
                if (TextUtils.isEmpty(path)) {
                    mStarted = false;
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(PLMediaPlayer.this, ERROR_CODE_INVALID_URI);
                    }
                    return;
                }
                mRendered = true;
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(PLMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void pause() {
        mStarted = false;
    }

    public void stop() {
        mStarted = false;
        mRendered = false;
    }
}
