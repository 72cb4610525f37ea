package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 对方邀请你视频时，拒绝聊天
 */
public class AnsweInviterNoTask extends OkHttpTask<Void> {

    /**
     * 对方邀请你视频时，拒绝聊天
     */
    public AnsweInviterNoTask(int  room_id) {
        super(ServerInfo.buildReqUrl("?r=invite/answerinviteno_v2"));
        // The room id goes out under the key view_id.
        addArgument("view_id",room_id);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
