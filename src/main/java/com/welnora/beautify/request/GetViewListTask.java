/*
 * Loads the view list of people, plus optional activity info and open text. It also sets static
 * flags on VideoSelectFragment from "onoff", so parsing this response changes state that other
 * screens read.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.fragment.VideoSelectFragment;
import com.welnora.beautify.model.ActInfo;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.model.ViewInfo;

import java.util.Iterator;

public class GetViewListTask extends OkHttpTask<ViewInfo> {

    public GetViewListTask() {
        super(ServerInfo.buildReqUrl("?r=invite/view_v2"), false);
        addArgument("miu_ch", "V_2");
    }

    @Override
    protected ViewInfo generateResult() {

        ViewInfo respone = new ViewInfo();
        // "list" is required, while the keys that follow are each optional.
        JsonArray jsonArray = resultJson.getAsJsonObject().get("list").getAsJsonArray();
        Iterator<JsonElement> it = jsonArray.iterator();
        while (it.hasNext()) {
            JsonElement jsonElement = it.next();
            String json = jsonElement.toString();
            SelectPersonInfo person = GsonUtil.fromJson(json, SelectPersonInfo.class);
            respone.getList().add(person);
        }
        if (resultJson.getAsJsonObject().has("act_info")) {
            JsonObject actJson = resultJson.getAsJsonObject().get("act_info").getAsJsonObject();
            // act_info is handed to GsonUtil as a JsonObject, without going through text as the
            // list items do.
            respone.actInfo = GsonUtil.fromJson(actJson, ActInfo.class);
        }
        // open_txt has to be read before onoff, because onoff == 0 copies open_txt into
        // runTimeTip. Reversing the two blocks would store whatever open_txt held before this
        // response.
        if (resultJson.getAsJsonObject().has("open_txt")){
        	respone.open_txt = resultJson.getAsJsonObject().get("open_txt").getAsString();
        }
        if (resultJson.getAsJsonObject().has("onoff")) {
            respone.onoff = resultJson.getAsJsonObject().get("onoff").getAsInt();
            // Only 0 turns the run-time flag off; any other value, such as 2, sets it to true.
            // When "onoff" is absent, both static flags stay as they were.
            if (respone.onoff == 0) {
                VideoSelectFragment.isRunTime = false;
                VideoSelectFragment.runTimeTip = respone.open_txt;
            } else {
                VideoSelectFragment.isRunTime = true;
            }
        }
        return respone;
    }
}
