/*
 * Sends an answer for a round and returns status, round_id and num_id from the response as a
 * three-element array.
 */
package com.welnora.beautify.request;

import android.util.Log;

import com.welnora.beautify.ServerInfo;

public class TacitAnswerTask extends OkHttpTask<int[]> {
    public TacitAnswerTask(int uid, int peerUid, int result, int roundId, int numId) {
        super(ServerInfo.buildReqUrl("?r=adventure/answer"));
        addArgument("uid", uid);
        addArgument("peer_uid", peerUid);
        addArgument("result", result);
        addArgument("round_id", roundId);
        addArgument("num_id", numId);
    }

    @Override
    protected int[] generateResult() {

        Log.d("WBJ_TAG", "tacit answer json-->" + getResultJson());

        // -1 marks a value that could not be read. Reads stop at the first failure, so status 1
        // and round_id 5 with no num_id give {1, 5, -1}, and a missing status leaves all three at
        // -1.
        int[] data = {-1, -1, -1};
        try {
            data[0] = resultJson.getAsJsonObject().get("status").getAsInt();
            data[1] = resultJson.getAsJsonObject().get("round_id").getAsInt();
            data[2] = resultJson.getAsJsonObject().get("num_id").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("WBJ_TAG", "tacit answer data-->" + data[0] + ", " + data[1] + ", " + data[2]);
        return data;
    }

}
