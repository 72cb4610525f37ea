/*
 * Carries one tacit-game question as parsed by Gson: the text under content, and two option labels
 * read from tab_a and tab_b into the left and right fields.
 */
package com.welnora.beautify.model;

import com.google.gson.annotations.SerializedName;

public class TacitQuestionInfo {

    @SerializedName("content")
    public String content;

    @SerializedName("tab_a")
    public String btnLeft;

    @SerializedName("tab_b")
    public String btnRight;

    @Override
    public String toString() {
        return "TacitQuestionInfo{" +
                "content='" + content + '\'' +
                ", btnLeft='" + btnLeft + '\'' +
                ", btnRight='" + btnRight + '\'' +
                '}';
    }
}
