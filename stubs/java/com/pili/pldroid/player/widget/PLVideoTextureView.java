// Stand-in for PLDroidPlayer's PLVideoTextureView: a FrameLayout driving the stand-in PLMediaPlayer (no decoding, no picture).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoTextureView extends FrameLayout {
    private final PLMediaPlayer mMediaPlayer = new PLMediaPlayer();

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is decoded, so the options have no effect. */
    public void setAVOptions(AVOptions options) {
    }

    /** Nothing is drawn, so the aspect-ratio mode has no effect. */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    /** Nothing plays, so looping has no effect. */
    public void setLooping(boolean looping) {
    }

    public void setVideoPath(String path) {
        mMediaPlayer.setDataSource(path);
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void stopPlayback() {
        mMediaPlayer.stop();
    }
}
