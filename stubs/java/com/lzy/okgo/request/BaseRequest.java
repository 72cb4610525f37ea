// Stand-in for OkGo 2.x's request base (com.lzy.okgo.request.BaseRequest): what every request keeps.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequest {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final HttpParams params = new HttpParams();

    BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
