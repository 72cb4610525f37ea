/*
 * Sends a peer uid to the message/send_v2 route and returns the session_status field of the JSON
 * reply as an Integer.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonObject;
import com.welnora.beautify.ServerInfo;

public class UpdateConversationStatusTask extends OkHttpTask<Integer> {

    public UpdateConversationStatusTask(int peeruid) {
        super(ServerInfo.buildReqUrl("?r=message/send_v2"));
        addArgument("peeruid", peeruid);
    }

    @Override
    protected Integer generateResult() {
        JsonObject o = resultJson.getAsJsonObject();
        // If session_status is absent, Gson's get returns null and getAsInt throws.
        return o.get("session_status").getAsInt();
    }
}
