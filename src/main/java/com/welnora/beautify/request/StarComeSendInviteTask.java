/*
 * Sends an invite for an activity id and yields the integer push_status from the response data.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class StarComeSendInviteTask extends OkHttpTask<Integer> {
    public StarComeSendInviteTask(int actId) {
        super(ServerInfo.buildReqUrl("?r=starcome/sendinvite"));
        addArgument("act_id", actId);

    }

    @Override
    protected Integer generateResult() {
        return resultJson.getAsJsonObject().get("push_status").getAsInt();
    }

}
