/*
 * Holds app update information and passes it between Android components as a Parcelable.
 */
package com.welnora.beautify.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {
    public int disable;
    public int update_flag;
    public String update_log;
    public String new_version;
    public String download_url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order here must match the read order in the parcel constructor: disable,
        // update_flag, update_log, new_version, download_url. Reordering only one side misreads
        // every later field.
        dest.writeInt(this.disable);
        dest.writeInt(this.update_flag);
        dest.writeString(this.update_log);
        dest.writeString(this.new_version);
        dest.writeString(this.download_url);
    }

    /**
     * Android uses this CREATOR to rebuild instances, which go through the protected parcel
     * constructor below.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    protected VersionInfo(Parcel in) {
        this.disable = in.readInt();
        this.update_flag = in.readInt();
        this.update_log = in.readString();
        this.new_version = in.readString();
        this.download_url = in.readString();
    }
}
