/*
 * Plain holder for one uploaded video: its vid, first_frame and video_url strings.
 */
package com.welnora.beautify.model;

/*
*上传的视频
* */
public class VideoItemInfo {

    public String vid;
    public String first_frame;
    public String video_url;
}
