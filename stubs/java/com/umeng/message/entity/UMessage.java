// Stand-in for Umeng push's UMessage: one message pulled from the stub server's push/pull
// ({msg_id, title, text, custom, url, after_open}; the url goes to extra "url").
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String custom;
    public String after_open;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
    private final String mJson;

    public UMessage(JSONObject json) {
        mJson = json.toString();
        msg_id = string(json, "msg_id");
        title = string(json, "title");
        text = string(json, "text");
        custom = string(json, "custom");
        after_open = string(json, "after_open");
        builder_id = json.optInt("builder_id");
        String url = string(json, "url");
        if (url != null && url.length() > 0) {
            extra.put("url", url);
        }
    }

    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String toString() {
        return mJson;
    }
}
