/*
 * Asks the server for client version update data and maps the entire response onto VersionInfo,
 * passing it to GsonUtil as a string.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.VersionInfo;

public class GetVersionInfoTask extends OkHttpTask<VersionInfo>{
	
    public GetVersionInfoTask() {
        super(ServerInfo.buildReqUrl("?r=client/versionupdate"));
    }
    @Override
    protected  VersionInfo generateResult()  {

            String json = resultJson.toString();
        return GsonUtil.fromJson(json, VersionInfo.class);
    }
}
