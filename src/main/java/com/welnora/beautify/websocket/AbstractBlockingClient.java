/*
 * Runs a blocking socket client on whichever thread calls run. That thread opens the socket, sends
 * the uid in an auth packet, starts a heartbeat thread and then reads framed packets until reading
 * throws. Every packet first goes to the six-argument messageReceived and is then routed by op
 * code to authSuccess, heartBeatReceived or the one-argument messageReceived. Outgoing packets
 * come from the heartbeat thread and from callers, and all pass through the synchronized write,
 * which numbers them from one shared counter. On any failure the reader stops the heartbeat,
 * closes and drops the socket, and after disconnected's pause may notify observers so they can
 * start run again.
 */
package com.welnora.beautify.websocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 长连接客户端：连接后以 uid 认证，读线程分发服务器消息，心跳线程定时上报直播状态。
 * 包结构（大端）：int32 包长 | int16 头长(16) | int16 版本(1) | int32 操作码 | int32 序号，其后为 UTF-8 包体。
 * 读线程结束时通知观察者（WebsocketHelper.Listener 据此重连），主动 disconnect 后不再通知。
 */
public abstract class AbstractBlockingClient extends Observable implements Runnable {

    /**
     * The fixed header is 4+2+2+4+4 = 16 bytes, which is the same figure write puts in both the
     * length fields.
     */
    private static final int HEAD_LENGTH = 16;
    private static final int VERSION = 1;
    private static final int OP_HEARTBEAT = 2;
    private static final int OP_HEARTBEAT_REPLY = 3;
    private static final int OP_SEND_MSG = 4;
    private static final int OP_PUSH_MSG = 5;
    private static final int OP_AUTH = 7;
    private static final int OP_AUTH_REPLY = 8;
    /**
     * Both delays are in milliseconds: a heartbeat every 30 s, and a 3 s wait before observers
     * hear of a lost connection.
     */
    private static final long HEARTBEAT_INTERVAL = 30 * 1000;
    private static final long RECONNECT_DELAY = 3 * 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final InetAddress server;
    private final int port;
    /**
     * Guarded by write's lock; it starts at 0, so the auth packet of the first connection goes out
     * with sequence 1.
     */
    private int seq;

    protected Integer uid;
    protected Socket socket;
    protected final AtomicReference<DataInputStream> in = new AtomicReference<>();
    protected final AtomicReference<DataOutputStream> out = new AtomicReference<>();
    protected Thread hbThread;
    protected Thread reconnectThread;
    protected volatile boolean stop_heartbeatTask;
    protected volatile boolean stop_reconnectTask;
    protected long heartbeatTime;
    /**
     * 随心跳上报：1 浏览中，2 邀请/视频中
     */
    protected int mLiveStatus = 1;

    public AbstractBlockingClient(InetAddress server, int port, Integer uid, String game) {
        this.server = server;
        this.port = port;
        this.uid = uid;
    }

    @Override
    public void run() {
        // A second call while the socket is still open only reports connected(true) and starts no
        // new reader or heartbeat.
        if (socket != null && !socket.isClosed()) {
            connected(true);
            return;
        }
        // 本线程即重连线程：disconnect 置 stop_reconnectTask 后，线程结束时不再通知重连
        reconnectThread = Thread.currentThread();
        try {
            socket = new Socket(server, port);
            in.set(new DataInputStream(socket.getInputStream()));
            out.set(new DataOutputStream(socket.getOutputStream()));
            connected(false);
            write(OP_AUTH, String.valueOf(uid));
            startHeartbeat();
            DataInputStream input = in.get();
            while (true) {
                // Fields are read in write's order and in DataInputStream's big-endian form; the
                // lengths are widened from short/int to long only when passed on.
                int packLen = input.readInt();
                int headLen = input.readShort();
                int ver = input.readShort();
                int op = input.readInt();
                int seqId = input.readInt();
                // Any header bytes beyond the 16 this client knows are skipped, so a longer header
                // still leaves the stream at the body.
                input.skipBytes(headLen - HEAD_LENGTH);
                // The body is the packet length minus the header length. For example, a header of
                // 16 and a packet length of 19 give a 3-byte body, which readFully waits for in
                // full.
                byte[] body = new byte[packLen - headLen];
                input.readFully(body);
                String message = new String(body, UTF8);
                // Every packet, whatever its op code, reaches this overload before the op-specific
                // callbacks run.
                messageReceived((long) packLen, (long) headLen, (long) ver, (long) op, (long) seqId, message);
                if (op == OP_AUTH_REPLY) {
                    authSuccess();
                } else if (op == OP_HEARTBEAT_REPLY) {
                    heartBeatReceived();
                } else if (op == OP_PUSH_MSG) {
                    messageReceived(message);
                }
            }
        } catch (Exception e) {
            // Set first so the heartbeat loop ends at its next check; the socket is then closed,
            // which also makes a pending heartbeat write fail.
            stop_heartbeatTask = true;
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            socket = null;
            disconnected();
        }
    }

    private void startHeartbeat() {
        stop_heartbeatTask = false;
        // Each connection replaces hbThread, so a loop that started earlier sees that it is no
        // longer the current heartbeat thread and exits.
        hbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 重连后由新的心跳线程接替，旧线程退出
                while (!stop_heartbeatTask && hbThread == Thread.currentThread()) {
                    try {
                        heartBeatWrite();
                        Thread.sleep(HEARTBEAT_INTERVAL);
                    } catch (Exception e) {
                        // A failed write or an interrupted sleep ends this heartbeat thread; only
                        // a later run starts a new one.
                        return;
                    }
                }
            }
        });
        hbThread.start();
    }

    /**
     * Synchronized, so the heartbeat and sendMessage can never interleave their bytes on the
     * stream or take the same sequence number.
     */
    private synchronized void write(int op, String body) throws IOException {
        DataOutputStream output = out.get();
        if (output == null) {
            throw new IOException("not connected");
        }
        byte[] bytes = body.getBytes(UTF8);
        // The length field counts the 16-byte header plus the UTF-8 body. For example, the body
        // "1" gives 17.
        output.writeInt(HEAD_LENGTH + bytes.length);
        output.writeShort(HEAD_LENGTH);
        output.writeShort(VERSION);
        output.writeInt(op);
        // The counter is incremented before the write, so sequence numbers run 1, 2, 3 and so on
        // for the whole life of the object, across reconnects.
        output.writeInt(++seq);
        output.write(bytes);
        output.flush();
    }

    /**
     * 立即发送一次心跳，包体为当前直播状态
     */
    protected void heartBeatWrite() throws Exception {
        // The body is mLiveStatus as decimal text, so a change to that field only reaches the
        // server with the next heartbeat.
        write(OP_HEARTBEAT, String.valueOf(mLiveStatus));
    }

    /**
     * 上报当前展示的卡片用户
     */
    public void reportViewId(int viewId) {
        sendMessage("{\"reportViewId\":" + viewId + "}");
    }

    /**
     * 猎场匹配后应答对方
     */
    public void huntingAnswer(int uid) {
        sendMessage("{\"huntingAnswer\":" + uid + "}");
    }

    /**
     * 发送客户端消息（op 4，json 包体）
     */
    public void sendMessage(String json) {
        // IOException comes from write's own not-connected check or from writing to the stream; in
        // either case the message is dropped and the caller is not told.
        try {
            write(OP_SEND_MSG, json);
        } catch (IOException e) {
            // 未连接时丢弃
        }
    }

    protected abstract void heartBeatReceived();

    protected abstract void authSuccess();

    protected abstract void messageReceived(Long packageLength, Long headLength, Long version, Long operation, Long sequenceId, String message);

    protected abstract void messageReceived(String message);

    protected abstract void connected(boolean alreadyConnected);

    /**
     * This runs on the reader thread after the socket has been dropped, so the 3 s sleep delays
     * the end of that thread as well as the notification.
     */
    protected void disconnected() {
        try {
            Thread.sleep(RECONNECT_DELAY);
        } catch (InterruptedException ignored) {
        }
        // setChanged must come before notifyObservers, or Observable sends nothing.
        if (!stop_reconnectTask) {
            setChanged();
            notifyObservers();
        }
    }
}
