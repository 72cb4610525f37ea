/*
 * Holds three integer settings: donotdisturb, match_mode and match_sex.
 */
package com.welnora.beautify.model;

public class GetSettingInfo {
    public int donotdisturb;
    public int match_mode;
    public int match_sex;
}
