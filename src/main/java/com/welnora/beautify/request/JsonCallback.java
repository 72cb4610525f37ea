/*
 * OkGo callback that picks how to parse the HTTP body from the generic type argument of its
 * concrete subclass. A Void argument is read as a SimpleResponse and converted; an LzyResponse
 * argument is read in full and its iRet checked. Non-zero codes raise TaskException, and codes
 * -105 and -124 broadcast an intent first. -99999 yields a null result, and any other type is
 * treated as a connection error.
 */
package com.welnora.beautify.request;

import android.content.Intent;

import com.google.gson.stream.JsonReader;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.welnora.beautify.R;
import com.welnora.beautify.model.LzyResponse;
import com.welnora.beautify.model.SimpleResponse;
import com.welnora.beautify.utils.Convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
    }

    /**
     * 解析网络返回的 response 对象,生成onSuccess回调中需要的数据对象
     */
    @SuppressWarnings("unchecked")
    @Override
    public T convertSuccess(Response response) throws Exception {

        // This works only when the subclass itself declares the type argument, as in an anonymous
        // new JsonCallback<LzyResponse<Foo>>(){}.
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        // The argument must itself be parameterized, for example LzyResponse<Foo>; a plain class
        // argument such as String stops here.
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        // The body is read as a stream, and each branch closes the response once parsing is done.
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        LzyResponse lzyResponse;
        if (rawType == Void.class) {
            SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
            response.close();
            lzyResponse =  simpleResponse.toLzyResponse();
        } else if (rawType == LzyResponse.class) {
            lzyResponse = Convert.fromJson(jsonReader, type);
            response.close();
            int code = lzyResponse.iRet;
            // iRet 0 is success and returns the parsed response unchanged.
            if (code != 0) {
                if (code != -99999) {
                    if (code == -105) {
                        // 下线通知
                        Intent msgIntent = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                        RuntimeContext.getApplication().sendBroadcast(msgIntent);
                    } else if (code == -124) {
                        // 更新通知
                        Intent msgIntent_update = new Intent("com.welnora.beautify.MESSAGE_RECEIVED_UPDATE_LINE_ACTION");
                        msgIntent_update.putExtra("smsg", lzyResponse.sMsg);
                        RuntimeContext.getApplication().sendBroadcast(msgIntent_update);
                    }
                    // Both broadcast cases still end here, as does any other non-zero code except
                    // -99999, so the caller's error path runs after the broadcast.
                    throw new TaskException(code, lzyResponse.sMsg);
                }
                // -99999 不抛异常，返回空结果
                lzyResponse = null;
            }
        } else {
            // For any raw type other than Void or LzyResponse, the response is closed and error
            // code -1 is raised with the connection error text.
            response.close();
            throw new TaskException(-1, RuntimeContext.getString(R.string.msg_http_err_connection_error));
        }

        return (T) lzyResponse;
    }
}
