/*
 * Holds a mutable list of strings that starts empty; getList returns that same list.
 */
package com.welnora.beautify.model;

import java.util.ArrayList;

public class HuntingHeaderInfo {

    public ArrayList<String> list = new ArrayList<>();

    public ArrayList<String> getList() {
        return list;
    }
}
