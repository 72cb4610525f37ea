/*
 * Groups three sign strings named for join, leave and message.
 */
package com.welnora.beautify.model;

public class RoomCmdInfo {

    public String join_sign;
    public String leave_sign;
    public String message_sign;
}
