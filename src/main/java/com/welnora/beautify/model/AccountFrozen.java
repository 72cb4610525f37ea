package com.welnora.beautify.model;

import java.io.Serializable;

/**
 * @Description: 账号被封禁信息
 * @param: string uid 被封禁用户ID
 * @param: string cmd cmd，固定为forbiden
 * @param: int type 封禁平台类型 1是Android 2是IOS 3是web
 * @param: string title 标题
 * @param: string body 提示内容
 * @param: string button1 确定按钮
 * @param: string button2 取消按钮
 */
public class AccountFrozen implements Serializable {

    /**
     * Field names equal the payload keys in the note above, so renaming one breaks the match.
     */
    public String uid;
    public String cmd;
    public int type;
    public String title;
    public String body;
    public String button1;
    public String button2;
}
