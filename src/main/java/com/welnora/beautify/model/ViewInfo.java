/*
 * Bundles a SelectPersonInfo list, which starts empty, with switch fields and an ActInfo.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;

public class ViewInfo {

    public ArrayList<SelectPersonInfo> list = new ArrayList<>();
    public int onoff; // 开关
    public String open_txt;// 开关文字
    public ActInfo actInfo;

    public ArrayList<SelectPersonInfo> getList() {
        return list;
    }

    /**
     * Replaces the reference outright, so a null argument makes getList return null.
     */
    public void setList(ArrayList<SelectPersonInfo> list) {
        this.list = list;
    }
}
