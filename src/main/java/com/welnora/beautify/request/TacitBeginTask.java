/*
 * Begins a game of the given type between two users and returns round_id and status as a
 * two-element array.
 */
package com.welnora.beautify.request;

import android.util.Log;

import com.welnora.beautify.ServerInfo;

public class TacitBeginTask extends OkHttpTask<int[]> {
    public TacitBeginTask(int uid, int peerUid, int gameType) {
        super(ServerInfo.buildReqUrl("?r=adventure/begin"));
        addArgument("uid", uid);
        addArgument("peer_uid", peerUid);
        addArgument("type", gameType);
    }

    @Override
    protected int[] generateResult() {
        Log.d("WBJ_TAG", "tacit begin json-->" + resultJson);

        // Both entries start at -1. If round_id is missing, reading stops there and status is
        // never read, so the result is {-1, -1}.
        int[] data = {-1, -1};
        try {
            data[0] = resultJson.getAsJsonObject().get("round_id").getAsInt();
            data[1] = resultJson.getAsJsonObject().get("status").getAsInt();
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.d("WBJ_TAG", "tacit begin json-->" + data[0] + ", "+ data[1]);

        return data;
    }

}
