/*
 * Holds n_page and a LiveInviteItemInfo list that starts empty, not null.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;

public class LiveInviteListInfo {

    public int n_page;
    public ArrayList<LiveInviteItemInfo> list = new ArrayList<>();


}
