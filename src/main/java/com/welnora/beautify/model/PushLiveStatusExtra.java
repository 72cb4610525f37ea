/*
 * Carries a command with a user, a remote user and a status code.
 */
package com.welnora.beautify.model;

public class PushLiveStatusExtra {

    public String cmd;
    public int uid;
    public int remote_uid;
    public int status; // 开播游戏直播状态 4 禁播
}
