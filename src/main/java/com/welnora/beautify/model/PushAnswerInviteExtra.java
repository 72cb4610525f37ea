/*
 * Carries a user's profile, stream URLs, meeting key, room domain, meeting fields and three sign
 * strings, and passes them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle all twenty-one fields in one fixed order. CREATOR rebuilds each
 * instance through that constructor.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PushAnswerInviteExtra implements Parcelable {

    /**
     * Sets only uid, meeting_key and room_domain; every other field keeps its Java default of null
     * or 0 until it is assigned.
     */
    public PushAnswerInviteExtra(int uid,String meeting_key,String room_domain) {
        this.uid = uid;
        this.meeting_key = meeting_key;
        this.room_domain = room_domain;
    }

    public String cmd;
    public int uid;
    public int invited;
    public int view_id;
    public int answer;
    public String push_url;
    public String u_live_url;

    public String u_img; // 图片
    public int u_sex;  // 性别
    public List<String> u_tags; // 标签
    public String u_constellation;  // 星座
    public String u_nick; // 名字
    public int u_age; // 年龄
    public String u_distance; // 距离
    public String meeting_key; // 房间参数 如果是单聊，由A端传递参数 房间号和人，文本消息，房间成员变更消息，离开房间消息
    public String room_domain; // 房间号，单聊的时候要保证用

    public String meeting_id;
    public int meeting_type; // 呼上和呼下类型  1 呼上，2 呼下
    public String join_sign;// 特征码
    public String leave_sign;// 特征码
    public String message_sign;// 特征码



    /**
     * The text omits meeting_id, meeting_type and the three sign strings.
     */
    @Override
    public String toString() {
        return "PushAnswerInviteExtra{" +
                "cmd='" + cmd + '\'' +
                ", uid=" + uid +
                ", invited=" + invited +
                ", view_id=" + view_id +
                ", answer=" + answer +
                ", push_url='" + push_url + '\'' +
                ", u_live_url='" + u_live_url + '\'' +
                ", u_img='" + u_img + '\'' +
                ", u_tags=" + u_tags +
                ", u_nick='" + u_nick + '\'' +
                ", u_sex=" + u_sex +
                ", u_age=" + u_age +
                ", u_constellation='" + u_constellation + '\'' +
                ", u_distance='" + u_distance + '\'' +
                ", meeting_key='" + meeting_key + '\'' +
                ", room_domain='" + room_domain + '\'' +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so any mismatch would shift every later value into the wrong field.
     */
    protected PushAnswerInviteExtra(Parcel in) {
        cmd = in.readString();
        uid = in.readInt();
        invited = in.readInt();
        view_id = in.readInt();
        answer = in.readInt();
        push_url = in.readString();
        u_live_url = in.readString();
        u_img = in.readString();
        // createStringArrayList pairs with writeStringList and returns null when a null list was
        // written.
        u_tags = in.createStringArrayList();
        u_nick = in.readString();
        u_sex = in.readInt();
        u_age = in.readInt();
        u_constellation = in.readString();
        u_distance = in.readString();
        meeting_key = in.readString();
        room_domain = in.readString();
        meeting_id = in.readString();
        meeting_type = in.readInt();
        join_sign = in.readString();
        leave_sign = in.readString();
        message_sign = in.readString();
    }

    /**
     * Used by the Android framework to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<PushAnswerInviteExtra> CREATOR = new Creator<PushAnswerInviteExtra>() {
        @Override
        public PushAnswerInviteExtra createFromParcel(Parcel in) {
            return new PushAnswerInviteExtra(in);
        }

        @Override
        public PushAnswerInviteExtra[] newArray(int size) {
            return new PushAnswerInviteExtra[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor; a new field has to go in at
        // the same position in both.
        dest.writeString(cmd);
        dest.writeInt(uid);
        dest.writeInt(invited);
        dest.writeInt(view_id);
        dest.writeInt(answer);
        dest.writeString(push_url);
        dest.writeString(u_live_url);
        dest.writeString(u_img);
        dest.writeStringList(u_tags);
        dest.writeString(u_nick);
        dest.writeInt(u_sex);
        dest.writeInt(u_age);
        dest.writeString(u_constellation);
        dest.writeString(u_distance);
        dest.writeString(meeting_key);
        dest.writeString(room_domain);
        dest.writeString(meeting_id);
        dest.writeInt(meeting_type);
        dest.writeString(join_sign);
        dest.writeString(leave_sign);
        dest.writeString(message_sign);
    }
}
