/*
 * Holds the receiver uid, the sender from_uid and an image URL, and toString prints all three.
 */
package com.welnora.beautify.model;

public class SendImageInfo {
//    {
//        "cmd": "send_img",
//            "uid": "23232", //接收推送用户ID
//            "from_uid": "122245", //邀请用户ID
//            "img_url": "图片地址"
//    }

    public int uid;
    public int from_uid;
    public String img_url;


    @Override
    public String toString() {
        // Only img_url is quoted in the output.
        return "SendImageInfo{" +
                "uid=" + uid +
                ", from_uid=" + from_uid +
                ", img_url='" + img_url + '\'' +
                '}';
    }
}
