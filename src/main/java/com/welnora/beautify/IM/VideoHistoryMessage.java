/*
 * Chat message carrying a video call record as a raw string: encode returns content unchanged and
 * decode stores the received text, so it round-trips with no wrapping.
 */
package com.welnora.beautify.IM;

import io.rong.imlib.model.MessageContent;

/**
 * 视频通话记录消息，content 为 {"call_time":秒数}、deny（拒绝/未接听）或 cancel（取消）
 */
public class VideoHistoryMessage extends MessageContent {

    private String content;

    public VideoHistoryMessage() {
    }

    public VideoHistoryMessage(String content) {
        this.content = content;
    }

    @Override
    public String encode() {
        return content;
    }

    @Override
    public void decode(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
