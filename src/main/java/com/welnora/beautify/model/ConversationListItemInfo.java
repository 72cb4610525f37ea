/*
 * Keeps one shared instance, reached through getInstance, whose mapBean indexes conversation
 * entries by uid. Each entry carries uid, avatar URL, nickname and tacit_degree, mapped from JSON
 * keys by Gson. Callers refill the map through setData after loading the conversation list.
 */
package com.welnora.beautify.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * detail:
 * 1.tacit_degree 默契度 > 5才能显示
 * 2.每次获取完会话列表后,setData集合
 *
 *  usage:
 *  实例为单例,获取数据方式:
 *  实际业务中只用各类的 mapBean : Map<Integer, ConversationListItemInfo> ：
 *     1.map的key即用户的uid
 *     2.每次获取完会话列表后,setData集合初始化
 *     3.需要更新默契度信息的时候用这个
 */

public class ConversationListItemInfo {

    public static final int DEGREE_MIN_SHOW = 5;

    @SerializedName("uid")
    public int uid;

    @SerializedName("head_url")
    public String head_url;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("tacit_degree")
    public int tacit_degree;

    //--------map bean 实际业务中用这一个----------------

    public Map<Integer, ConversationListItemInfo> mapBean = new HashMap<Integer, ConversationListItemInfo>();
    public void setData(List<ConversationListItemInfo> list){

        // A null or empty list returns early, so the map keeps its previous contents.
        if(list == null || list.size() <= 0) return;

        mapBean.clear();

        for(ConversationListItemInfo info : list){
            // A repeated uid overwrites the earlier entry, so the last one in the list wins.
            mapBean.put(info.uid, info);
        }
    }

    private static ConversationListItemInfo instance = new ConversationListItemInfo();
    private ConversationListItemInfo(){}
    public static ConversationListItemInfo getInstance() {
        return instance;
    }
}
