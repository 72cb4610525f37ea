/*
 * Sends the uid, peer uid and round id to the adventure/reject route and produces no value.
 */
package com.welnora.beautify.request;

import android.util.Log;

import com.welnora.beautify.ServerInfo;

public class TacitRejectTask extends OkHttpTask<Void> {

    public TacitRejectTask(int uid, int peerUid, int roundId) {
        super(ServerInfo.buildReqUrl("?r=adventure/reject"));
        addArgument("uid", uid);
        addArgument("peer_uid", peerUid);
        addArgument("round_id", roundId);
    }

    @Override
    protected Void generateResult() {
        // The response is only logged under WBJ_TAG; nothing in it is checked or parsed.
        Log.d("WBJ_TAG", "tacit reject json-->" + getResultJson());
        return null;
    }
}
