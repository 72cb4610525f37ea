/*
 * Keeps one process-wide push connection, built on AbstractBlockingClient, and routes the JSON
 * text messages it receives. getInstance lazily builds the helper from the stored user id and the
 * server address. It also registers an inner Listener, which starts a new connection thread each
 * time the helper notifies its observers. messageReceived splits each text message into a sub_op
 * code and a data string: 5003 opens the invite screen, 5020 may show a full-screen web dialog,
 * and any other code goes to the listener registered for it in mWebsocketListenerMap. disconnect
 * clears the shared instance, so the next getInstance call builds a new one.
 */
package com.welnora.beautify.websocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.LLog;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ActivityManager;
import com.welnora.beautify.App;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.activity.InviteActivity;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.model.ActDataInfo;
import com.welnora.beautify.model.PushSendInviteInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.view.FullScreenWebViewDialog;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class WebsocketHelper extends AbstractBlockingClient {
    public static final String TAG = "ws";

    /**
     * Shared instance read and written by getInstance and disconnect; null means the next
     * getInstance call creates a new helper.
     */
    public static WebsocketHelper mWebsocketHelper;
    /**
     * Assigned on the UI thread each time onReceiveAct shows a dialog, so it holds only the latest
     * one.
     */
    public static Dialog actDialog;
    /**
     * Wrapped with Collections.synchronizedMap so that single put, get and remove calls are atomic
     * across threads; it maps each sub_op code to one listener.
     */
    public Map<Integer, IwebsocketListener> mWebsocketListenerMap = Collections.synchronizedMap(new HashMap<Integer, IwebsocketListener>(10));
    private Thread mWebsocketThread;
    private static Listener mReconnectListen;

    public WebsocketHelper(InetAddress server, int port, Integer uid, String game) {
        super(server, port, uid, game);
    }

    /**
     * Registered by getInstance; on each notification it starts a new thread running whatever
     * getInstance returns at that moment, which is a newly built helper if disconnect has cleared
     * the shared instance.
     */
    class Listener implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            LLog.d(TAG, "PushClient dead");
            Thread thread = new Thread(getInstance());
            thread.start();
            LLog.d(TAG, "PushClient restart");
        }
    }

    public static WebsocketHelper getInstance() {
        try {
            if (mWebsocketHelper == null) {
                // Falls back to "100" when no user id is stored; a stored value that is not a
                // decimal integer makes Integer.valueOf throw, which lands in the catch below.
                String userId = RuntimeContext.getSharedPreferences().getString("string_user_id", "100");
                int uid = Integer.valueOf(userId).intValue();
                LLog.d(TAG, "uid = " + uid);
                // The host name is resolved here, so a failed lookup also ends in the catch and
                // leaves the shared instance null.
                mWebsocketHelper = new WebsocketHelper(InetAddress.getByName(ServerInfo.getWebSocketUrl()), ServerInfo.getWebSocketPort(), uid, "game");
                // Listener is an inner class, so it is created through the new instance and stays
                // bound to it.
                mReconnectListen = mWebsocketHelper.new Listener();
                mWebsocketHelper.addObserver(mReconnectListen);
                LLog.d(TAG, "getInstance() new ... mWebsocketHelper=" + mWebsocketHelper);
            }
        } catch (Exception e) {
            // Errors are only logged; the caller then gets whatever mWebsocketHelper holds, which
            // is still null if the exception came before the assignment.
            LLog.d(TAG, "getInstance Exception e : " + e.getMessage());
        }

        return mWebsocketHelper;
    }

    public void connect() {
        // Runs whichever helper getInstance returns, not necessarily this object, on a new thread,
        // then clears both inherited stop flags.
        new Thread(getInstance()).start();
        stop_reconnectTask = false;
        stop_heartbeatTask = false;
    }

    public void disconnect() {
        LLog.d(TAG, "true disconnect 111= socket=" + socket + ", hbThread=" + hbThread + ",reconnectThread=" + reconnectThread);
        // Cleared first, so a later getInstance call, including the one made by Listener, builds a
        // new helper with its own socket.
        mWebsocketHelper = null;
        if (socket != null) {
            // The socket is closed before the output and input streams; an exception from any
            // close skips the rest of this block and is only logged.
            try {
                LLog.d(TAG, "true disconnect 222= ");
                if (!socket.isClosed()) {
                    socket.close();
                }
                socket = null;
                LLog.d(TAG, "true disconnect 3333= ");

                if (out != null && out.get() != null) {
                    out.get().close();
                }
                if (in != null && in.get() != null) {
                    in.get().close();
                }
                LLog.d(TAG, "true disconnect 4444= ");
            } catch (Exception e) {
                LLog.d(TAG, "true disconnect Exception = " + e.getMessage());
            }
        }

        // The heartbeat and reconnect threads are only signalled through their stop flags; they
        // are not interrupted or joined here, and their references are dropped.
        if (hbThread != null) {
            stop_heartbeatTask = true;
            hbThread = null;
        }

        if (reconnectThread != null) {
            stop_reconnectTask = true;
            reconnectThread = null;
        }
    }


    /**
     * Removes any earlier listener for the same code first, so each sub_op keeps only the most
     * recently set listener.
     */
    public void setListener(int sub_op, IwebsocketListener listener) {
        removeListener(sub_op);
        mWebsocketListenerMap.put(sub_op, listener);
        LLog.d(TAG, "setListener sub_op =" + sub_op);
    }

    public void removeListener(int sub_op) {
        if (mWebsocketListenerMap.containsKey(sub_op)) {
            mWebsocketListenerMap.remove(sub_op);
        }
        LLog.d(TAG, "removeListener sub_op =" + sub_op);
    }

    /**
     * 告诉服务器当前是否在视频（通过立即发送一次心跳）
     */
    public void setmLiveStatus(int mLiveStatus) {
        // The new status is kept even if the heartbeat write below throws; that exception is only
        // logged.
        this.mLiveStatus = mLiveStatus;
        try {
            heartBeatWrite();
        } catch (Exception e) {
            LLog.d(TAG, "setmLiveStatus mLiveStatus=" + mLiveStatus + ", e=" + e.getMessage());
        }

        LLog.d(TAG, "setmLiveStatus mLiveStatus=" + mLiveStatus + ", heartBeatWrite");
    }

    /**
     * 接收到心跳成功
     */
    @Override
    protected void heartBeatReceived() {
        // Records the arrival time, in milliseconds since the epoch, in the inherited
        // heartbeatTime field.
        heartbeatTime = System.currentTimeMillis();
        LLog.d(TAG, "heartBeatReceived ...heartbeatTime=" + heartbeatTime);
    }

    /**
     * auth成功
     */
    @Override
    protected void authSuccess() {
        LLog.d(TAG, "authSuccess ... mWebsocketHelper=" + mWebsocketHelper);
    }


    @Override
    protected void messageReceived(Long packageLength, Long headLength, Long version, Long operation, Long sequenceId, String message) {
        Date d = new Date();
        StringBuffer sb = new StringBuffer();
        sb.append("-----------------------------").append(d.getTime()).append("\n");
        sb.append("headLength:").append(headLength).append("\n");
        sb.append("version:").append(version).append("\n");
        sb.append("operation:").append(operation).append("\n");
        sb.append("sequenceId:").append(sequenceId).append("\n");
        sb.append("message:").append(message).append("\n");
        sb.append("-----------------------------");

        LLog.d(TAG, sb.toString());
    }

    @Override
    protected void messageReceived(String message) {
        Date d = new Date();
        StringBuffer sb = new StringBuffer();
        sb.append(d.getTime()).append(",").append(uid).append(",message:").append(message);
        LLog.d(TAG, sb.toString());
        // Empty messages are dropped before any parsing.
        if (Checker.isEmpty(message)) {
            return;
        }
        JSONObject json = null;
        int sub_op = 0;
        String data = "";
        try {
            // A message must be a JSON object with an integer "sub_op" and a "data" member;
            // malformed text or a missing key is logged and the message dropped. Example:
            // {"sub_op":5003,"data":"..."} gives sub_op 5003 and goes to onReceiveInvite.
            json = new JSONObject(message);
            sub_op = json.getInt("sub_op");
            data = json.getString("data");
        } catch (Exception e) {
            LLog.d(TAG, "messageReceived Exception = " + e.getMessage());
            return;
        }

        LLog.d(TAG, "sub_op=" + sub_op + ",data=" + data);
        switch (sub_op) {
            // 5003 邀请消息，5020 活动推送
            case 5003:
                onReceiveInvite(data);
                break;
            case 5020:
                onReceiveAct(data);
                break;
            default:
                // Any other code, for example 7001, goes to the listener registered for it, if
                // there is one.
                onReceiveSubop(sub_op, data);
                break;
        }
    }

    private void onReceiveAct(String message) {
        final ActDataInfo actDataInfo = GsonUtil.fromJson(message, ActDataInfo.class);
        // A null parse result or an empty act_url means nothing is done.
        if (actDataInfo != null) {
            if (!(Checker.isEmpty(actDataInfo.act_url))) {
                // The flag is set for every non-empty act_url, even when no dialog follows because
                // LiveFragment.iceConnected is false.
                App.act_s = 1;
                if (LiveFragment.iceConnected) {
                    // The dialog needs an Activity context, so it is built and shown on the UI
                    // thread of whichever activity is current.
                    final Activity activity = ActivityManager.getScreenManager().currentActivity();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            actDialog = new FullScreenWebViewDialog(activity, actDataInfo.act_url);
                            actDialog.show();
                        }
                    };
                    activity.runOnUiThread(runnable);
                }
            }
        }
    }

    private void onReceiveInvite(String message) {
        PushSendInviteInfo sendExtra = GsonUtil.fromJson(message, PushSendInviteInfo.class);
        // Invites whose uid differs from the signed-in user's id are ignored.
        if (sendExtra.uid == UserInfo.getMyUserInfo().getUserid()) {
            Intent intent = new Intent();
            intent.setClass(RuntimeContext.getApplication(), InviteActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("push_msg", sendExtra);
            RuntimeContext.getApplication().startActivity(intent);
        }
    }

    private void onReceiveSubop(int sub_op, String data) {
        // A sub_op with no registered listener is dropped; a found listener runs on the thread
        // that delivered the message.
        IwebsocketListener listener = mWebsocketListenerMap != null ? mWebsocketListenerMap.get(sub_op) : null;
        if (listener != null) {
            listener.onReceive(data);
        }
    }

    @Override
    protected void connected(boolean alreadyConnected) {
        LLog.d(TAG, "alreadyConnected is " + alreadyConnected);
    }

    @Override
    protected void disconnected() {
        // The base class handles the disconnect first; only then is it logged.
        super.disconnected();
        LLog.d(TAG, "disconnected....... ");
    }
}
