/*
 * Builds a request to the adventure/getquestion route that carries the uid, peer uid, round id and
 * number id.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.TacitQuestionInfo;

public class TacitGetQuestionTask extends OkHttpTask<TacitQuestionInfo> {

    public TacitGetQuestionTask(int uid, int peerUid, int roundId, int numId) {
        super(ServerInfo.buildReqUrl("?r=adventure/getquestion"));
        addArgument("uid", uid);
        addArgument("peer_uid", peerUid);
        addArgument("round_id", roundId);
        addArgument("num_id", numId);
    }
    @Override
    protected TacitQuestionInfo generateResult() {
        // Maps the response JSON onto TacitQuestionInfo with Gson, so field names in the reply
        // must match that model for values to be filled.
        return GsonUtil.fromJson(getResultJson(), TacitQuestionInfo.class);
    }
}
