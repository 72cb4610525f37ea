/*
 * Requests the message list from message/list_v2 with a num argument and parses the reply into
 * ConversationListItemInfo objects.
 */
package com.welnora.beautify.request;

import com.google.gson.reflect.TypeToken;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.ConversationListItemInfo;

import java.util.List;

/**
 * 获取消息列表
 */
public class GetConversationListTask extends OkHttpTask<List<ConversationListItemInfo>> {

    /**
     * 获取视频聊天列表
     *
     * @param num 个数
     */
    public GetConversationListTask(int num) {
        super(ServerInfo.buildReqUrl("?r=message/list_v2"));
        addArgument("num", num);
    }

    @Override
    protected List<ConversationListItemInfo> generateResult() {
        List<ConversationListItemInfo> list = GsonUtil.fromJson(resultJson,
                new TypeToken<List<ConversationListItemInfo>>() {
                }.getType());
        // Also stores the list in the ConversationListItemInfo singleton before returning, so code
        // that reads that singleton sees this latest fetch.
        ConversationListItemInfo.getInstance().setData(list);
        return list;
    }
}
