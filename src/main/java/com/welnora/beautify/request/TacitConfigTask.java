/*
 * Fetches game settings with no arguments beyond the public ones, and writes the hot icon flag,
 * invite wait time and answer time into the shared TacitGameInfo instance.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonObject;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.TacitGameInfo;

public class TacitConfigTask extends OkHttpTask<Void> {
    public TacitConfigTask() {
        super(ServerInfo.buildReqUrl("?r=adventure/hot"));
    }

    @Override
    protected Void generateResult() {
        // Fields are set in order until one is missing; the rest keep their earlier values, and
        // finished listeners get null either way.
        try {
            JsonObject jsonObject = resultJson.getAsJsonObject();
            TacitGameInfo.getInstance().hotIconStatus = jsonObject.get("show_hot").getAsInt();
            TacitGameInfo.getInstance().invitedWaitTime = jsonObject.get("game_wait_time").getAsInt();
            TacitGameInfo.getInstance().answerTime = jsonObject.get("answer_wait_time").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
