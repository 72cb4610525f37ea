/*
 * Reports a push token; an empty or null token leaves out deviceid, but the request still carries
 * the public fields when sent.
 */
package com.welnora.beautify.request;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.ServerInfo;

public class ReportPushTokenTask extends OkHttpTask<Void> {
    public ReportPushTokenTask(String token) {
        super(ServerInfo.buildReqUrl("?r=report/deviceid"));
        if (!Checker.isEmpty(token))
            addArgument("deviceid", token);
    }

    @Override
    protected Void generateResult() {
        return null;
    }

}
