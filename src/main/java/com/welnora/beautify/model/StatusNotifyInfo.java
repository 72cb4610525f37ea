package com.welnora.beautify.model;

public class StatusNotifyInfo {

    /**
     * status is compared with these three values. Any other code has no name here.
     */
    public static int STATUS_LEAVE = 0;
    public static int STATUS_ALIVE = 1;
    public static int STATUS_DATING = 2;
    public int uid;
    public int status;
//    {
//        "uid": "23323", //用户ID,可能为A或者B 需要判断跟当前用户是否一致
//            "status": "0"// 用户状态 0：离线 1：在线 2:呼叫中
//    }

}
