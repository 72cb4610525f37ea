/*
 * Logs in by phone and SMS code, as a guest, or with a WeChat code, sending device identity with
 * the request. On success it stores the user globally, updates static timing limits, saves the
 * active flag and IM token in shared preferences, and tags crash reports with the user id.
 */
package com.welnora.beautify.request;

import android.os.Build;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.UserInfo;
import com.tencent.bugly.crashreport.CrashReport;

public class LoginTask extends OkHttpTask<UserInfo> {

    /**
     * Static defaults, shared by the whole process, that stay in force until a successful login
     * overwrites them.
     */
    public static int MEETING_LIMIT_SEC = 90;
    public static int LIGHTON_WAIT_SEC = 60;
    public static int INVITE_WAIT_TIME = 60;
    /**
     * Account type codes sent as account_type.
     */
    public static String LOGIN_TASK_DEFAULT = "0";
    public static String LOGIN_TASK_GUEST = "1";
    public static String LOGIN_TASK_PHONE = "2";
    public static String LOGIN_TASK_WEIXIN = "3";

    public LoginTask(String phone, String smscode, String loginType, String weixincode) {
        super(ServerInfo.buildReqUrl("?r=user/login_v2"));
        if (!Checker.isEmpty(phone))
            addArgument("phone", phone);
        if (!Checker.isEmpty(smscode))
            addArgument("smscode", smscode);
        // weixincode is sent only when loginType equals "3"; a code passed with type "2" is
        // dropped.
        if (!Checker.isEmpty(weixincode) && LOGIN_TASK_WEIXIN.equals(loginType)) {
            addArgument("weixincode", weixincode);
        }
        addArgument("imeiid", DeviceUtil.getDeviceId(RuntimeContext.getApplication()));
        addArgument("ph_model", Build.MODEL);
        // Build.VERSION.SDK is the API level as a string.
        addArgument("ph_ver", Build.VERSION.SDK);
        addArgument("account_type", loginType);
    }

    @Override
    protected UserInfo generateResult() {

        // The response is stored and applied only when GsonUtil returns a non-null object.
        UserInfo respone = GsonUtil.fromJson(getResultJson(), UserInfo.class);
        if (null != respone) {
            UserInfo.setMyUserInfo(respone);
            MEETING_LIMIT_SEC = respone.meeting_limit_sec;
            LIGHTON_WAIT_SEC = respone.lighton_wait_sec;
            // invite_wait_time arrives as a string, so "60" becomes 60; text that is not numeric
            // makes parseInt throw NumberFormatException.
            INVITE_WAIT_TIME = Integer.parseInt(respone.invite_wait_time);

            // Each value gets its own edit and a synchronous commit, so both are written before
            // CrashReport is tagged.
            RuntimeContext.getSharedPreferences().edit().putInt("is_active", respone.is_active).commit();
            RuntimeContext.getSharedPreferences().edit().putString("string_rong_token", respone.im_token).commit();
            CrashReport.setUserId(respone.userid);
        }
        return respone;
    }
}
