// Stand-in for RongCloud IMKit's shown conversation (io.rong.imkit.model.UIConversation).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class UIConversation {
    private final Conversation mConversation;
    private int mUnreadCount;

    public UIConversation(Conversation conversation) {
        mConversation = conversation;
        mUnreadCount = conversation.getUnreadMessageCount();
    }

    public void setUnReadMessageCount(int count) {
        mUnreadCount = count;
    }

    public int getUnReadMessageCount() {
        return mUnreadCount;
    }

    /**
     * Always PRIVATE in this stub, whereas IMKit returns the conversation's own type.
     */
    public Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.PRIVATE;
    }

    public String getConversationTargetId() {
        return mConversation.getTargetId();
    }

    public Message getLatestMessage() {
        return mConversation.getLatestMessage();
    }
}
