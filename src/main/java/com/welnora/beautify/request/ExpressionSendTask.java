/*
 * Gson model for an expression message, not a request task; faceId and fromUid serialise as
 * face_id and from_uid.
 */
package com.welnora.beautify.request;

import com.google.gson.annotations.SerializedName;

/**
 * 接受表情消息的model
 */
public class ExpressionSendTask {

    public String cmd;
    public int uid;
    @SerializedName("face_id")
    public int faceId;
    @SerializedName("from_uid")
    public int fromUid;

    /**
     * The argument order is cmd, uid, fromUid, faceId, which differs from the field order.
     */
    public ExpressionSendTask(String cmd, int uid, int fromUid, int faceId) {
        this.cmd = cmd;
        this.uid = uid;
        this.fromUid = fromUid;
        this.faceId = faceId;
    }

}
