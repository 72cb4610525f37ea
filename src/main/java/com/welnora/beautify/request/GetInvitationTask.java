/*
 * Requests invitecode/geturl and returns the img_share_url string; a reply without that key throws
 * NullPointerException.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

public class GetInvitationTask extends OkHttpTask<String> {

    /**
     * 获取我的邀请码
     */
    public GetInvitationTask() {
        super(ServerInfo.buildReqUrl("?r=invitecode/geturl"));
    }

    @Override
    protected String generateResult() {
        return resultJson.getAsJsonObject().get("img_share_url").getAsString();
    }
}
