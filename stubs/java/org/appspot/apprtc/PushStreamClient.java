// Stand-in for the customised AppRTC PushStreamClient (camera preview + SenseTime beauty): no camera; while the
// source runs it feeds blank frames of the recording size to XYStreamer.onFrame and, when the SenseTime licence
// holds, reports no faces.
package org.appspot.apprtc;

import android.app.Activity;

import com.pusher.XYPusher;
import com.pusher.XYStreamer;
import com.sensetime.STFilter;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;

import java.util.Arrays;

public class PushStreamClient {
    private VideoCapturerAndroid.HumanActionChangeListener mHumanActionChangeListener;
    private volatile Thread mSourceThread;

    public PushStreamClient(Activity activity, EglBase.Context eglContext, SurfaceViewRenderer localRender) {
    }

    public void setHumanActionChangeListener(VideoCapturerAndroid.HumanActionChangeListener listener) {
        mHumanActionChangeListener = listener;
    }

    /** Blank frames carry no face, so there is nothing to beautify. */
    public void setBeautyParam(float bigEye, float thinFace, float dermabrasion, float whitening,
                               float contrast, float chin) {
    }

    public synchronized void startVideoSource() {
        if (mSourceThread != null) {
            return;
        }
        final XYStreamer streamer = XYPusher.getXYStreamer();
        mSourceThread = new Thread("PushStreamClient") {
            @Override
            public void run() {
                // the face tracker runs only under a valid SenseTime licence (getAuthStatus() is true when it failed)
                if (mHumanActionChangeListener != null && !STFilter.getAuthStatus()) {
                    mHumanActionChangeListener.onHumanActionFaceCount(0);
                }
                byte[] frame = new byte[0];
                while (mSourceThread == this) {
                    int width = streamer.mainwidth;
                    int height = streamer.mainheight;
                    int ySize = width * height;
                    if (frame.length != ySize * 3 / 2) {
                        // NV21 black: Y 0, VU 128
                        frame = new byte[ySize * 3 / 2];
                        Arrays.fill(frame, ySize, frame.length, (byte) 128);
                    }
                    streamer.onFrame(frame, width, height);
                    try {
                        Thread.sleep(1000 / Math.max(streamer.fps, 1));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mSourceThread.start();
    }

    public synchronized void stopVideoSource() {
        Thread thread = mSourceThread;
        mSourceThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void switchCamera() {
        // no camera here: the blank frames are the same from either side
    }

    public void close() {
        stopVideoSource();
    }
}
