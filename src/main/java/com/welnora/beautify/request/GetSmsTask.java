/*
 * Requests an SMS verification code for a phone number, optionally together with an image code,
 * and reads a pop-up frame description and a user id from the response. The user id goes into a
 * static field on PopFrameInfo rather than onto the returned object, so every reader of
 * PopFrameInfo.userId sees the latest value.
 */
package com.welnora.beautify.request;

import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.PopFrameInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmsTask extends OkHttpTask<PopFrameInfo> {
    public GetSmsTask(String phone, int check){
        super(ServerInfo.buildReqUrl("?r=sys/getsmscode"));
        addArgument("phone",phone);
        addArgument("check",check);
    }

    public GetSmsTask(String phone, String img_code, int check){
        super(ServerInfo.buildReqUrl("?r=sys/getsmscode"));
        addArgument("phone",phone);
        addArgument("img_code",img_code);
        addArgument("check",check);
    }
    @Override
    protected PopFrameInfo generateResult() {
        PopFrameInfo popFrameInfo = null;
        try {
            // The result is turned back into text and parsed with org.json. A missing "pop_frame"
            // makes the method return null. If only "userid" is missing, the frame is still
            // returned but the static userId is left unchanged.
            String info = resultJson.toString();
            JSONObject jsonObject = new JSONObject(info);
            String popFrameStr = jsonObject.getString("pop_frame");
            popFrameInfo = GsonUtil.fromJson(popFrameStr, PopFrameInfo.class);
            String userId = jsonObject.getString("userid");
            PopFrameInfo.userId = userId;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return popFrameInfo;
    }
}
