/*
 * Wraps the native xystreamer library for a Java caller. The constructor loads the library once
 * per process, binds an EventHandler to a looper and hands a weak reference of itself to
 * _native_setup. Each public control method forwards to a private native method. The *_get methods
 * copy native values into the public int fields, which act as a cache. Events passed to
 * postEventFromNative are queued on the handler and handed to the single registered listener on
 * that looper's thread.
 */
package com.pusher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class XYStreamer {

    private final static String TAG = XYStreamer.class.getName();
    /**
     * Null when neither the creating thread nor the process has a looper; events are then dropped.
     */
    private EventHandler mEventHandler;
    /**
     * Only one listener is held; while it is null, handleMessage logs and drops each event.
     */
    private XYStreamerListener mOnStreamerListener = null;
    /**
     * handleMessage drops events while this is 0; no Java method of this class writes it, so any
     * other value must be set from native code.
     */
    private long mNativeStreamer;

    public interface XYStreamerListener {
        /**
         * Runs on the handler's looper thread: event is the message's what, error is arg1 and exp
         * is arg2.
         */
        void onStreamerEvent( XYStreamer st, int event, int error, int exp );
    }

    public static final int STREAM_STATUS_ERROR   = -1;
    public static final int STREAM_STATUS_IDLE    = 0;
    public static final int STREAM_STATUS_READY   = 1;
    public static final int STREAM_STATUS_RUNNING = 2;

    /**
     * These codes and the AVS_EVENT codes are the only message types handleMessage forwards; any
     * other code is logged as unknown.
     */
    public static final int STREAM_ERROR_SYSTEM            = 2;
    public static final int STREAM_ERROR_AUDIO_ENCODR      = 4;
    public static final int STREAM_ERROR_VIDEO_ENCODR      = 6;
    public static final int STREAM_ERROR_CONNECT_OK        = 7;
    public static final int STREAM_ERROR_CONNECT_FAILED    = 8;
    public static final int STREAM_ERROR_DISCONNECTED      = 9;

    public static final int AVS_EVENT_STREAMBEGIN   = 12;
    public static final int AVS_EVENT_STREAMSTOP    = 13;
    public static final int AVS_EVENT_STREAMEOFF    = 14;

    public static final int AVS_MIXER_OFF= 0;
    public static final int AVS_MIXER_ON= 1;

    public static final int AUDIO_MUTE_OFF = 0;
    public static final int AUDIO_MUTE_ON  = 1;

    /**
     * Cached encoder settings start at these defaults until encoder_param_get overwrites all four
     * with native values.
     */
    public int mainwidth=720;
    public int mainheight=960;
    public int fps=15;
    public int bitrate=1000;
    /**
     * Holds the value from the last audio_mute_get; audio_mute_set leaves it unchanged.
     */
    public int mute;
    /**
     * The four mixer fields are filled only by av_mixer_get.
     */
    public int audio_mixer;
    public int video_mixer;
    public int subwidth;
    public int subheight;
    /**
     * Filled only by pusher_mode_get.
     */
    public int video_enable;
    public int audio_enable;

    /**
     * The volatile flags, together with the class lock in the once-methods, make each step run at
     * most once per process.
     */
    private static volatile boolean mIsLibLoaded = false;
    private static volatile boolean mIsNativeInitialized = false;

    /**
     * If loadLibrary throws, the flag stays false, so the next call retries the load.
     */
    public static void loadLibrariesOnce() {
        synchronized (XYStreamer.class) {
            if ( ! mIsLibLoaded ) {
                System.loadLibrary("xystreamer");
                mIsLibLoaded = true;
            }
        }
    }

    /**
     * Only sets the flag under the class lock; no native call is made here.
     */
    private static void initNativeOnce() {
        synchronized (XYStreamer.class) {
            if ( ! mIsNativeInitialized ) {
                mIsNativeInitialized = true;
            }
        }
    }

    /**
     * The library must be loaded before _native_setup, or the native method cannot be resolved.
     */
    public XYStreamer() {
        loadLibrariesOnce();
        initNativeOnce();

        // Listener callbacks run on the calling thread's looper if it has one, otherwise on the
        // main looper.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
            Log.d(TAG, "mEventHandler is a null");
        }
        // postEventFromNative casts its weakThiz argument to a WeakReference, so this weak
        // reference is the form it expects.
        _native_setup(new WeakReference<XYStreamer>(this));
    }

    /**
     * Returns -1 without calling native code only when both URLs are null; a single null URL is
     * passed on to _start, whose result is returned unchanged.
     */
    public int start( String PushURL, String RecordURL ) throws IllegalStateException {
	    if ( PushURL == null && RecordURL == null ) {
            return -1;
        }

        return _start(PushURL, RecordURL);

    }

    public void stop() throws IllegalStateException {
        _stop();
    }

    public int  getStatus() {
        return _getStatus();
    }

    /**
     * Reads the array as width, height, fps and bitrate; an array shorter than four entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public void encoder_param_get() {
        int[] param;

        param = _encoder_param_get();

        mainwidth=param[0];
        mainheight=param[1];
        fps = param[2];
        bitrate = param[3];

        return;
    }

    /**
     * The fps and bitrate parameters shadow the fields of the same name, so only width and height
     * are cached here; the cached fps and bitrate change only on encoder_param_get.
     */
    public void encoder_param_set(int resolution_width, int resolution_height, int fps, int bitrate) {
        mainwidth = resolution_width;
        mainheight = resolution_height;
        _encoder_param_set(resolution_width, resolution_height, fps, bitrate);
    }

    public int audio_mute_get() {
        mute = _audio_mute_get();
        return mute;
    }

    /**
     * The parameter shadows the mute field, so the cache keeps its old value until audio_mute_get.
     */
    public void audio_mute_set(int mute) {
        _audio_mute_set(mute);

        return;
    }

    /**
     * Reads the array in order as audio mixer, video mixer, sub width and sub height.
     */
    public void av_mixer_get() {
        int[] param;

        param = _av_mixer_get();

        audio_mixer = param[0];
        video_mixer = param[1];
        subwidth = param[2];
        subheight = param[3];

        return;
    }

    /**
     * The parameters shadow the fields, so the cached mixer values stay stale until av_mixer_get.
     */
    public void av_mixer_set(int audio_mixer,int video_mixer,int subwidth, int subheight) {
        _av_mixer_set(audio_mixer, video_mixer, subwidth, subheight);
        return;
    }

    /**
     * First entry is video_enable, second is audio_enable.
     */
    public void pusher_mode_get() {
        int param[];

        param = _pusher_mode_get();

        video_enable = param[0];
        audio_enable = param[1];

        return;
    }

    // 仅视频  video_enable = 1,audio_enable = 0
    // 仅音频  video_enable = 0,audio_enable = 1
    // 音视频  video_enable = 1,audio_enable = 1
    public void pusher_mode_set(int video_enable, int audio_enable) {
        // The fields of the same names are shadowed and not updated here.
        _pusher_mode_set(video_enable, audio_enable);

        return;
    }

    /**
     * Passes the buffer and its size straight to native code; no size check is made in Java.
     */
    public void onFrame(byte[] data, int width, int height) {
        _onFrame(data, width, height);
    }

    /**
     * Turns an event into a Message so the listener runs later on the handler's looper, not on the
     * calling thread. The event is dropped when weakThiz is null, when the streamer has been
     * collected, or when there is no handler.
     */
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        if (weakThiz == null)
            return;

        // Any weakThiz that is not a WeakReference to an XYStreamer throws ClassCastException
        // here.
        XYStreamer st = (XYStreamer) ((WeakReference) weakThiz).get();
        if (st == null) {
            return;
        }

        if (st.mEventHandler != null) {
            Message m = st.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            st.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Replaces any earlier listener; passing null has the same effect as resetListeners.
     */
    public void setXYStreamerListener(XYStreamerListener listener) {
        mOnStreamerListener = null;
        mOnStreamerListener = listener;
    }

    public void resetListeners() {
        mOnStreamerListener = null;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the streamer
     * reachable.
     */
    private static class EventHandler extends Handler {
        private WeakReference<XYStreamer> mWeakStreamer;

        public EventHandler(XYStreamer st, Looper looper) {
            super(looper);
            mWeakStreamer = new WeakReference(st);
        }

        @Override
        public void handleMessage(Message msg) {

            XYStreamer streamer = mWeakStreamer.get();

            if (streamer == null || streamer.mNativeStreamer == 0) {
                Log.w(TAG, "XYStreamer went away with unhandled events");
                return;
            }

            if ( streamer.mOnStreamerListener == null ) {
                Log.w(TAG, "no StreamerListener");
                return;
            }

            Log.d(TAG, "message:what=" + msg.what + ",arg1=" + msg.arg1 + ",arg2=" + msg.arg2);

            // Codes 2, 4, 6, 7, 8, 9, 12, 13 and 14 reach the listener unchanged. For example,
            // what=9 with arg1=0 and arg2=0 becomes onStreamerEvent(streamer, 9, 0, 0), while
            // what=5 is only logged as an error.
            switch(msg.what) {
                case XYStreamer.STREAM_ERROR_SYSTEM:
                case XYStreamer.STREAM_ERROR_AUDIO_ENCODR:
                case XYStreamer.STREAM_ERROR_VIDEO_ENCODR:
                case XYStreamer.STREAM_ERROR_CONNECT_OK:
                case XYStreamer.STREAM_ERROR_CONNECT_FAILED:
                case XYStreamer.STREAM_ERROR_DISCONNECTED:
                case XYStreamer.AVS_EVENT_STREAMBEGIN:
                case XYStreamer.AVS_EVENT_STREAMSTOP:
                case XYStreamer.AVS_EVENT_STREAMEOFF:
                    streamer.mOnStreamerListener.onStreamerEvent(
                            streamer, msg.what, msg.arg1, msg.arg2);
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

    /**
     * Each public method above wraps one of these native methods directly.
     */
    private final native void _native_setup(Object streamer_this);

    private final native int _start( String PushURL, String RecordURL) throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native int _getStatus();

    private native int[] _encoder_param_get();

    private native void _encoder_param_set(int resolution_width, int resolution_height, int fps, int bitrate);

    private native int _audio_mute_get();

    private native void _audio_mute_set(int mute);

    private native int[] _av_mixer_get();

    private native void _av_mixer_set(int audio_mixer,int video_mixer,int subwidth, int subheight);

    private native int[] _pusher_mode_get();

    private native void _pusher_mode_set(int video_enable, int audio_enable);

    private native void _onFrame(byte[] data, int width, int height);

}
