package com.welnora.beautify.model;

public class HuntingsendInfo {
//    {
//        "cmd": "send_hunting",
//            "uid": "23232", //接收推送用户ID
//            "from_uid": "122245", //邀请用户ID
//            "room_id": "5454545",
//            "room_domain": "454545445" //邀请人推流房间号
//    }

    //接收用户
    public int uid;
    //发起用户
    public int from_uid;
    /**
     * room_id and room_domain stay strings although the sample values are digits.
     */
    public String room_id;
    public String room_domain;
    public int type; // 1 随机匹配 2 指定用户
}
