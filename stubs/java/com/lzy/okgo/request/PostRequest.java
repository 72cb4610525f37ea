// Stand-in for OkGo 2.x's POST request (com.lzy.okgo.request.PostRequest): a form, or multipart when
// a file is attached, sent by OkHttp through OkGo.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public PostRequest params(HttpParams httpParams) {
        params.urlParams.putAll(httpParams.urlParams);
        params.fileParams.putAll(httpParams.fileParams);
        return this;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest params(String key, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return params(key, file, file.getName(), MediaType.parse(type == null ? "application/octet-stream" : type));
    }

    public PostRequest params(String key, File file, String fileName, MediaType contentType) {
        params.fileParams.put(key, new HttpParams.FileWrapper(file, fileName, contentType));
        return this;
    }

    public <T> void execute(AbsCallback<T> callback) {
        callback.onBefore(this);
        RequestBody body;
        if (params.fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, HttpParams.FileWrapper> e : params.fileParams.entrySet()) {
                HttpParams.FileWrapper f = e.getValue();
                multipart.addFormDataPart(e.getKey(), f.fileName, RequestBody.create(f.contentType, f.file));
            }
            body = multipart.build();
        }
        Request.Builder request = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), e.getValue());
        OkGo.getInstance().enqueue(request, body, callback);
    }
}
