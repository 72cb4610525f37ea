// Stand-in for RongCloud IMLib's conversation (io.rong.imlib.model.Conversation).
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    private final String mTargetId;
    private final int mUnreadCount;
    private final Message mLatestMessage;

    public Conversation(String targetId, int unreadCount, Message latestMessage) {
        mTargetId = targetId;
        mUnreadCount = unreadCount;
        mLatestMessage = latestMessage;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public int getUnreadMessageCount() {
        return mUnreadCount;
    }

    public Message getLatestMessage() {
        return mLatestMessage;
    }

    public enum ConversationType {
        /**
         * Only PRIVATE exists in this stub; RongCloud's enum also has group, chatroom and system
         * types.
         */
        PRIVATE;

        /** The name used in rong:// URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
