/*
 * Fetches the sticker list and turns each element of the response's "list" array into a
 * StickerItemInfo, keeping the server's order.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.StickerItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetStickerListTask extends OkHttpTask<List<StickerItemInfo>>{
    public GetStickerListTask() {
        super(ServerInfo.buildReqUrl("?r=sys/gettietulist"));
    }
    @Override
    protected  List<StickerItemInfo> generateResult()  {

        List<StickerItemInfo> respone = new ArrayList<StickerItemInfo>();
        // The response must be an object with a "list" array; without it the chained calls throw.
        // An empty array gives an empty list, never null.
        JsonArray jsonArray = resultJson.getAsJsonObject().get("list").getAsJsonArray();
        Iterator<JsonElement> it = jsonArray.iterator();
        while (it.hasNext()) {
            JsonElement jsonElement = it.next();
            // Each element is written back to text so GsonUtil can parse it, which means one
            // fromJson call per item.
            String json = jsonElement.toString();
            StickerItemInfo item = GsonUtil.fromJson(json, StickerItemInfo.class);
            respone.add(item);
        }
        return respone;
    }
}
