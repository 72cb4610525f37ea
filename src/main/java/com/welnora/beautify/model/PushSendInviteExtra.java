/*
 * Carries a user's profile together with invite identifiers and passes them between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel cover the same twelve
 * fields in one shared order.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PushSendInviteExtra implements Parcelable {

    /**
     * Reads invite_id before inviter, the reverse of their declaration order, to match
     * writeToParcel; only the stream order has to agree.
     */
    protected PushSendInviteExtra(Parcel in) {
        cmd = in.readString();
        uid = in.readInt();
        invite_id = in.readInt();
        inviter = in.readInt();
        u_live_url = in.readString();
        u_img_small = in.readString();
        u_nick = in.readString();
        u_sex = in.readInt();
        is_auth = in.readInt();
        u_age = in.readInt();
        u_constellation = in.readString();
        u_distance = in.readString();
    }

    public String cmd;          // 固定为：send_invite
    public int uid;             //用户ID，被邀请者(uid)
    public int inviter;         //用户ID，邀请者(token)
    public int invite_id;	    //邀请id
    public String u_live_url; // 直播流
    public String u_img_small; // 图片

    public String u_nick; // 名字
    public int u_sex;  // 性别
    public int is_auth; // 是否有视频介绍
    public int u_age; // 年龄
    public String u_constellation;  // 星座
    public String u_distance; // 距离

    /**
     * Required by Parcelable; every unparcelled instance comes through the protected constructor.
     */
    public static final Creator<PushSendInviteExtra> CREATOR = new Creator<PushSendInviteExtra>() {
        @Override
        public PushSendInviteExtra createFromParcel(Parcel in) {
            return new PushSendInviteExtra(in);
        }

        @Override
        public PushSendInviteExtra[] newArray(int size) {
            return new PushSendInviteExtra[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor, including the
        // invite_id-then-inviter order.
        dest.writeString(cmd);
        dest.writeInt(uid);
        dest.writeInt(invite_id);
        dest.writeInt(inviter);
        dest.writeString(u_live_url);
        dest.writeString(u_img_small);
        dest.writeString(u_nick);
        dest.writeInt(u_sex);
        dest.writeInt(is_auth);
        dest.writeInt(u_age);
        dest.writeString(u_constellation);
        dest.writeString(u_distance);
    }
}
