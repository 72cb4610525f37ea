/*
 * Turns an OkGo HTTP response into a WebRtcResponse, choosing how to parse from the subclass's
 * generic type argument. A WebRtcResponse type is parsed directly by Gson through Convert. A Void
 * raw type is parsed as WebRtcSimpleResponse and converted. Any other type closes the response and
 * throws a TaskException with a connection-error message. It only works when subclassed with a
 * concrete parameterized type, as in the class comment.
 */
package com.welnora.beautify.request;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.welnora.beautify.R;
import com.welnora.beautify.model.WebRtcResponse;
import com.welnora.beautify.model.WebRtcSimpleResponse;
import com.welnora.beautify.utils.Convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 同 JsonCallback，解析 {result, params} 形式的返回，如 new WebRtcJsonCallback<WebRtcResponse<Foo>>() {}
 */
public abstract class WebRtcJsonCallback<T> extends AbsCallback<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T convertSuccess(Response response) throws Exception {

        Type genType = getClass().getGenericSuperclass();
        // For new WebRtcJsonCallback<WebRtcResponse<Foo>>() {}, this gives WebRtcResponse<Foo>,
        // whose raw type is WebRtcResponse.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        // A bare type argument such as WebRtcResponse is not a ParameterizedType, so it is
        // rejected here.
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        WebRtcResponse webRtcResponse;
        if (rawType == Void.class) {
            WebRtcSimpleResponse simpleResponse = Convert.fromJson(jsonReader, WebRtcSimpleResponse.class);
            // The reader streams the body, so the response is closed only after parsing.
            response.close();
            webRtcResponse = simpleResponse.toWebRtcResponse();
        } else if (rawType == WebRtcResponse.class) {
            webRtcResponse = Convert.fromJson(jsonReader, type);
            response.close();
        } else {
            response.close();
            throw new TaskException(-1, RuntimeContext.getString(R.string.msg_http_err_connection_error));
        }

        return (T) webRtcResponse;
    }
}
