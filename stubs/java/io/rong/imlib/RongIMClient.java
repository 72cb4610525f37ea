// Stand-in for RongCloud IMLib's client (io.rong.imlib.RongIMClient), over the stub server's im/*
// routes: OkHttp calls on one worker thread, im/pull polled every second while connected, results
// on the main thread. Only private conversations exist.
package io.rong.imlib;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.TextMessage;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RongIMClient {
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "RongIMClient");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static Context sContext;
    private static OnReceiveMessageListener sListener;
    private static volatile RongIMClient sClient;

    private final String mToken;
    private final String mUserId;
    private long mAfter;
    private ScheduledFuture<?> mPoll;

    static {
        registerMessageType(TextMessage.class);
    }

    private RongIMClient(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getName(), type);
    }

    /** Hears every message pulled, sent or received, oldest first. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sListener = listener;
    }

    /** The connected client, or null. */
    public static RongIMClient getInstance() {
        // In this stub this is null until connect succeeds and again after disconnect. IMLib's
        // getInstance returns its singleton regardless.
        return sClient;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        WORKER.execute(() -> {
            try {
                String uid = post("im/connect", "token", token).getString("uid");
                RongIMClient client = sClient;
                if (client == null || !client.mToken.equals(token)) {
                    disconnect();
                    client = new RongIMClient(token, uid);
                    for (Message m : client.pull(0)) client.mAfter = m.getMessageId();
                    client.mPoll = WORKER.scheduleWithFixedDelay(client::poll, 1, 1, TimeUnit.SECONDS);
                    sClient = client;
                }
                MAIN.post(() -> callback.onSuccess(uid));
            } catch (Refused e) {
                MAIN.post(callback::onTokenIncorrect);
            } catch (Exception e) {
                MAIN.post(() -> callback.onError(ErrorCode.NETWORK_ERROR));
            }
        });
    }

    public static void disconnect() {
        RongIMClient client = sClient;
        sClient = null;
        if (client != null) client.mPoll.cancel(false);
    }

    /** Sends, then pulls at once so the message reaches the listener. */
    public static void sendMessage(final Message message, ResultCallback<Message> callback) {
        run(c -> {
            MessageContent content = message.getContent();
            JSONObject sent = post("im/send", "token", c.mToken, "target_id", message.getTargetId(),
                    "object_name", content.getClass().getName(), "content", content.encode());
            c.poll();
            return c.toMessage(sent);
        }, callback);
    }

    public static void getHistoryMessages(final String targetId, ResultCallback<List<Message>> callback) {
        run(c -> {
            List<Message> list = new ArrayList<>();
            for (Message m : c.pull(0)) if (m.getTargetId().equals(targetId)) list.add(m);
            return list;
        }, callback);
    }

    /** Latest conversation first. */
    public static void getConversationList(ResultCallback<List<Conversation>> callback) {
        run(c -> {
            JSONArray array = post("im/conversations", "token", c.mToken).getJSONArray("conversations");
            List<Conversation> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Conversation(o.getString("target_id"), o.getInt("unread"), c.toMessage(o.getJSONObject("latest"))));
            }
            return list;
        }, callback);
    }

    /**
     * Takes no conversation type, unlike IMLib, where clearMessagesUnreadStatus and
     * removeConversation take the type with the target id.
     */
    public static void clearMessagesUnreadStatus(final String targetId, ResultCallback<Boolean> callback) {
        run(c -> post("im/read", "token", c.mToken, "target_id", targetId) != null, callback);
    }

    public static void removeConversation(final String targetId, ResultCallback<Boolean> callback) {
        run(c -> post("im/remove", "token", c.mToken, "target_id", targetId) != null, callback);
    }

    /**
     * Runs the job on the worker with the client connected by then; the callback (may be null) hears
     * on the main thread, unless that client has been disconnected since.
     */
    private static <T> void run(final Job<T> job, final ResultCallback<T> callback) {
        WORKER.execute(() -> {
            RongIMClient client = sClient;
            T result = null;
            ErrorCode error = null;
            try {
                if (client == null) error = ErrorCode.NOT_CONNECTED;
                else result = job.run(client);
            } catch (Refused e) {
                error = ErrorCode.REFUSED;
            } catch (Exception e) {
                error = ErrorCode.NETWORK_ERROR;
            }
            if (callback == null) return;
            final T r = result;
            final ErrorCode err = error;
            MAIN.post(() -> {
                if (client != null && client != sClient) return;
                if (err == null) callback.onSuccess(r);
                else callback.onError(err);
            });
        });
    }

    private void poll() {
        try {
            List<Message> list = pull(mAfter);
            for (int i = 0; i < list.size(); i++) {
                final Message m = list.get(i);
                final int left = list.size() - 1 - i;
                mAfter = m.getMessageId();
                MAIN.post(() -> {
                    if (sClient == this && sListener != null) sListener.onReceived(m, left);
                });
            }
        } catch (Exception e) {
            // tried again on the next tick
        }
    }

    private List<Message> pull(long after) throws Exception {
        JSONArray array = post("im/pull", "token", mToken, "after", String.valueOf(after)).getJSONArray("messages");
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(toMessage(array.getJSONObject(i)));
        return list;
    }

    private Message toMessage(JSONObject o) throws Exception {
        Class<? extends MessageContent> type = TYPES.get(o.getString("object_name"));
        MessageContent content = (type != null ? type : TextMessage.class).newInstance();
        content.decode(o.getString("content"));
        String sender = o.getString("sender_id");
        boolean sent = sender.equals(mUserId);
        return new Message(o.getLong("message_id"), sender, sent ? o.getString("target_id") : sender,
                sent ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE, content);
    }

    /** POSTs to http://<server_host>:<server_port>/index.php?r=route and returns the envelope's data. */
    private static JSONObject post(String route, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Resources res = sContext.getResources();
        String pkg = sContext.getPackageName();
        String url = "http://" + res.getString(res.getIdentifier("server_host", "string", pkg)) + ":"
                + res.getInteger(res.getIdentifier("server_port", "integer", pkg)) + "/index.php?r=" + route;
        try (Response response = HTTP.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            if (json.getInt("iRet") != 0) throw new Refused();
            JSONObject data = json.optJSONObject("data");
            return data != null ? data : new JSONObject();
        }
    }

    private interface Job<T> {
        T run(RongIMClient client) throws Exception;
    }

    private static class Refused extends Exception {
    }

    public enum ErrorCode {
        NOT_CONNECTED, NETWORK_ERROR, REFUSED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
