// Stand-in for the customised WebRTC VideoCapturerAndroid: only its face-tracking callback type.
package org.webrtc;

public class VideoCapturerAndroid {
    public interface HumanActionChangeListener {
        void onHumanActionChange(int action);

        void onHumanActionFaceCount(int count);
    }
}
