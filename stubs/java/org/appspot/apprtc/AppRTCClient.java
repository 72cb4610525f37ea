package org.appspot.apprtc;

/**
 * Stands in for AppRTC's AppRTCClient: the room events the room client reports (no signalling, no
 * media).
 */
public interface AppRTCClient {

	/** Only a type here: WebRtcReportDataTask names it as its (always null) result. */
	class SignalingParameters {
	}

	/** Called on the main thread. */
	interface SignalingEvents {
		/** The peer is in the room with us: the call is connected. */
		void onPeerJoined();

		/** The peer has left the room. */
		void onPeerLeft();

		void onChannelError(String description);
	}
}
