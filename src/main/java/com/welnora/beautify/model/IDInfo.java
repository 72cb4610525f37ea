/*
 * Wraps a single uid, which toString renders as IDInfo{uid=...}.
 */
package com.welnora.beautify.model;

public class IDInfo {

    public int uid;
    @Override
    public String toString() {
        return "IDInfo{" +
                "uid=" + uid +
                '}';
    }
}
