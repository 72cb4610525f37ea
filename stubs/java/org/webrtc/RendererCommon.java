// Stand-in for WebRTC's RendererCommon: the renderer types the app names.
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_BALANCED
    }
}
