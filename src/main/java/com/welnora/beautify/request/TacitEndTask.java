/*
 * Ends a round by sending the ids and a reason, and only logs the response data; finished
 * listeners receive null.
 */
package com.welnora.beautify.request;

import android.util.Log;

import com.welnora.beautify.ServerInfo;

public class TacitEndTask extends OkHttpTask<Void> {
    public TacitEndTask(int uid, int peerUid, int roundId, int numId, int reason) {
        super(ServerInfo.buildReqUrl("?r=adventure/end"));
        addArgument("uid", uid);
        addArgument("peer_uid", peerUid);
        addArgument("round_id", roundId);
        addArgument("reason", reason);
        // The order of these calls does not matter, because the keys are sorted when the signature
        // is built.
        addArgument("num_id", numId);
    }

    @Override
    protected Void generateResult() {

        Log.d("WBJ_TAG", "tacit end json-->" + getResultJson());

        return null;
    }

}
