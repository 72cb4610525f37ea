package com.welnora.beautify.model;

public class StartLiveInfo {

    public String push_url; // rtmp 推流
    public int u_live_sec; // 直播时间
    public int game_on; // 1:启用直播游戏 0:未启用
    public String online_msg; // 多端登录通知
    public int has_played; // 是否已经玩过了直播游戏，玩过的下次进直播间不用在触发 0：未玩 1：已玩
    /**
     * 0 means success, so an instance where this field was never set reads as success.
     */
    public int push_status; // 推流状态 0：推流成功 1：推流失败
}
