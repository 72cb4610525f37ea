/*
 * Sends statistics to the report server with OkGo POST requests. upFileData posts a log file to
 * the site/report route, and upSingleData posts one event's fields to site/action-report. The base
 * URL is chosen on each call from StatManager.isTestEnvironment, and the overloads without a
 * cookie argument read the cookie from the StatManager singleton. Requests run asynchronously and
 * report to the given callback.
 */
package com.welnora.stat;

import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.welnora.beautify.ServerInfo;

import java.io.File;
import java.util.Map;

public class StatHttpUtil {
    public static final int CODE_SUCCESS = 0;

    /**
     * Both URLs are computed once, when the class is initialized, so later changes to what
     * ServerInfo returns do not reach them.
     */
    private static final String URL_MAIN_TEST = ServerInfo.getServerUrl(true); // 测试环境的统计url
    private static final String URL_MAIN = ServerInfo.getServerUrl(false); // 正式环境的统计url

    private StatHttpUtil() {
    }

    /**
     * For example, with isTestEnvironment true a file upload goes to URL_MAIN_TEST +
     * "?r=site/report".
     */
    private static String getMainUrl() {
        if (StatManager.isTestEnvironment) {
            return URL_MAIN_TEST;
        }

        return URL_MAIN;
    }

    /**
     * 上传“文件”类型数据
     */
    static void upFileData(File file, StringCallback fileCallback) {
        String cookie = StatManager.getInstance().cookie;
        upFileData(file, cookie, fileCallback);
    }

    /**
     * 上传“文件”类型数据
     */
    static void upFileData(File file, String cookie, StringCallback fileCallback) {
        PostRequest request = OkGo.post(getMainUrl() + "?r=site/report");
        // The file is sent as a form part named "_MIUFILE_".
        request.params("_MIUFILE_", file);
        // No Cookie header is sent for a null or empty cookie.
        if (!TextUtils.isEmpty(cookie)) {
            request.headers("Cookie", cookie);
        }

        // execute with a callback returns at once, so the log below is written before the upload
        // finishes.
        request.execute(fileCallback);
        if (StatManager.isShowLog) {
            Log.d(StatManager.TAG, "上报日志文件,URL：" + request.getUrl() + "~文件：" + file.getAbsolutePath());
        }
    }

    /**
     * 上传“单条”类型数据
     */
    static void upSingleData(Map<String, String> dataMap, StringCallback singleCallback) {
        String cookie = StatManager.getInstance().cookie;
        upSingleData(dataMap, cookie, singleCallback);
    }

    /**
     * 上传“单条”类型数据
     */
    static void upSingleData(Map<String, String> dataMap, String cookie, StringCallback singleCallback) {
        PostRequest request = OkGo.post(getMainUrl() + "?r=site/action-report");
        // Each map entry becomes a form parameter; a null map sends the request with no
        // parameters.
        if (dataMap != null) {
            for (String key : dataMap.keySet()) {
                request.params(key, dataMap.get(key));
            }
        }

        if (!TextUtils.isEmpty(cookie)) {
            request.headers("Cookie", cookie);
        }

        request.execute(singleCallback);
        if (StatManager.isShowLog) {
            Log.d(StatManager.TAG, "上报单条日志,URL：" + request.getUrl());
        }
    }
}
