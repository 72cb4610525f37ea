package com.welnora.beautify.model;

import java.util.List;

//        "view_id" : 23443, //流ID
//        "u_img" : "", //头像
//        "u_tags" : ["qq","18+","体校"], //标签列表
//        "u_nick" : "", //昵称
//        "u_sex" : 0, //性别 0 未确认 1 男 2 女
//        "u_live_status": 1// 直播状态。0：未直播，1：单聊，2：群聊，3：PK，4:禁播中
//        "u_age" : 23, //年龄
//        "u_constellation" : "白羊座", //星座
//        "u_distance" : "100m", //所在地 单位m|km
//        "u_time" : 22, //预约时间 几点几分格式（24小时制）
//        "u_answer" : 0 //是否回答 0 未回答 1 已回答

public class LiveInviteItemInfo {

    public int view_id;
    public String u_img;
    public List<String> u_tags;
    public String u_nick;
    public int u_sex;
    public int u_age;
    public int u_live_status;
    public String u_constellation;
    /**
     * The unit stays inside the string (m or km), so this is not a number.
     */
    public String u_distance;
    /**
     * An int although the note describes a time of day, so any formatting happens where it is
     * read.
     */
    public int u_time;
    public int u_answer;
    public String u_live_url;
}
