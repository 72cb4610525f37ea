/*
 * Describes one listed user, with profile, stream URL, tags and status, together with
 * selectStatus, and passes it between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel move all fifteen instance fields in the same order, so selectStatus and
 * oneway_flag survive the transfer as well.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RoomItemInfo implements Parcelable {

    /**
     * selectStatus starts at 0, the same value as STATUS_OUT_LINE; STATUS_WAITTING and
     * STATUS_HAD_INVITED are 1 and 2.
     */
    public static int STATUS_OUT_LINE = 0;
    public static int STATUS_WAITTING = 1;
    public static int STATUS_HAD_INVITED  = 2;

    public int selectStatus = 0; // 未邀请，邀请中，已邀请

    public int uid;
    public int inviter_count;     // 同趣值(关注度)
    public String live_url;          // rtmp播流地址/m3u8播流地址
    public String head_url;          // 头像地址
    public List<String> tags;        // 用户标签
    public String nickname;          // 主播昵称
    public int sex;               // 主播性别:1男2女0未知
    public int is_auth;           // 是否有video 1:有 0:没有
    public int age;               // 用户年三岁龄
    public String constellation;   // 用户星座
    public int status;             // 状态:1空闲中2直播中3PK中
    public String status_desp;     //状态描述
    public String time_desp;       //时间描述 有秒/分钟/小时/天


    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this empty
     * one keeps new RoomItemInfo() available.
     */
    public RoomItemInfo() {
    }

    public int oneway_flag; // 0：没有单向流 否则有


    /**
     * Reads selectStatus and oneway_flag last, matching writeToParcel, even though selectStatus is
     * declared first.
     */
    protected RoomItemInfo(Parcel in) {
        uid = in.readInt();
        inviter_count = in.readInt();
        live_url = in.readString();
        head_url = in.readString();
        tags = in.createStringArrayList();
        nickname = in.readString();
        sex = in.readInt();
        is_auth = in.readInt();
        age = in.readInt();
        constellation = in.readString();
        status = in.readInt();
        status_desp = in.readString();
        time_desp = in.readString();
        selectStatus = in.readInt();
        oneway_flag = in.readInt();
    }

    public static final Creator<RoomItemInfo> CREATOR = new Creator<RoomItemInfo>() {
        @Override
        public RoomItemInfo createFromParcel(Parcel in) {
            return new RoomItemInfo(in);
        }

        @Override
        public RoomItemInfo[] newArray(int size) {
            return new RoomItemInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly; a new field has to be appended in both
        // places.
        dest.writeInt(uid);
        dest.writeInt(inviter_count);
        dest.writeString(live_url);
        dest.writeString(head_url);
        dest.writeStringList(tags);
        dest.writeString(nickname);
        dest.writeInt(sex);
        dest.writeInt(is_auth);
        dest.writeInt(age);
        dest.writeString(constellation);
        dest.writeInt(status);
        dest.writeString(status_desp);
        dest.writeString(time_desp);
        dest.writeInt(selectStatus);
        dest.writeInt(oneway_flag);
    }
}
