/*
 * Ends a video chat through invite/endmeeting_v2, always sending a silence flag.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

/**
 * 结束视频聊天
 */
public class EndConversationLiveTask extends OkHttpTask<Void> {

    public static final int END_NORMAL = 0; //正常挂断
    public static final int END_LIGHT = 1; //闪断

    /**
     * 正常的结束视频聊天
     */
    public EndConversationLiveTask() {
        super(ServerInfo.buildReqUrl("?r=invite/endmeeting_v2"));
        addArgument("silence",END_NORMAL);
    }

    /**
     * 加上silence
     * @param type 0正常挂断 1闪断
     */
    public EndConversationLiveTask(int type) {
        super(ServerInfo.buildReqUrl("?r=invite/endmeeting_v2"));
        // Sends type without checking it; the no-argument constructor makes this same request with
        // END_NORMAL.
        addArgument("silence",type);
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
