/*
 * Carries an invite command with both user IDs and the invite ID, plus a small image URL and a
 * nickname.
 */
package com.welnora.beautify.model;

public class SendInviteOtherInfo {

    public String cmd;          // 固定为：send_other_invite
    public int uid;             //用户ID，被邀请者(uid)
    public int inviter;         //用户ID，邀请者(token)
    public int invite_id;       //邀请id
    public String u_img_small; // 图片
    public String u_nick; // 名字
}
