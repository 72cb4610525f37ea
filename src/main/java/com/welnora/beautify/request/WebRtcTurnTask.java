/*
 * Requests the given URL as is and returns the reply's JSON object serialized back to a string.
 */
package com.welnora.beautify.request;

/**
 * 请求TURN服务器信息，返回原始JSON字符串
 *
 */
public class WebRtcTurnTask extends OkHttpTask<String> {
    public WebRtcTurnTask(String url) {
        super(url);
    }

    @Override
    protected String generateResult() {
        return getResultJson().getAsJsonObject().toString();
    }
}
