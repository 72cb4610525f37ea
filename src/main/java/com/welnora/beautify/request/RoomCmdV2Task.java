/*
 * Sends room command parameters and maps the whole response data element into a RoomCmdInfo
 * through GsonUtil, with no manual field reads.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.RoomCmdInfo;

public class RoomCmdV2Task extends OkHttpTask<RoomCmdInfo> {
    public RoomCmdV2Task(String cmd_params) {
        super(ServerInfo.buildReqUrl("?r=sys/roomcmd_v2"));
        addArgument("cmd_params", cmd_params);
    }

    @Override
    protected RoomCmdInfo generateResult() {
        return GsonUtil.fromJson(getResultJson(), RoomCmdInfo.class);
    }

}
