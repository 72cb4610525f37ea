/*
 * Unlike AppRTC's client, which registers over a WebSocket and relays SDP offers and ICE
 * candidates, this one form-posts join, leave and member queries to the stub server from worker
 * threads. It polls the members each second and reports only the peer's arrival, the peer's
 * departure or an error, on the main thread.
 */
package org.appspot.apprtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.RoomCmdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Stands in for AppRTC's WebSocketRTCClient: joins and leaves a room through the stub server's
 * room/join and room/leave, and polls room/members to tell when the peer is in the room and when
 * the peer has left. No media.
 */
public class WebSocketRTCClient implements AppRTCClient {

	private static final long POLL_INTERVAL_MS = 1000;

	/** The room signs (join, leave, message) for the next room. */
	public static RoomCmdInfo rommCmdInfo;

	private final String mBaseUrl;
	private final SignalingEvents mEvents;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mInRoom;
	private String mRoomId;
	private String mUid;

	public WebSocketRTCClient(Context context, SignalingEvents events) {
		mBaseUrl = ServerInfo.buildReqUrl("?r=");
		mEvents = events;
	}

	public void connectToRoom(String roomId, String uid) {
		mRoomId = roomId;
		mUid = uid;
		mInRoom = true;
		final String sign = rommCmdInfo == null ? "" : rommCmdInfo.join_sign;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					request("room/join", sign);
					boolean peerIn = false;
					while (mInRoom) {
						JSONArray members = request("room/members", null).getJSONArray("members");
						boolean in = false;
						for (int i = 0; i < members.length(); i++) {
							in |= !mUid.equals(members.get(i).toString());
						}
						if (in != peerIn) {
							peerIn = in;
							post(in ? 1 : 2, null);
							if (!in) return;
						}
						Thread.sleep(POLL_INTERVAL_MS);
					}
				} catch (Exception e) {
					post(0, e.getMessage());
				}
			}
		}).start();
	}

	public void disconnectFromRoom() {
		if (!mInRoom) return;
		mInRoom = false;
		final String sign = rommCmdInfo == null ? "" : rommCmdInfo.leave_sign;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					request("room/leave", sign);
				} catch (Exception e) {
					// the room is left on our side anyway
				}
			}
		}).start();
	}

	/** event 1 peer joined, 2 peer left, 0 error; dropped once we have left the room. */
	private void post(final int event, final String description) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mInRoom) return;
				if (event == 1) mEvents.onPeerJoined();
				else if (event == 2) mEvents.onPeerLeft();
				else mEvents.onChannelError(description);
			}
		});
	}

	private JSONObject request(String route, String sign) throws Exception {
		String body = "room_id=" + URLEncoder.encode(mRoomId, "UTF-8") + "&uid=" + URLEncoder.encode(mUid, "UTF-8");
		if (sign != null) body += "&sign=" + URLEncoder.encode(sign, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + route).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			if (reply.getInt("iRet") != 0) throw new IOException(route + ": " + reply.optString("sMsg"));
			return reply.optJSONObject("data") == null ? new JSONObject() : reply.getJSONObject("data");
		} finally {
			conn.disconnect();
		}
	}
}
