// Stands in for the backend's push socket (the server side of websocket.WebsocketHelper).
package stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frames: int32 packLen | int16 headLen(16) | int16 ver(1) | int32 op | int32 seq | UTF-8 body.
 * Ops: 7 auth (body: uid) / 8 reply, 2 heartbeat (body: live status) / 3 reply, 4 client message
 * (JSON) and 5 server push ({"sub_op":N,"data":{..}}).
 */
final class PushChannel {
    static final int OP_HEARTBEAT = 2, OP_HEARTBEAT_REPLY = 3, OP_SEND = 4, OP_PUSH = 5, OP_AUTH = 7, OP_AUTH_REPLY = 8;
    private static final int IDLE_MS = 180000;

    interface Events {
        /** status: the client's live status, 0 when the connection is gone. */
        void status(int uid, int status);

        void message(int uid, String json);
    }

    private final ServerSocket server;
    private final Events events;
    private final Map<Integer, Conn> conns = new ConcurrentHashMap<>();

    PushChannel(int port, Events events) throws IOException {
        this.events = events;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "push-accept");
        t.setDaemon(true);
        t.start();
    }

    boolean online(int uid) {
        return conns.containsKey(uid);
    }

    boolean push(int uid, String body) {
        Conn c = conns.get(uid);
        return c != null && c.write(OP_PUSH, body);
    }

    void drop(int uid) {
        Conn c = conns.get(uid);
        if (c != null) c.close();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns.values()) c.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                Thread t = new Thread(c, "push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Conn implements Runnable {
        final Socket socket;
        DataOutputStream out;
        int uid, seq;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                socket.setSoTimeout(IDLE_MS);
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int packLen = in.readInt(), headLen = in.readShort();
                    in.readShort();
                    int op = in.readInt();
                    int clientSeq = in.readInt();
                    in.skipBytes(headLen - 16);
                    byte[] b = new byte[packLen - headLen];
                    in.readFully(b);
                    String body = new String(b, StandardCharsets.UTF_8).trim();
                    if (op == OP_AUTH) {
                        uid = parseUid(body);
                        Conn old = conns.put(uid, this);
                        if (old != null && old != this) old.close();
                        StubServer.log("push: uid " + uid + " connected");
                        write(OP_AUTH_REPLY, "", clientSeq);
                        events.status(uid, 1);
                    } else if (uid == 0) {
                        break;
                    } else if (op == OP_HEARTBEAT) {
                        write(OP_HEARTBEAT_REPLY, "", clientSeq);
                        if (body.matches("\\d+")) events.status(uid, Integer.parseInt(body));
                    } else if (op == OP_SEND) {
                        events.message(uid, body);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // connection ended, timed out or sent a malformed frame
            }
            close();
            if (uid != 0 && conns.remove(uid, this)) {
                StubServer.log("push: uid " + uid + " disconnected");
                events.status(uid, 0);
            }
        }

        private int parseUid(String body) {
            if (body.startsWith("{")) return StubServer.GSON.fromJson(body, com.google.gson.JsonObject.class).get("uid").getAsInt();
            return Integer.parseInt(body);
        }

        synchronized boolean write(int op, String body) {
            return write(op, body, ++seq);
        }

        synchronized boolean write(int op, String body, int s) {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            try {
                out.writeInt(16 + b.length);
                out.writeShort(16);
                out.writeShort(1);
                out.writeInt(op);
                out.writeInt(s);
                out.write(b);
                out.flush();
                return true;
            } catch (IOException | NullPointerException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
