/*
 * Base for POST requests that attach shared arguments and a default failure listener.
 */
package com.welnora.beautify.request;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.connectivity.http.HttpTaskConfig;
import com.mirovio.lib.util.AppInfoUtil;
import com.mirovio.skeleton.request.AbstractApiTask;

/**
 * 封装基本请求
 * 1. 默认 method 为 POST
 * 2. 全局错误处理
 * 3. 自动传 appversion 和 _csrf
 */
public abstract class ApiTask<Result> extends AbstractApiTask<Result> {

    public ApiTask(String url) {
        super(url);
        // Only this constructor adds appversion and _csrf and sets POST; the config constructor
        // below does neither.
        addPublic();
        method = "POST";
    }

    public ApiTask(String url, HttpTaskConfig config) {
        super(url, config);
    }

    public void addPublic() {
        addArgument("appversion", AppInfoUtil.getVersionName(RuntimeContext.getApplication()));
        // Reads the string_csrf preference written by CookieManager, or sends an empty string if
        // none was saved.
        addArgument("_csrf", RuntimeContext.getSharedPreferences().getString("string_csrf", ""));
    }

    @Override
    public void init() {
        addFailedListener(defaultTaskFailedListener);
    }
}
