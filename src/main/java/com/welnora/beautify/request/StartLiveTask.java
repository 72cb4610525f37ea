/*
 * Starts a live session for a room and copies the response fields into a new StartLiveInfo.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.StartLiveInfo;

public class StartLiveTask extends OkHttpTask<StartLiveInfo> {
    public StartLiveTask(String room_id, String room_domain) {
        super(ServerInfo.buildReqUrl("?r=invite/beginlive"));
        addArgument("room_id", room_id);
        addArgument("room_domain", room_domain);
    }

    @Override
    protected StartLiveInfo generateResult() {
        StartLiveInfo respone = new StartLiveInfo();
        // push_url, online_msg, has_played and game_on are read without checks, so each must be
        // present in the data object.
        respone.push_url = resultJson.getAsJsonObject().get("push_url").getAsString();
        respone.online_msg = resultJson.getAsJsonObject().get("online_msg").getAsString();
        respone.has_played = resultJson.getAsJsonObject().get("has_played").getAsInt();
        respone.game_on = resultJson.getAsJsonObject().get("game_on").getAsInt();
        // push_status is optional; when it is absent, the field keeps the value StartLiveInfo was
        // built with.
        if (resultJson.getAsJsonObject().has("push_status"))
            respone.push_status = resultJson.getAsJsonObject().get("push_status").getAsInt();
        return respone;
    }

}
