/*
 * Agrees to a round for a pair of users and stores the round and number ids from the response in
 * the shared TacitGameInfo instance instead of returning them.
 */
package com.welnora.beautify.request;

import android.util.Log;

import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.TacitGameInfo;

public class TacitAgreeTask extends OkHttpTask<Void> {
    public TacitAgreeTask(int uid, int peerUid, int roundId) {
        super(ServerInfo.buildReqUrl("?r=adventure/agree"));
        addArgument("uid", uid);
        addArgument("peer_uid", peerUid);
        addArgument("round_id", roundId);
    }

    @Override
    protected Void generateResult() {
        Log.d("WBJ_TAG", "tacit agree json-->" + getResultJson());
        // Failures are caught and printed. Fields are read in order, so if num_id is missing,
        // roundId is already updated while numId keeps its old value.
        try {
            TacitGameInfo.getInstance().roundId = resultJson.getAsJsonObject().get("round_id").getAsInt();
            TacitGameInfo.getInstance().numId = resultJson.getAsJsonObject().get("num_id").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finished listeners get null here and read the ids from TacitGameInfo.
        return null;
    }

}
