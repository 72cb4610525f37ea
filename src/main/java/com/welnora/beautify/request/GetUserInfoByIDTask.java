/*
 * Loads one user's profile by master_uid, optionally within a room, and maps the whole response
 * onto SelectPersonInfo.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.SelectPersonInfo;

public class GetUserInfoByIDTask extends OkHttpTask<SelectPersonInfo>{
    public GetUserInfoByIDTask(int master_uid){
        super(ServerInfo.buildReqUrl("?r=user/masterinfo_v2"));
        addArgument("master_uid", master_uid);
    }

    /**
     * Uses the same endpoint as the one-argument constructor; room_id is sent only by this
     * overload.
     */
    public GetUserInfoByIDTask(int master_uid, String room_id){
        super(ServerInfo.buildReqUrl("?r=user/masterinfo_v2"));
        addArgument("master_uid", master_uid);
        addArgument("room_id", room_id);
    }
    @Override
    protected  SelectPersonInfo generateResult()  {
        return GsonUtil.fromJson(getResultJson(), SelectPersonInfo.class);
    }
}
