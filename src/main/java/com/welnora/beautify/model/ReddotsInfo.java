/*
 * Holds the single integer flag exchange_obj with no other state.
 */
package com.welnora.beautify.model;

public class ReddotsInfo {

    public int exchange_obj; // 1:可供兑送的金额 0:无
}
