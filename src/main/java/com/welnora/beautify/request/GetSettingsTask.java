/*
 * Loads the user's settings from setting/mysetting.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.GetSettingInfo;

public class GetSettingsTask extends OkHttpTask<GetSettingInfo> {
    public GetSettingsTask() {
        super(ServerInfo.buildReqUrl("?r=setting/mysetting"));
    }

    @Override
    protected GetSettingInfo generateResult() {
        // The reply is turned back into JSON text and parsed by GsonUtil into GetSettingInfo.
        String result = resultJson.toString();
        return GsonUtil.fromJson(result, GetSettingInfo.class);
    }
}
