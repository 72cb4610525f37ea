/*
 * Carries a command string with a user ID and that user's status code.
 */
package com.welnora.beautify.model;

public class PushStatusInfo {

    public String cmd;
    public int uid;
    public int status;              // 1:正常 2: 被禁
}
