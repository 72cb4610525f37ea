/*
 * Pairs an integer iRet with a message sMsg, both kept as private fields.
 */
package com.welnora.beautify.model;

public class BaseRespone {
    private int iRet;
    private String sMsg;
}
