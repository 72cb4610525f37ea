/*
 * Runs the WeChat sign-in flow in two calls that must come in order. gotoWXLogin sends the
 * authorization request through the WeChat SDK and stores the calling activity. gotoLoginByWechat
 * takes the returned code, runs LoginTask and decides the next screen. It shows every toast and
 * navigation on the activity stored by gotoWXLogin.
 */
package com.welnora.beautify.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.gridsum.tracker.GridsumWebDissector;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.IntentUtil;
import com.mirovio.lib.util.LLog;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.fragment.LoginFragment;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 登录帮助类，负责第三方登录，持有第三方登录接口，内部判断是否创建角色
 */
public class LoginHelpUtil {
    /**
     * Created on the first getInstance call and then shared. The stored activity and listener live
     * on this instance between the two login calls.
     */
    static LoginHelpUtil mLoginHelpUtil;
    private LoginListener mLoginListener;
    private Activity mActivity;

    public static LoginHelpUtil getInstance() {
        if (mLoginHelpUtil == null) {
            mLoginHelpUtil = new LoginHelpUtil();
        }
        return mLoginHelpUtil;
    }

    /**
     * 微信登录
     */
    public void gotoWXLogin(Activity activity, LoginListener loginListener) {
        // Any open websocket is dropped before sign-in starts. The shown code reconnects it only
        // after a login that reaches MainActivity.
        if (WebsocketHelper.mWebsocketHelper != null) {
            WebsocketHelper.mWebsocketHelper.disconnect();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // If the app is missing, only a toast is shown, and the stored activity and listener keep
        // their earlier values.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信或微信未启动", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "正在登录...", Toast.LENGTH_SHORT).show();
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
            mLoginListener = loginListener;
            mActivity = activity;
        }
    }

    public void gotoLoginByWechat(String code) {
        Toast.makeText(mActivity, "正在登录...", Toast.LENGTH_SHORT).show();
        LLog.d("wx", "LoginHelpUtil gotoLoginByWechat");
        LoginTask loginTask = new LoginTask(null, null, LoginTask.LOGIN_TASK_WEIXIN, code);
        loginTask.addFinishedListener(new TaskListener.TaskFinishedListener<UserInfo>() {
            @Override
            public void onTaskFinished(UserInfo userInfo) {
                RuntimeContext.getSharedPreferences().edit().putInt("login_type", LoginFragment.LOGIN_WECHAT).commit();
                // If FrozenUtil shows a pop dialog, the flow stops here and the user stays on the
                // current screen. A null userInfo skips that check and goes to profile editing.
                if (userInfo == null || !FrozenUtil.isPopDialog(userInfo.pop_frame, mActivity)) {
                    // Only check_update equal to "1" leads on. It reconnects the websocket on a
                    // new thread, tags the analytics session with the user id, opens MainActivity
                    // and finishes the current activity. Any other value takes the else branch,
                    // which casts mActivity to LoginActivity.
                    if (userInfo != null && "1".equals(userInfo.check_update)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (WebsocketHelper.getInstance() != null) {
                                    WebsocketHelper.getInstance().connect();
                                }
                            }
                        }).start();
                        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
                        pairs.add(new Pair("login", "" + userInfo.getUserid()));
                        GridsumWebDissector.getInstance().setCustomProperty(pairs);

                        Intent intent = new Intent(mActivity, MainActivity.class);
                        IntentUtil.startActivityWrapper(mActivity, intent);
                        mActivity.finish();
                    } else {
                        ((LoginActivity) mActivity).mNavigator.navigateTo("profile_edit");
                    }
                }
            }
        }).addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object sender, TaskException error) {
                Toast.makeText(mActivity, "微信登录失败", Toast.LENGTH_SHORT).show();
            }
        });
        loginTask.doRequest(this);
    }

    /**
     * 第三方登录接口
     */
    public abstract class LoginListener {

        public abstract void onUserLogin(int type, String json);

    }

}
