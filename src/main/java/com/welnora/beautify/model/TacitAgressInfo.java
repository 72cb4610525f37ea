/*
 * Holds one process-wide record of a tacit-game greeting event, read by Gson from keys such as
 * peer_uid and round_id. Objects that Gson parses are separate instances. setGameInfo copies their
 * fields into the static singleton that getInstance returns, so readers must go through
 * getInstance to see the latest event.
 */
package com.welnora.beautify.model;

import com.google.gson.annotations.SerializedName;

public class TacitAgressInfo {

    private static TacitAgressInfo instance = new TacitAgressInfo();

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

    @SerializedName("type")
    public int type; // 1:被要求打招呼2:被同意3:被拒绝

    @SerializedName("num_id")
    public int numId;

    private TacitAgressInfo() {
    }

    /**
     * Writes into the shared singleton rather than into this, so calling it on any instance
     * updates the same object. A null argument throws NullPointerException.
     */
    public void setGameInfo(TacitAgressInfo gameInfo) {
        this.instance.uid = gameInfo.uid;
        this.instance.peerUid = gameInfo.peerUid;
        this.instance.roundId = gameInfo.roundId;
        this.instance.name = gameInfo.name;
        this.instance.detail = gameInfo.detail;
        this.instance.type = gameInfo.type;
        this.instance.numId = gameInfo.numId;
    }

    public static TacitAgressInfo getInstance() {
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
                '}';
    }
}
