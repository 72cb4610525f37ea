/*
 * Maps the JSON keys meet_num, friend_num and chat_min onto camelCase fields through Gson's
 * SerializedName.
 */
package com.welnora.beautify.model;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {

    @SerializedName("meet_num")
    public int meetNum;
    @SerializedName("friend_num")
    public int friendNum;
    @SerializedName("chat_min")
    public int chatMin;


    @Override
    public String toString() {
        // Prints the camelCase names, not the JSON keys.
        return "ShareInfo{" +
                "meetNum=" + meetNum +
                ", friendNum=" + friendNum +
                ", chatMin=" + chatMin +
                '}';
    }
}
