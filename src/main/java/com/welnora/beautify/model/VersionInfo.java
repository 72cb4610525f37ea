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
        // Write order is disable, update_flag, then the three strings. Any reader must follow this
        // same order.
        dest.writeInt(this.disable);
        dest.writeInt(this.update_flag);
        dest.writeString(this.update_log);
        dest.writeString(this.new_version);
        dest.writeString(this.download_url);
    }
}
