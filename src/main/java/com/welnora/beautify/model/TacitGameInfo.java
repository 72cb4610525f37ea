/*
 * Keeps the current tacit-game round in a static singleton: rounds parsed by Gson are merged into
 * it through setGameInfo, and getInstance exposes it. Alongside the round data it carries local
 * settings (status, hotIconStatus, invitedWaitTime, answerTime). setGameInfo never overwrites
 * these, so they keep their values from round to round.
 */
package com.welnora.beautify.model;

import com.google.gson.annotations.SerializedName;

public class TacitGameInfo {

    /**
     * Static fields initialise in source order, so the singleton on the next line is built before
     * CLOSE is assigned. At that point status reads CLOSE's default 0, which equals CLOSE only
     * because CLOSE is 0.
     */
    public int status = CLOSE;//1开  0关

    private static TacitGameInfo instance = new TacitGameInfo();

    public int hotIconStatus = 1;//热点图标状态 1显示 0关闭
    public int invitedWaitTime = 10;//被邀请等待回复时间 默认10秒
    public int answerTime = 5;//回复时间 默认5秒

    public static int CLOSE = 0; // 关闭
    public static int OPEN = 1;// 打开

    @SerializedName("uid")
    public int uid;

    @SerializedName("peer_uid")
    public int peerUid;

    @SerializedName("round_id")
    public int roundId;

    @SerializedName("name")
    public String name;

    @SerializedName("detail")
    public String detail;

    @SerializedName("type") //活动的类型
    public int type; //1邀请别人做游戏2开始游戏3游戏开始4各自答题5公布答案6结束'

    @SerializedName("num_id")//问题的id
    public int numId;

    @SerializedName("reason")//主动放弃时的reason
    public int reason; // 1挂断2创建房间失败3和别人冲突4被邀请方不同意

    private TacitGameInfo() {
    }

    /**
     * Copies the eight server fields into the singleton, not into this, so any instance can serve
     * as the receiver.
     */
    public void setGameInfo(TacitGameInfo gameInfo) {
        this.instance.uid = gameInfo.uid;
        this.instance.peerUid = gameInfo.peerUid;
        this.instance.roundId = gameInfo.roundId;
        this.instance.name = gameInfo.name;
        this.instance.detail = gameInfo.detail;
        this.instance.type = gameInfo.type;
        this.instance.numId = gameInfo.numId;
        this.instance.reason = gameInfo.reason;
    }

    public static TacitGameInfo getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return "TacitGameInfo{" +
                "uid=" + uid +
                ", peerUid=" + peerUid +
                ", roundId=" + roundId +
                ", name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", type=" + type +
                ", numId=" + numId +
                ", reason='" + reason + '\'' +
                '}';
    }
}
