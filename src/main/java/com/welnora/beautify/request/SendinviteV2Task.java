/*
 * Sends an invite for a view id and a room, and turns the response data into a
 * PushAnswerInviteExtra.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.PushAnswerInviteExtra;

public class SendinviteV2Task extends OkHttpTask<PushAnswerInviteExtra> {
    public SendinviteV2Task(int view_id, String room_id, String room_domain) {
        super(ServerInfo.buildReqUrl("?r=invite/sendinvite_v2"));
        addArgument("view_id", view_id);
        addArgument("room_id", room_id);
        addArgument("room_domain", room_domain);
    }

    @Override
    protected PushAnswerInviteExtra generateResult() {
        // The data element is written back to a JSON string and handed to GsonUtil.fromJson, which
        // builds the result.
        String json = resultJson.toString();
        return GsonUtil.fromJson(json, PushAnswerInviteExtra.class);
    }

}
