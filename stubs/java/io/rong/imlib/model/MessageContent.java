// Stand-in for RongCloud IMLib's message content base (io.rong.imlib.model.MessageContent).
package io.rong.imlib.model;

/** A content type travels as a string; a registered type needs a public no-arg constructor. */
public abstract class MessageContent {

    public abstract String encode();

    public abstract void decode(String content);
}
