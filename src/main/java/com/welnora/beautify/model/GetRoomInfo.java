/*
 * Groups a room domain, an array of message strings and an operation string.
 */
package com.welnora.beautify.model;

public class GetRoomInfo {
    public String  room_domain;
    public String[]  messages;
    public String  operation;
}
