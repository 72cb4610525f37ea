package com.welnora.beautify;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * A second user of the stub server, played by a test over HTTP and the push socket, as another
 * phone would: it signs its requests as the app does and keeps its session cookies.
 */
public class Peer {

	private static final String BASE = "http://127.0.0.1:" + RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port) + "/index.php?r=";
	public String uid = "", session = "", csrf = "";
	/** The push frames (op 5 bodies) received since connect(). */
	public final List<String> pushes = new CopyOnWriteArrayList<>();
	private Socket socket;

	/** Logs in by phone and SMS code; with a nickname it also completes the profile (sex 1). */
	public static Peer login(StubServer server, String phone, String nickname) throws Exception {
		Peer p = new Peer();
		p.post("sys/getsmscode", "phone", phone, "check", "0");
		p.post("user/login_v2", "phone", phone, "smscode", server.smsCode(phone), "account_type", "2", "imeiid", "peer" + phone);
		if (nickname != null) p.post("user/update_v2", "nickname", nickname, "sex", "1");
		return p;
	}

	/** Posts a route with its parameters (name, value, ...); answers the whole envelope. */
	public JsonObject post(String route, String... kv) throws Exception {
		return upload(route, null, kv);
	}

	/** As post; with a file, a multipart body whose part "file" holds it (e.g. video/upload). */
	public JsonObject upload(String route, byte[] file, String... kv) throws Exception {
		TreeMap<String, String> args = new TreeMap<>();
		for (int i = 0; i < kv.length; i += 2) args.put(kv[i], kv[i + 1]);
		args.put("appversion", "1.0.0");
		args.put("_csrf", csrf);
		StringBuilder body = new StringBuilder();
		for (String k : args.keySet()) body.append(k).append('=').append(URLEncoder.encode(args.get(k), "UTF-8")).append('&');
		args.put("sign", StubServer.sign(args, session));
		body.append("sign=").append(args.get("sign"));
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "sessionid=" + session + ";userid=" + uid + ";_csrf=" + csrf);
		if (file != null) c.setRequestProperty("Content-Type", "multipart/form-data; boundary=peerpart");
		try (OutputStream out = c.getOutputStream()) {
			if (file == null) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				for (String k : args.keySet()) {
					out.write(("--peerpart\r\nContent-Disposition: form-data; name=\"" + k + "\"\r\n\r\n" + args.get(k) + "\r\n").getBytes(StandardCharsets.UTF_8));
				}
				out.write("--peerpart\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
				out.write(file);
				out.write("\r\n--peerpart--\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		for (String key : c.getHeaderFields().keySet()) {
			if (!"set-cookie".equalsIgnoreCase(key)) continue;
			for (String ck : c.getHeaderFields().get(key)) {
				String[] nv = ck.split(";")[0].split("=", 2);
				if (nv[0].equals("sessionid")) session = nv[1];
				if (nv[0].equals("userid")) uid = nv[1];
				if (nv[0].equals("_csrf")) csrf = nv[1];
			}
		}
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Connects the push socket as this user (auth with the uid) and collects what is pushed. */
	public void connect() throws Exception {
		socket = new Socket("127.0.0.1", RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.push_port));
		send(7, uid);
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int len = in.readInt();
					in.readShort();
					in.readShort();
					int op = in.readInt();
					in.readInt();
					byte[] b = new byte[len - 16];
					in.readFully(b);
					if (op == 5) pushes.add(new String(b, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				// socket closed
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends one frame on the push socket (op 2 heartbeat with the live status, op 4 a client message). */
	public synchronized void send(int op, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(16 + b.length);
		out.writeShort(16);
		out.writeShort(1);
		out.writeInt(op);
		out.writeInt(0);
		out.write(b);
		out.flush();
	}

	public void close() throws Exception {
		if (socket != null) socket.close();
	}
}
