/*
 * Connects the app to the Umeng push SDK. init registers the device, keeping the returned token in
 * dToken, and installs a message handler and a click handler on the PushAgent obtained from the
 * application context; debuggable builds also get SDK debug logging. Custom messages whose JSON
 * has cmd "notify" are parsed into UmengPushInfo, reported as "push_get" and shown as a local
 * notification. Notification clicks report "push_clk", then either open the URL in a full-screen
 * web dialog or save it under "argument_key_external_url" and relaunch the splash activity.
 * enableUmengPushAgent separately sends the current registration id to the server.
 */
package com.welnora.beautify.umeng;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.AppInfoUtil;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.LLog;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ActivityManager;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.model.UmengPushInfo;
import com.welnora.beautify.request.ReportPushTokenTask;
import com.welnora.beautify.view.FullScreenWebViewDialog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class UmengHelper {

    public static final String TAG = "UmengHelper";
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    public static UmengHelper mUmengHelper;
    /**
     * Holds the token from the latest successful register callback and stays an empty string until
     * one arrives; a failed registration leaves it unchanged.
     */
    public static String dToken = "" ;

    public static UmengHelper getInstance(){
        if(mUmengHelper == null){
            mUmengHelper = new UmengHelper();
        }
        return mUmengHelper;
    }

    public void init(){
        PushAgent mPushAgent = PushAgent.getInstance(RuntimeContext.getApplication());
        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                dToken = deviceToken ;
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        setMessageHandler();
        setNotificationClickHandler();

        // SDK debug logging is switched on only when the installed APK is marked debuggable.
        if (AppInfoUtil.isApkDebugable(RuntimeContext.getApplication())) {
            //友盟日志debug模式
            PushAgent.getInstance(RuntimeContext.getApplication()).setDebugMode(true);
        }
    }

    /**
     * Reads the registration id the agent already holds; when Checker reports it empty, nothing is
     * sent.
     */
    public void enableUmengPushAgent(Activity activity)
    {
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        String device_token = mPushAgent.getRegistrationId();
        if (!Checker.isEmpty(device_token)) {
            reportDeviceToken(device_token);
        }
    }

    private void reportDeviceToken(String device_token) {
        ReportPushTokenTask reportPushTokenTask = new ReportPushTokenTask(device_token);
        // Passes this helper instance to doRequest along with the token-bearing task.
        reportPushTokenTask.doRequest(this);
    }


    public void setMessageHandler()
    {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {

                //在UI主线程运行相关代码
                Handler handler = new Handler();
                // new Handler() binds to the Looper of the thread calling dealWithCustomMessage,
                // so that thread must have one, and the posted work runs later on that Looper.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        LLog.d(TAG, "dealWithCustomMessage 111 msg=" + msg.toString()
                                + ", msg.custom=" + msg.custom);
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(RuntimeContext.getApplication()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(RuntimeContext.getApplication()).trackMsgDismissed(msg);
                        }
                        // A payload that parses to null skips everything below; title and text are
                        // copied from the message because showNotify reads them from this object,
                        // not from the UMessage.
                        UmengPushInfo umengPushInfo = GsonUtil.fromJson(msg.custom, UmengPushInfo.class);
                        if (umengPushInfo != null) {
                            umengPushInfo.title = msg.title;
                            umengPushInfo.text = msg.text;
                        }
                        // Only cmd "notify" leads to the push_get report and a notification; any
                        // other or missing cmd ends here after click tracking.
                        if (umengPushInfo !=null && umengPushInfo.cmd != null)
                        {
                            //统计数据上报
                            if (umengPushInfo.cmd.equals("notify")) {

                                //统计推送接收
                                Map<String, String> params = new HashMap<>() ;
                                params.put("msg_id", msg.msg_id) ;
                                App.report("push_get", params) ;

                                dealWithOneThingMessage(umengPushInfo);
                            }
                        }
                    }
                }) ;


            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LLog.d(TAG, "getNotification 111 msg=" + msg+ ", msg.builder_id="+msg.builder_id);
                // builder_id 1 returns a notification built straight from a new builder and sends
                // no push_get report; every other id reports first and then falls back to the
                // SDK's default notification.
                switch (msg.builder_id) {

                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        return builder.build();
                    default:
                        //统计push接收
                        Map<String, String> params = new HashMap<>() ;
                        params.put("msg_id", msg.msg_id) ;
                        App.report("push_get", params) ;

                        //默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }

            }

        };
        PushAgent.getInstance(RuntimeContext.getApplication()).setMessageHandler(messageHandler);
    }


    private void dealWithOneThingMessage(UmengPushInfo umengPushInfo) {
        showNotify(umengPushInfo);
    }

    private void showInviteDialog(UmengPushInfo umengPushInfo)
    {
        // The invite activity starts only when a stored user id exists and equals the pushed uid
        // as text, e.g. uid 42 matches "42".
        String user_id = RuntimeContext.getSharedPreferences().getString("string_user_id", "");
        if (umengPushInfo != null && !Checker.isEmpty(user_id) && user_id.equals(String.valueOf(umengPushInfo.uid)))
        {
            Intent intent = new Intent();
            // Starting an activity from the application context rather than an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
            intent.putExtra("push_msg", umengPushInfo) ;
            RuntimeContext.getApplication().startActivity(intent);
        }
    }

    /**
     * umengPushInfo must be non-null, since its fields are read without a check.
     */
    private void showNotify(UmengPushInfo umengPushInfo)
    {
        NotificationManager nm = (NotificationManager) RuntimeContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RuntimeContext.getApplication());
        int smallIconId = R.drawable.ic_launcher;
        // The cast requires ic_launcher to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        Bitmap largeIcon = ((BitmapDrawable)RuntimeContext.getApplication().getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
        String title = umengPushInfo.title;
        String info = umengPushInfo.text;
        Intent intent =  new Intent() ;
        String userid = RuntimeContext.getSharedPreferences().getString("string_user_id", "") ;
        String sessionid = RuntimeContext.getSharedPreferences().getString("string_session_id", "") ;
        // Both a user id and a session id must be stored to open MainActivity with the pushed URL;
        // otherwise LoginActivity opens without the URL extra.
        if (!Checker.isEmpty(userid) && !Checker.isEmpty(sessionid))
        {
            intent.setClass(RuntimeContext.getApplication(), MainActivity.class) ;
            intent.putExtra("argument_key_external_url", umengPushInfo.url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LLog.d(TAG, "showNotify umengPushInfo.url =" + umengPushInfo.url+", MainActivity");
        }else {
            intent.setClass(RuntimeContext.getApplication(), LoginActivity.class) ;
            LLog.d(TAG, "showNotify umengPushInfo.url =" + umengPushInfo.url+",LoginActivity");
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // notification replaces the extras of the previous one.
        builder.setLargeIcon(largeIcon).setSmallIcon(smallIconId).setContentTitle(title).setContentText(info).setTicker(info)
                .setContentIntent(PendingIntent.getActivity(RuntimeContext.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 makes each new notification replace the one already shown instead of
        // adding another.
        nm.notify(0, n);
    }

    public void setNotificationClickHandler(){
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

                //统计推送点击
                Map<String, String> params = new HashMap<>() ;
                params.put("msg_id", msg.msg_id) ;
                // The click is reported before parsing, so it is counted even when msg.custom is
                // not valid JSON.
                App.report("push_clk", params) ;

                LLog.d(TAG, "dealWithCustomAction msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                UmengPushInfo umengPushInfo = GsonUtil.fromJson(msg.custom, UmengPushInfo.class);

                // When App.IsForword is true, the URL opens in a dialog over the current activity,
                // and a message without a URL does nothing further.
                if (App.IsForword)
                {
                    if (umengPushInfo != null && !Checker.isEmpty(umengPushInfo.url))
                    {
                        final FullScreenWebViewDialog fullScreenWebViewDialog
                                = new FullScreenWebViewDialog(
                                ActivityManager.getScreenManager().currentActivity(), umengPushInfo.url);
                        fullScreenWebViewDialog.show();
                    }
                }else
                {

                    // URL priority is the custom JSON url, then the "url" extra, and otherwise an
                    // empty string, so a URL saved by an earlier push is not reused.
                    if (umengPushInfo != null && !Checker.isEmpty(umengPushInfo.url))
                    {
                        // commit writes synchronously, so the value is stored before the splash
                        // activity below starts and reads it.
                        RuntimeContext.getSharedPreferences().edit().putString("argument_key_external_url", umengPushInfo.url).commit();
                    } else if (msg.extra != null &&
                            !Checker.isEmpty(msg.extra.get("url"))) {
                        String url = msg.extra.get("url");
                        RuntimeContext.getSharedPreferences().edit().putString("argument_key_external_url", url).commit();
                    }else {
                        RuntimeContext.getSharedPreferences().edit().putString("argument_key_external_url", "").commit();
                    }

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK with RESET_TASK_IF_NEEDED and the launcher action and category
                    // brings an existing app task forward instead of stacking a new copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    i.setComponent(new ComponentName("com.welnora.beautify",
                            "com.welnora.beautify.activity.SplashActivity"));
                    context.startActivity(i);
                }
            }
            @Override
            public void launchApp(Context context, UMessage msg) {
                LLog.d(TAG, "launchApp msg=" + msg.toString() +", msg.custom=" + msg.custom);
                if (msg.extra != null) {
                    // A message without a "url" key stores null, which SharedPreferences treats as
                    // removing the entry.
                    String url = msg.extra.get("url");
                    RuntimeContext.getSharedPreferences().edit().putString("argument_key_external_url", url).commit();
                }
                // The URL is saved before the default launch so the started app can read it.
                super.launchApp(context, msg);
            }



            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                LLog.d(TAG, "openUrl msg=" + msg.toString() +", msg.custom=" + msg.custom);
            }


            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                LLog.d(TAG, "openActivity msg=" + msg.toString() +", msg.custom=" + msg.custom);
            }

        };
        PushAgent.getInstance(RuntimeContext.getApplication()).setNotificationClickHandler(notificationClickHandler);
    }

}
