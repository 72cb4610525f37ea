/*
 * Describes a chosen user, with profile, stream, status codes and three sign strings. It parcels
 * all seventeen fields in declaration order so the object can move between Android components.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SelectPersonInfo implements Parcelable {

    public String cmd;
    public int uid;               //用户ID，被邀请者(uid)
    public int inviter_count;     // 同趣值(关注度)
    public int view_id;           // 流ID
    public String u_live_url;          // rtmp播流地址/m3u8播流地址
    public List<String> u_tags;        // 用户标签
    public String u_nick;          // 主播昵称
    public String u_img;          // 头像地址
    public int u_sex;               // 主播性别:1男2女0未知
    public int u_age;               // 用户年三岁龄
    public String u_constellation;   // 用户星座
    public String u_distance;    // 距离
    public int status;// 指定用户状态(邀请后) 1：空闲 2：被禁播 3：闪聊邀请中 4：直播游戏中
    public int session_status; // 呼上状态 1 呼上普通 2 呼上高级
    public String join_sign;// 特征码
    public String leave_sign;// 特征码
    public String message_sign;// 特征码

    /**
     * This protected Parcel constructor is the only one declared, so Java supplies no no-argument
     * constructor.
     */
    protected SelectPersonInfo(Parcel in) {
        cmd = in.readString();
        uid = in.readInt();
        inviter_count = in.readInt();
        view_id = in.readInt();
        u_live_url = in.readString();
        // Reads the tag list at the sixth position, where writeToParcel writes it; a null list is
        // restored as null.
        u_tags = in.createStringArrayList();
        u_nick = in.readString();
        u_img = in.readString();
        u_sex = in.readInt();
        u_age = in.readInt();
        u_constellation = in.readString();
        u_distance = in.readString();
        status = in.readInt();
        session_status = in.readInt();
        join_sign = in.readString();
        leave_sign = in.readString();
        message_sign = in.readString();
    }

    public static final Creator<SelectPersonInfo> CREATOR = new Creator<SelectPersonInfo>() {
        @Override
        public SelectPersonInfo createFromParcel(Parcel in) {
            return new SelectPersonInfo(in);
        }

        @Override
        public SelectPersonInfo[] newArray(int size) {
            return new SelectPersonInfo[size];
        }
    };

    /**
     * Plain getter for view_id; the field itself is also public.
     */
    public int getView_id() {
        return view_id;
    }

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order; the Parcel constructor must read them in that
        // same order, or later values land in the wrong fields.
        dest.writeString(cmd);
        dest.writeInt(uid);
        dest.writeInt(inviter_count);
        dest.writeInt(view_id);
        dest.writeString(u_live_url);
        dest.writeStringList(u_tags);
        dest.writeString(u_nick);
        dest.writeString(u_img);
        dest.writeInt(u_sex);
        dest.writeInt(u_age);
        dest.writeString(u_constellation);
        dest.writeString(u_distance);
        dest.writeInt(status);
        dest.writeInt(session_status);
        // The three sign strings go last, so any field added after them needs a matching read
        // after message_sign.
        dest.writeString(join_sign);
        dest.writeString(leave_sign);
        dest.writeString(message_sign);
    }
}
