/*
 * Posts a user id to the conversation blacklist endpoint; success carries no result, so finished
 * listeners get null.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class SetConversationBlackTask extends OkHttpTask<Void> {
    public SetConversationBlackTask(int blackuid) {
        super(ServerInfo.buildReqUrl("?r=message/setblack_v2"));
        addArgument("blackuid", blackuid);
    }

    @Override
    protected Void generateResult() {
        return null;
    }

}
