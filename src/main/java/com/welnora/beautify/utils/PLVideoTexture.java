/*
 * Wraps a PLVideoTextureView set up for looping playback of one URL, with extra timeouts and a
 * live flag when the URL looks like a live stream. The constructor does all the setup on the view
 * before handing it the path. onStart, onResume and onDestroy start, restart and stop that view,
 * and playback errors are only logged.
 */
package com.welnora.beautify.utils;

import android.util.Log;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class PLVideoTexture {
    public static final String TAG = PLVideoTexture.class.getSimpleName();
    private PLVideoTextureView mVideoView;
    private String mVideoPath = null;

    public PLVideoTexture(PLVideoTextureView plVideoTextureView, String playUrl){
         mVideoView = plVideoTextureView;
         mVideoPath = playUrl;
        // 1 -> hw codec enable, 0 -> disable
        int codec = 0;
        AVOptions options = new AVOptions();

        // Live detection runs on the URL passed in, and both timeout options get 10 * 1000 = 10
        // 000 ms.
        if (isLiveStreaming(mVideoPath)) {
            // the unit of timeout is ms
            options.setInteger("timeout", 10 * 1000);
            options.setInteger("get-av-frame-timeout", 10 * 1000);
            options.setInteger("live-streaming", 1);
        }
        options.setInteger("mediacodec", codec);

        options.setInteger("start-on-prepared", 1);
        mVideoView.setAVOptions(options);

        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setLooping(true);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setDisplayAspectRatio(2);
    }

    public PLVideoTextureView onStart(){
        mVideoView.start();
        return mVideoView;
    }

    public void onResume(){
        mVideoView.start();
    }

    public void onDestroy(){
        mVideoView.setVisibility(View.GONE);
        mVideoView.stopPlayback();
    }

    public void setLoop(boolean loop) {
        if(mVideoView!=null){
            mVideoView.setLooping(loop);
        }
    }

    private boolean isLiveStreaming(String path) {
        return path.startsWith("rtmp://") ||
                (path.startsWith("http://") && path.endsWith(".m3u8")) ||
                (path.startsWith("http://") && path.endsWith(".flv"));
    }

    /**
     * Each listed code gets its own debug log line, and any other code is logged as unknown. The
     * listener returns true for every code and does nothing else.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {

            switch (errorCode) {
                case -2:
                    Log.d(TAG, "Invalid URL !");
                    break;
                case -875574520:
                    Log.d(TAG, "404 resource not found !");
                    break;
                case -111:
                    Log.d(TAG, "Connection refused !");
                    break;
                case -110:
                    Log.d(TAG, "Connection timeout !");
                    break;
                case -541478725:
                    Log.d(TAG, "Empty playlist !");
                    break;
                case -11:
                    Log.d(TAG, "Stream disconnected !");
                    break;
                case -5:
                    Log.d(TAG, "Network IO Error !");
                    break;
                default:
                    Log.d(TAG, "unknown error !");
                    break;
            }
            return true;
        }
    };
}
