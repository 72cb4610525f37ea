/*
 * Asks sys/getimgcodeurl for an image code URL and returns the imgcode_url string from the reply.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 获得图片验证码url
 */
public class GetImgCodeUrlTask extends OkHttpTask<String> {

    public GetImgCodeUrlTask() {
        super(ServerInfo.buildReqUrl("?r=sys/getimgcodeurl"));
    }

    @Override
    protected String generateResult() {
        return resultJson.getAsJsonObject().get("imgcode_url").getAsString();
    }
}
