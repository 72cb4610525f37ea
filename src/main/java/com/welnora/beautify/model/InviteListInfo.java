/*
 * Holds a count plus a list of RoomItemInfo that starts empty rather than null.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;

public class InviteListInfo {

    public int count;
    public ArrayList<RoomItemInfo> list = new ArrayList<>();
}
