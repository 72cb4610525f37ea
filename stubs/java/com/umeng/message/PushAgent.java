// Stand-in for Umeng push's PushAgent: register() makes and keeps a device token; from then on a worker
// thread pulls the messages the stub server queued for it (push/pull) and hands them to the message
// handler on the main thread: those with a custom payload and no after-open action as custom messages, the others
// as notifications.
package com.umeng.message;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Messages come from polling the app's own server, named by the server_host and server_port
 * resources, over plain HTTP every 1.5 s rather than through Umeng's push channel, so they arrive
 * only while the process is alive. A failed pull is dropped, tried again next round and logged
 * only in debug mode. The polling thread stops once getInstance has replaced this instance.
 */
public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String EXTRA_MESSAGE = "message";
    private static final long PULL_INTERVAL_MS = 1500;

    private static PushAgent sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private volatile UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    private volatile boolean mDebugMode;
    private Thread mPullThread;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        BroadcastReceiver clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    mClickHandler.handleMessage(ctx, new UMessage(new JSONObject(intent.getStringExtra(EXTRA_MESSAGE))));
                } catch (JSONException e) {
                    Log.e(TAG, "bad click message: " + e);
                }
            }
        };
        IntentFilter filter = new IntentFilter(clickAction(mContext));
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(clickReceiver, filter);
        }
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /** Umeng counts app starts for its statistics; nothing is counted here. */
    public void onAppStart() {
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public String getRegistrationId() {
        return mPrefs.getString(KEY_DEVICE_TOKEN, "");
    }

    public synchronized void register(final IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.length() == 0) {
            // The token is made on the device rather than issued by Umeng, so it is stored to stay
            // the same across launches, and onFailure is never called.
            token = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(KEY_DEVICE_TOKEN, token).commit();
        }
        final String deviceToken = token;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
        if (mPullThread == null) {
            mPullThread = new Thread("UmengPushPull") {
                @Override
                public void run() {
                    while (sInstance == PushAgent.this) {
                        try {
                            pull(deviceToken);
                        } catch (Exception e) {
                            if (mDebugMode) {
                                Log.d(TAG, "pull failed: " + e);
                            }
                        }
                        try {
                            Thread.sleep(PULL_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            mPullThread.setDaemon(true);
            mPullThread.start();
        }
    }

    static PendingIntent clickIntent(Context context, UMessage msg) {
        Intent intent = new Intent(clickAction(context)).setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, msg.toString());
        return PendingIntent.getBroadcast(context, String.valueOf(msg.msg_id).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static String clickAction(Context context) {
        return context.getPackageName() + ".umeng.NOTIFICATION_CLICK";
    }

    private void pull(String deviceToken) throws IOException, JSONException {
        Resources res = mContext.getResources();
        String pkg = mContext.getPackageName();
        String host = res.getString(res.getIdentifier("server_host", "string", pkg));
        int port = res.getInteger(res.getIdentifier("server_port", "integer", pkg));
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port
                + "/index.php?r=push/pull").openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("device_token=" + URLEncoder.encode(deviceToken, "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject data = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
            JSONArray messages = data == null ? null : data.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                deliver(new UMessage(messages.getJSONObject(i)));
            }
        } finally {
            conn.disconnect();
        }
    }

    private void deliver(final UMessage msg) {
        if (mDebugMode) {
            Log.d(TAG, "message " + msg);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(msg.custom) || msg.after_open != null) {
                    mMessageHandler.dealWithNotificationMessage(mContext, msg);
                } else {
                    mMessageHandler.dealWithCustomMessage(mContext, msg);
                }
            }
        });
    }
}
