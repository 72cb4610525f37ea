/*
 * Fetches share information from user/getshareinfo, serialises the reply JSON back to text and
 * parses it into a ShareInfo object.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.ShareInfo;

public class GetShareInfoTask extends OkHttpTask<ShareInfo> {
    public GetShareInfoTask() {
        super(ServerInfo.buildReqUrl("?r=user/getshareinfo"));
    }

    @Override
    protected ShareInfo generateResult() {
        return GsonUtil.fromJson(resultJson.toString(), ShareInfo.class);
    }
}
