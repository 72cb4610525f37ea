/*
 * Carries invite identifiers, a stream URL and a user profile with tags, and parcels them field by
 * field so they can move between Android components.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PushSendInviteInfo implements Parcelable {

    public int uid;
    public int inviter;
    public int invite_id;	    //邀请id
    public String u_live_url; // 直播流
    public String u_img; // 图片
    public List<String> u_tags; // 标签
    public String u_nick; // 名字
    public String u_constellation;  // 星座
    public String u_distance; // 距离
    public int u_sex;  // 性别
    public int u_age; // 年龄


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven values in a fixed order that the Parcel constructor reads back one for
        // one. The order differs from PushSendInviteExtra's, so parcels of the two classes cannot
        // be read as each other.
        dest.writeInt(uid);
        dest.writeInt(inviter);
        dest.writeInt(invite_id);
        dest.writeString(u_live_url);
        dest.writeString(u_img);
        // Pairs with createStringArrayList on the read side, so a null list comes back as null.
        dest.writeStringList(u_tags);
        dest.writeString(u_nick);
        dest.writeString(u_constellation);
        dest.writeString(u_distance);
        dest.writeInt(u_sex);
        dest.writeInt(u_age);
    }

    /**
     * The constructor it calls runs only when the framework unparcels an instance.
     */
    public static final Creator<PushSendInviteInfo> CREATOR = new Creator<PushSendInviteInfo>() {
        @Override
        public PushSendInviteInfo createFromParcel(Parcel in) {
            return new PushSendInviteInfo(in);
        }

        @Override
        public PushSendInviteInfo[] newArray(int size) {
            return new PushSendInviteInfo[size];
        }
    };

    protected PushSendInviteInfo(Parcel in) {
        uid = in.readInt();
        inviter = in.readInt();
        invite_id = in.readInt();
        u_live_url = in.readString();
        u_img = in.readString();
        u_tags = in.createStringArrayList();
        u_nick = in.readString();
        u_constellation = in.readString();
        u_distance = in.readString();
        u_sex = in.readInt();
        u_age = in.readInt();
    }
}
