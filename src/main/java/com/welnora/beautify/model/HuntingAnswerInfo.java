package com.welnora.beautify.model;

/**
 * Only uid, from_uid and status are kept. room_id and room_domain in the sample have no field.
 */
public class HuntingAnswerInfo {
//    {
//        "cmd": "hunting",
//            "uid": "23232", //接收推送用户ID
//            "from_uid": "122245", //邀请用户ID
//            "room_id": "5454545",
//            "room_domain": "454545445", //邀请人推流房间号
//            "status": "1"   //1：接收邀请 2：拒绝邀请
//    }

    //接收用户
    public int uid;
    //发起用户
    public int from_uid;
    public int status;

}
