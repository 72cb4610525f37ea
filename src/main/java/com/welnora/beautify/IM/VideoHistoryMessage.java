package com.welnora.beautify.IM;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 视频通话记录消息，content 为 {"call_time":秒数}、deny（拒绝/未接听）或 cancel（取消）
 */
@MessageTag(value = "MIU:VideoHistory", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VideoHistoryMessage extends MessageContent {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String content;

    public VideoHistoryMessage(String content) {
        this.content = content;
    }

    public VideoHistoryMessage(byte[] data) {
        try {
            content = new JSONObject(new String(data, UTF8)).optString("content");
        } catch (JSONException e) {
            content = "";
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            // content 为字符串，不会失败
        }
        return json.toString().getBytes(UTF8);
    }

    public String getContent() {
        return content;
    }
}
