package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 对方邀请你视频时，拒绝聊天
 */
public class AnsweInviterNoTask extends OkHttpTask<Void> {

    /**
     * 对方邀请你视频时，拒绝聊天
     */
    public AnsweInviterNoTask(int  viewId) {
        super(ServerInfo.buildReqUrl("?r=invite/answerinviteno_v2"));
        // Declining sends the same view_id key as the accept task.
        addArgument("view_id",viewId);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
