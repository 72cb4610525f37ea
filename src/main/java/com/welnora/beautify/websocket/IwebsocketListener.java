package com.welnora.beautify.websocket;

/**
 * 长连接推送的监听，按 sub_op 注册，收到的是推送消息中 data 的内容
 */
public interface IwebsocketListener {
    void onReceive(String jsonString);
}
