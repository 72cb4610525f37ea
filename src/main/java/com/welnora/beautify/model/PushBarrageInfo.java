/*
 * Holds a count and a list of nested items, each built from uid, nk and c through its constructor.
 */
package com.welnora.beautify.model;

import java.util.List;

public class PushBarrageInfo {

    public int count;
    public List<PushBarrageItemInfo> list;

    public static class PushBarrageItemInfo{
        public int uid; // 受赠用户id str是 收的 zeng是主动
        public String nk;
        public String c;

        public PushBarrageItemInfo(int uid, String nk, String c) {
            this.uid = uid;
            this.nk = nk;
            this.c = c;
        }
    }
}
