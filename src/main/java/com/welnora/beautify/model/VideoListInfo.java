/*
 * Holds video items in a list that starts empty, plus an integer np.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;

/*
* 获取我的视频或对方的视频's model
* */
public class VideoListInfo {
    public ArrayList<VideoItemInfo> list = new ArrayList<>();
    public int np;
}
