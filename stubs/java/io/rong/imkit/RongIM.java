// Stand-in for RongCloud IMKit's entry point (io.rong.imkit.RongIM), over the IMLib stand-in
// (io.rong.imlib.RongIMClient). Call init(context) first, then register the app's content types and
// providers.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM sInstance = new RongIM();
    private static Context sContext;
    private static ConversationBehaviorListener sBehaviorListener;
    private static RongIMClient.OnReceiveMessageListener sReceiveListener;
    private final List<IUnReadMessageObserver> mUnreadObservers = new ArrayList<>();
    private int mUnreadCount = -1;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        RongIMClient.init(context);
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            boolean received = message.getMessageDirection() == Message.MessageDirection.RECEIVE;
            if (received && sReceiveListener != null) sReceiveListener.onReceived(message, left);
            for (RongIMClient.OnReceiveMessageListener watcher : new ArrayList<>(RongContext.getInstance().mMessageWatchers)) {
                watcher.onReceived(message, left);
            }
            if (received && left == 0) sInstance.refreshUnreadCount();
            return true;
        });
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sBehaviorListener;
    }

    /** Hears the messages the peers send. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /** The connected client, or null. */
    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    /**
     * The conversation type is ignored here because this stub has only private conversations.
     * IMKit's removeConversation uses the type together with the target id to pick the
     * conversation.
     */
    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.removeConversation(targetId, callback);
        refreshUnreadCount();
    }

    /**
     * As with removeConversation, the conversation type is ignored here, whereas IMKit uses it
     * with the target id.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.clearMessagesUnreadStatus(targetId, callback);
        refreshUnreadCount();
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        // The title is dropped and never reaches the URI, unlike IMKit, which passes it on to the
        // chat it opens.
        start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId).build());
    }

    public void startConversationList(Context context) {
        start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversationlist").build());
    }

    private void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The unread count of all conversations (only private ones exist). */
    public void getUnreadCount(final RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        // The types are ignored here and every conversation is summed, whereas IMKit counts only
        // the types it is given.
        RongIMClient.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int count = 0;
                for (Conversation c : conversations) count += c.getUnreadMessageCount();
                callback.onSuccess(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * The types are ignored here, so the observer hears the total over all conversations, unlike
     * IMKit, which counts only the types given.
     */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        mUnreadObservers.add(observer);
        refreshUnreadCount();
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        mUnreadObservers.remove(observer);
    }

    /** Tells the observers when the unread count has changed. */
    private void refreshUnreadCount() {
        getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                if (count == mUnreadCount) return;
                mUnreadCount = count;
                for (IUnReadMessageObserver observer : new ArrayList<>(mUnreadObservers)) observer.onCountChanged(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** Sends through the OnSendMessageListener set on RongContext: onSend first, onSent when the server has answered. */
    public void sendMessage(Message message) {
        final OnSendMessageListener listener = RongContext.getInstance().mSendListener;
        final Message out = listener != null ? listener.onSend(message) : message;
        if (out == null) return;
        RongIMClient.sendMessage(out, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message sent) {
                if (listener != null) listener.onSent(sent, null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(sContext, "发送失败", Toast.LENGTH_SHORT).show();
                if (listener != null) listener.onSent(out, SentMessageErrorCode.SEND_FAILED);
            }
        });
    }

    public void logout() {
        RongIMClient.disconnect();
    }

    public void disconnect() {
        RongIMClient.disconnect();
    }

    /**
     * isReceivePush is ignored, so logout, disconnect() and this method all just drop the client
     * and stop polling. IMKit's logout also stops push delivery.
     */
    public void disconnect(boolean isReceivePush) {
        RongIMClient.disconnect();
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to send nothing. */
        Message onSend(Message message);

        /** errorCode is null when the message went out. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        SEND_FAILED
    }
}
