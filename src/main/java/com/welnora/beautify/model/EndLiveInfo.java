package com.welnora.beautify.model;

/**
 * onoff is an int flag, 1 to show and 0 not, rather than a boolean.
 */
public class EndLiveInfo {
    public int onoff; // 下播是否展示  0：否，1：是
    public String open_txt; // 文案
}
