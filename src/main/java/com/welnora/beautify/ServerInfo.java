/*
 * Builds server addresses from host and port resources, using the test set whenever the env_test
 * preference is true. The preference is read on every call, so a switch applies to the next URL
 * built. API, image and video URLs are identical, while the push connection uses the same host
 * with its own port resource.
 */
package com.welnora.beautify;

import android.content.res.Resources;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.AppInfoUtil;

/**
 * 服务器地址：host 和端口取自 res/values/settings.xml，偏好 env_test 为 true 时用测试环境的配置
 */
public class ServerInfo {

    /**
     * 登录页是否显示切换环境的按钮（仅调试包）
     */
    public static boolean isTestModel = AppInfoUtil.isApkDebugable(RuntimeContext.getApplication());

    public static boolean isTestEnv() {
        return RuntimeContext.getSharedPreferences().getBoolean("env_test", false);
    }

    /**
     * API 入口，例如 http://127.0.0.1:18080/index.php
     */
    public static String getServerUrl(boolean testEnv) {
        Resources res = RuntimeContext.getResources();
        // Host and port come from matching resource pairs; buildReqUrl appends a path such as
        // "?r=h5/help" directly after "/index.php".
        return "http://" + res.getString(testEnv ? R.string.server_host_test : R.string.server_host) + ":"
                + res.getInteger(testEnv ? R.integer.server_port_test : R.integer.server_port) + "/index.php";
    }

    public static String getServerUrl() {
        return getServerUrl(isTestEnv());
    }

    public static String buildReqUrl(String path) {
        return getServerUrl() + path;
    }

    public static String getImgServerUrl() {
        return getServerUrl();
    }

    public static String getVideoServerUrl() {
        return getServerUrl();
    }

    /**
     * 长连接的主机名（不带协议和端口）
     */
    public static String getWebSocketUrl() {
        // Only the host name is returned; callers pair it with getWebSocketPort, which follows the
        // same test flag.
        return RuntimeContext.getResources().getString(isTestEnv() ? R.string.server_host_test : R.string.server_host);
    }

    public static int getWebSocketPort() {
        return RuntimeContext.getResources().getInteger(isTestEnv() ? R.integer.push_port_test : R.integer.push_port);
    }
}
