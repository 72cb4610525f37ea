/*
 * Requests the system tags with tagnumber 1 and expects the response to be a top-level JSON array
 * of tag objects.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonElement;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.SystemTagInfo;

import java.util.Iterator;

public class GetSysTagsTask extends OkHttpTask<SystemTagInfo>{
	
    public GetSysTagsTask() {
        super(ServerInfo.buildReqUrl("?r=sys/gettags"));
        addArgument("tagnumber",1);
    }
    @Override
    protected  SystemTagInfo generateResult()  {

        // Stays null when the array is empty.
        SystemTagInfo respone = null;

        // 取数组中的最后一项
        Iterator<JsonElement> it = resultJson.getAsJsonArray().iterator();
        // Every element is parsed, but each one overwrites the last, so with three elements only
        // the third is returned.
        while (it.hasNext()) {
            JsonElement jsonElement = it.next();
            String json = jsonElement.toString();
            respone = GsonUtil.fromJson(json, SystemTagInfo.class);
        }
        return respone;
    }
}
