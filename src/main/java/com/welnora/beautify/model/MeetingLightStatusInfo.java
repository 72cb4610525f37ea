package com.welnora.beautify.model;

public class MeetingLightStatusInfo {
//    {
//        "u_status": "0", // 用户状态 0：未闪聊 1：闪聊  2:指定用户寻找中（此消息不用管）
//            "uid": "22334" // 用户ID
//    }
    public int uid;
    /**
     * Both fields are ints although the sample sends them as strings.
     */
    public int u_status;

}
