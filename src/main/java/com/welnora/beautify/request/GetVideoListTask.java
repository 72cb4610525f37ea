/*
 * Fetches the current user's videos. Each "list" element becomes a VideoItemInfo, and the optional
 * "np" value is copied into the same VideoListInfo.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.model.VideoItemInfo;
import com.welnora.beautify.model.VideoListInfo;

import java.util.Iterator;

public class GetVideoListTask extends OkHttpTask<VideoListInfo> {

    public GetVideoListTask() {
        super(ServerInfo.buildReqUrl("?r=videomanage/getvideos"),false);
        // The uid is read from UserInfo.getMyUserInfo(), which LoginTask.generateResult fills in,
        // so this task is meant to be built after a login has succeeded.
        addArgument("uid",UserInfo.getMyUserInfo().userid);
        // Both paging values are sent as the string "0".
        addArgument("p","0");
        addArgument("ps","0");
    }

    @Override
    protected VideoListInfo generateResult() {

        VideoListInfo respone = new VideoListInfo();
        // "list" is required; an empty array leaves respone.list empty.
        JsonArray jsonArray = resultJson.getAsJsonObject().get("list").getAsJsonArray();
        Iterator<JsonElement> it = jsonArray.iterator();
        while (it.hasNext()) {
            JsonElement jsonElement = it.next();
            String json = jsonElement.toString();
            VideoItemInfo video = GsonUtil.fromJson(json, VideoItemInfo.class);
            respone.list.add(video);
        }
        // np is overwritten only when the key is present; otherwise it keeps VideoListInfo's own
        // default.
        if (resultJson.getAsJsonObject().has("np")) {
            respone.np = resultJson.getAsJsonObject().get("np").getAsInt();
        }
        return respone;
    }
}
