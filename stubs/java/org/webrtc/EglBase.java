// Stand-in for WebRTC's EglBase: no EGL context is made, the renderer stand-in draws nothing.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context mContext = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return mContext;
    }

    public void release() {
    }
}
