package com.welnora.beautify.model;

public class AnswerYesInfo {

//    当前直播流
    public long view_id;
//    当前直播地址
    public String u_live_url;
//    当前推流地址
    public String push_url;

    public String u_img; // 图片
    public int u_sex;  // 性别
    public String[] u_tags; // 标签
    public String u_constellation;  // 星座
    public String company; // 公司
    public String u_nick; // 名字
    public int u_age; // 年龄
    public String u_distance; // 距离
    public int is_auth; // 是否有视频介绍

}
