/*
 * Accepts an incoming video invitation by posting view_id to invite/answerinviteyes_v2, then turns
 * the reply into a PushAnswerInviteExtra.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.PushAnswerInviteExtra;

public class AnsweInviterYesTask extends OkHttpTask<PushAnswerInviteExtra> {
    @Override
    protected PushAnswerInviteExtra generateResult() {
        // The reply JSON is serialised back to text so that GsonUtil can parse it into the model.
        String userJson = resultJson.toString();
        return GsonUtil.fromJson(userJson, PushAnswerInviteExtra.class);
    }

    public AnsweInviterYesTask(int viewId) {
        super(ServerInfo.buildReqUrl("?r=invite/answerinviteyes_v2"));
        addArgument("view_id",viewId);
    }
}
