/*
 * Carries the user, randid and invite values of an invite cancellation command.
 */
package com.welnora.beautify.model;

public class CancelInviteExtra {

    public String cmd;          // 固定为：send_cancel_invite
    public int uid;             //用户ID，被邀请者(uid)
    public int randid;
    public int invite_id;	    //邀请id
}
