// Stand-in for PLDroidPlayer's AVOptions: the player options (nothing reads them without a decoder).
package com.pili.pldroid.player;

public class AVOptions {
    public void setInteger(String key, int value) {
    }
}
