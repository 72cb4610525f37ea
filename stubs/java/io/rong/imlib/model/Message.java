// Stand-in for RongCloud IMLib's message (io.rong.imlib.model.Message).
package io.rong.imlib.model;

public class Message {
    private final long mMessageId;
    private final String mSenderUserId;
    private final String mTargetId;
    private final MessageDirection mDirection;
    private final MessageContent mContent;

    /** targetId is the other user of the conversation, whichever way the message went. */
    public Message(long messageId, String senderUserId, String targetId, MessageDirection direction, MessageContent content) {
        mMessageId = messageId;
        mSenderUserId = senderUserId;
        mTargetId = targetId;
        mDirection = direction;
        mContent = content;
    }

    /** A message to send; only private conversations exist here. */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(0, null, targetId, MessageDirection.SEND, content);
    }

    public long getMessageId() {
        return mMessageId;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public MessageDirection getMessageDirection() {
        return mDirection;
    }

    public MessageContent getContent() {
        return mContent;
    }

    public enum MessageDirection {
        SEND, RECEIVE
    }
}
