/*
 * Carries the extra fields of a pushed message and moves them between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must stay in lockstep: both handle cmd,
 * uid, msg_id, url, title and text in that order. Adding, removing or reordering a field on only
 * one side shifts every later read.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 接受Umeng推送的Extra
 *<br/><br/>NOTE: 不要在这里使用SerializedName来重定义key，也不要重命名Field变量
 */
public class UmengPushInfo implements Parcelable {
    public String cmd;
    public int uid;
    public int msg_id;
    public String url;
    public String title;
    public String text;

    // ---------------------------------------------------------------------------------------------
    // Parcelable

    protected UmengPushInfo(Parcel in) {
        cmd = in.readString();
        uid = in.readInt();
        msg_id = in.readInt();
        url = in.readString();
        title = in.readString();
        text = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and newArray to size
     * typed arrays for parcelled lists.
     */
    public static final Creator<UmengPushInfo> CREATOR = new Creator<UmengPushInfo>() {
        @Override
        public UmengPushInfo createFromParcel(Parcel in) {
            return new UmengPushInfo(in);
        }

        @Override
        public UmengPushInfo[] newArray(int size) {
            return new UmengPushInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmd);
        dest.writeInt(uid);
        dest.writeInt(msg_id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(text);
    }
}
