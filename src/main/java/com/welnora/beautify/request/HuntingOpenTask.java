/*
 * Opens hunting and collects the response's "list" array of head image URLs into a
 * HuntingHeaderInfo.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.HuntingHeaderInfo;

import java.util.Iterator;

public class HuntingOpenTask extends OkHttpTask<HuntingHeaderInfo>{
public HuntingOpenTask(){
	super(ServerInfo.buildReqUrl("?r=hunting/open"), false);
	addArgument("miu_ch", "V_2");
}
@Override
protected  HuntingHeaderInfo generateResult()  {

    HuntingHeaderInfo respone = new HuntingHeaderInfo();

    JsonArray jsonArray = resultJson.getAsJsonObject().get("list").getAsJsonArray();
    Iterator<JsonElement> it = jsonArray.iterator();
    while (it.hasNext()) {
        JsonElement jsonElement = it.next();
        String json = jsonElement.toString();
        // Each element is a JSON string, so toString() yields quoted text. Parsing it back as
        // String.class strips the quotes: "\"a.png\"" becomes "a.png".
        String headUrl = GsonUtil.fromJson(json, String.class);
        respone.getList().add(headUrl);
    }
    return respone;
}
}
