/*
 * Requests share data for one video id and maps the whole response onto ShareVideoInfo after
 * serialising it to text.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.ShareVideoInfo;

public class GetVideoShareTask extends OkHttpTask<ShareVideoInfo> {

    public GetVideoShareTask(String vid) {
        super(ServerInfo.buildReqUrl("?r=video/share_v2"));
        addArgument("vid", vid);
    }

    @Override
    protected ShareVideoInfo generateResult() {

        return GsonUtil.fromJson(resultJson.toString(), ShareVideoInfo.class);
    }
}
