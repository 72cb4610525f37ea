/*
 * Models the signed-in user's profile and keeps it in a static singleton. getMyUserInfo creates it
 * lazily, setMyUserInfo swaps in a whole new object, and setData copies a subset of fields into
 * the existing one. updateMyRong then pushes the singleton's id, nickname and avatar into the
 * RongIM user cache.
 */
package com.welnora.beautify.model;

import android.net.Uri;

import io.rong.imkit.RongIM;

import java.util.List;

public class UserInfo {

    public static UserInfo instance;
    public static int FEMALE = 1;
    public static int MALE = 2;
    public String userid;
    public String nickname;
    public String birthday;
    public String age;
    public String constellation;
    public String phone; // user phone number
    public String account_type; // account type
    public String video_url; // user video url
    public String head_url; // user's headurl
    public int video_num; // current video num
    public int max_video_num; // max video num
    public String ad_url; // ad_url
    public int is_active; // active
    public List<String> tags1;
    public String invite_wait_time = "60"; //邀请闭播倒计时
    public String im_token;
    public int meeting_limit_sec;
    public int lighton_wait_sec;
    public String sex;
    public int sexlock;// 0为未锁，1为锁了
    public String check_update;
    public PopFrameInfo pop_frame;

    /**
     * Returns 0 when userid is null; otherwise it uses Integer.parseInt, so an empty or
     * non-numeric string throws NumberFormatException.
     */
    public int getUserid() {
        return userid == null ? 0 : Integer.parseInt(userid);
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {

        // Defaults to FEMALE when sex is null; a stored "2" parses to 2, which is MALE.
        return sex == null ? FEMALE : Integer.parseInt(sex);
    }

    public static int getSex(String sex) {
        // Maps the label "男" to MALE and every other string to FEMALE. A null argument throws
        // NullPointerException.
        return sex.equals("男") ? MALE : FEMALE;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * 更新自己的个人资料
     */
    public void updateMyRong()
    {
        // Reads from the singleton, not from this, and passes a null portrait Uri when head_url is
        // null instead of parsing it.
        io.rong.imlib.model.UserInfo ui = new io.rong.imlib.model.UserInfo(getMyUserInfo().userid,
                getMyUserInfo().nickname, getMyUserInfo().head_url == null ? null : Uri.parse(getMyUserInfo().head_url));

        //刷新自己的融云缓存
        RongIM.getInstance().refreshUserInfoCache(ui);
    }

    /**
     * 设置个人资料
     */
    public void setData(UserInfo data) {
        // The singleton must already exist, through getMyUserInfo or setMyUserInfo, or this first
        // write throws NullPointerException. Fields such as im_token, pop_frame and the wait-time
        // values are not copied and keep their old values.
        this.instance.userid = data.userid;
        this.instance.nickname = data.nickname;
        this.instance.sex = data.sex;
        this.instance.sexlock = data.sexlock;
        this.instance.birthday = data.birthday;
        this.instance.age = data.age;
        this.instance.constellation = data.constellation;
        this.instance.tags1 = data.tags1;
        this.instance.phone = data.phone;
        this.instance.account_type = data.account_type;
        this.instance.constellation = data.constellation;
        this.instance.video_url = data.video_url;
        this.instance.head_url = data.head_url;
        this.instance.video_num = data.video_num;
        this.instance.max_video_num = data.max_video_num;
        this.instance.ad_url = data.ad_url;
    }

    // ------------------------------------------------------
    public static UserInfo getMyUserInfo() {
        if(instance == null){
            instance = new UserInfo(); //实例化我的资料
        }
        return instance;
    }

    public static UserInfo setMyUserInfo(UserInfo u){
        instance = u;
        return instance;
    }


}
