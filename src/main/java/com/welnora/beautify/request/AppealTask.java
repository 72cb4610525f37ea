/*
 * Submits appeal text to appeal/submit together with the user id and a sign value.
 */
package com.welnora.beautify.request;

import android.text.TextUtils;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.model.PopFrameInfo;

public class AppealTask extends ApiTask{

    public AppealTask(String content) {
        super(ServerInfo.buildReqUrl("?r=appeal/submit"));
        addArgument("content", content);

        // for sign

        String myuserId = PopFrameInfo.userId;
        // Falls back to the string_user_id preference, which CookieManager saves from the userid
        // cookie, when PopFrameInfo.userId is null or empty. If both are missing, an empty userid
        // is sent.
        if (TextUtils.isEmpty(myuserId)) {
            myuserId = RuntimeContext.getSharedPreferences().getString("string_user_id", "");
        }

        addArgument("userid", myuserId);
        addArgument("sign", getSignValue());
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
