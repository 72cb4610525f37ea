/*
 * Fetches the profile from user/info_v2 with no arguments and copies it into the shared UserInfo
 * object from getMyUserInfo.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.UserInfo;

/**
 * 用来获取用户详细信息
 *
 */
public class UserInfoTask extends OkHttpTask<UserInfo> {
    public UserInfoTask() {
        super(ServerInfo.buildReqUrl("?r=user/info_v2"));
    }

    @Override
    protected UserInfo generateResult() {
        UserInfo respone = GsonUtil.fromJson(getResultJson(), UserInfo.class);
        UserInfo mUserInfo = UserInfo.getMyUserInfo();
        // When parsing yields null, the stored object is returned unchanged, so callers never get
        // null here.
        if (respone != null) {
            mUserInfo.setData(respone);
        }
        return mUserInfo;
    }
}
