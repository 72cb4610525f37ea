/*
 * Lazily creates one XYStreamer on the first getXYStreamer call and returns that same instance on
 * every later call.
 */
package com.pusher;

public final class XYPusher {

    private static XYStreamer mXYStreamer = null;

    public static XYStreamer getXYStreamer() {
        if ( mXYStreamer == null ) {
            mXYStreamer = new XYStreamer();
        }
        return mXYStreamer;
    }

}
