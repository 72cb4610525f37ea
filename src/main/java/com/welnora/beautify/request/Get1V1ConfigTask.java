/*
 * Fetches act/get1v1config and returns only the act_url string from the reply object.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class Get1V1ConfigTask extends OkHttpTask<String> {
    public Get1V1ConfigTask() {
        super(ServerInfo.buildReqUrl("?r=act/get1v1config"));
    }

    @Override
    protected String generateResult() {
        return resultJson.getAsJsonObject().get("act_url").getAsString();
    }
}
