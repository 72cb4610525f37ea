/*
 * Sets up the process at start: RuntimeContext first, then the cookie store, statistics, chat in
 * the main process only, analytics and sounds, and finally two receivers. The offline receiver
 * clears stored session credentials, drops the websocket and, unless splash or login is on top,
 * opens login and finishes the other tracked activities. Static fields and helpers hold app-wide
 * recording and UI state. AppHandler forwards messages to a weakly held callback.
 */
package com.welnora.beautify;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.AppInfoUtil;
import com.pusher.XYPusher;
import com.welnora.beautify.IM.MiuVideoMessageItemProvider;
import com.welnora.beautify.IM.VideoHistoryMessage;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.request.CookieManager;
import com.welnora.beautify.umeng.UmengHelper;
import com.welnora.beautify.utils.SoundPlayUtils;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.welnora.stat.StatManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.rong.imkit.RongIM;

public class App extends Application {

    /**
     * 应用是否在前台（BaseActivity 的 onResume 置 true，onPause 置 false）
     */
    public static boolean IsForword = false;
    /**
     * 1v1 活动标记
     */
    public static int act_s = 0;
    /**
     * 当前选中的贴纸，-1 为未选
     */
    public static int mSticker = -1;
    /**
     * 当前录制的视频文件
     */
    public static String RecordSavePath = "";

    private static boolean mIsRecording = false;

    /**
     * 下线与强制更新的广播（JsonCallback、FrozenUtil 发送）
     */
    private final BroadcastReceiver mOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 用户 id 留给冻结后的申诉（AppealTask）
            RuntimeContext.getSharedPreferences().edit().remove("string_session_id")
                    .remove("string_csrf").remove("string_rong_token").commit();
            // The static helper may not exist yet, so disconnect only when it does.
            if (WebsocketHelper.mWebsocketHelper != null) {
                WebsocketHelper.mWebsocketHelper.disconnect();
            }
            // 闪屏和登录页自行处理，不再重复打开登录页
            Activity activity = getCurActivity();
            if (!(activity instanceof SplashActivity || activity instanceof LoginActivity)) {
                Intent login = new Intent(context, LoginActivity.class);
                // NEW_TASK is needed because the start comes from the Application, not from an
                // activity.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login);
                // Called right after startActivity, so it finishes every tracked activity except
                // instances of LoginActivity, including the one that was on top.
                getActivityManager().popAllActivityExceptOne(LoginActivity.class);
            }
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text comes in the smsg extra. It shows on the main thread because receivers
            // registered without a Handler run there.
            Toast.makeText(context, intent.getStringExtra("smsg"), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // First, so every later step and the offline receiver's preference edits find the
        // Application already set.
        RuntimeContext.init(this);

        OkGo.getInstance().setCookieStore(new CookieManager());

        // Both the test flag and the version are set before StatManager's init runs.
        StatManager.setIsTestEnvironment(ServerInfo.isTestEnv());
        StatManager.getInstance().setAppversion(AppInfoUtil.getVersionName(this));
        StatManager.getInstance().init(this);

        // 融云只在主进程初始化
        if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            RongIM.init(this);
            RongIM.registerMessageType(VideoHistoryMessage.class);
            RongIM.registerMessageTemplate(new MiuVideoMessageItemProvider());
        }

        UmengHelper.getInstance().init();
        SoundPlayUtils.init(this);

        // Actions are matched exactly, so senders must use these same strings.
        registerLocalReceiver(mOfflineReceiver, "com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
        registerLocalReceiver(mUpdateReceiver, "com.welnora.beautify.MESSAGE_RECEIVED_UPDATE_LINE_ACTION");
    }

    /**
     * 只接收本应用发出的广播（Android 13 起须声明）
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, String action) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; below level 33 the
        // overload without flags is used.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public ActivityManager getActivityManager() {
        return ActivityManager.getScreenManager();
    }

    public Activity getCurActivity() {
        return getActivityManager().currentActivity();
    }

    /**
     * 统计事件，params 可为 null
     */
    public static void report(String event, Map<String, String> params) {
        StatManager.getInstance().statEvent(event, params);
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Matches on this process's pid and returns null when no running entry has it.
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static boolean isRecording() {
        return mIsRecording;
    }

    public static void startRecord() {
        mIsRecording = true;
    }

    /**
     * 结束录制并停止推流器
     */
    public static void endRecord() {
        mIsRecording = false;
        // The flag is cleared first, then the shared streamer is stopped whether or not recording
        // was on.
        XYPusher.getXYStreamer().stop();
    }

    public interface HandlerCallback {
        void dispatchMessage(Message msg);
    }

    /**
     * 只弱引用回调，避免 Handler 拖住持有它的界面
     */
    public static class AppHandler extends Handler {

        /**
         * The weak reference lets the callback be collected while messages are still queued;
         * messages that arrive afterwards are dropped.
         */
        private final WeakReference<HandlerCallback> mCallback;

        public AppHandler(HandlerCallback callback) {
            // Handler() binds to the creating thread's looper, so this must be built on a thread
            // that has one.
            mCallback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            // Read once into a local so the referent cannot vanish between the check and the call.
            HandlerCallback callback = mCallback.get();
            if (callback != null) {
                callback.dispatchMessage(msg);
            }
        }
    }
}
