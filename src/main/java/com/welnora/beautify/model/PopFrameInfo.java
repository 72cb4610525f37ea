package com.welnora.beautify.model;

/**
 * @Description: 弹框模型
 * @param: int code 提示码 见errcode.h文档
 * @param: string title 提示标题
 * @param: string body 弹框内容
 * @param: string button1 确认按钮
 * @param: string button2 取消按钮
 */
public class PopFrameInfo {

    /**
     * Static, so one value is shared by every instance and is not part of any single frame.
     */
    public static String userId;

    public int code;
    public String title;
    public String body;
    public String button1;
    public String button2;
}
