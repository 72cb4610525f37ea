/*
 * Posts peeruid to message/delete_v2 to drop that user from the message list, and ignores the
 * response.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 删除消息列表对应的指定用户
 */
public class DeleteMsgListItemTask extends OkHttpTask<Void> {

    public DeleteMsgListItemTask(String peeruid) {
        super(ServerInfo.buildReqUrl("?r=message/delete_v2"));
        addArgument("peeruid", peeruid);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
