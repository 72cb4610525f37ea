package com.welnora.beautify.model;

public class ActInfo {
    /**
     * Both flags are ints, where 1 means on and 0 means off, not booleans.
     */
    public int show_icon; //=1的时候才显示 //0不显示/1显示
    public String url;
    public int act_1v1_s; //1v1按分钟收费活动 //1开启 /0关闭
}
