// Stand-in for RongCloud IMKit's context (io.rong.imkit.RongContext): the kit's send listener,
// message providers and the chat views that hear pulled messages.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

/**
 * Starts with only the text message provider, where the kit also registers providers for its other
 * built-in message types; any content class not registered gives null.
 */
public class RongContext {
    private static final RongContext sInstance = new RongContext();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> mTemplates = new HashMap<>();
    final List<RongIMClient.OnReceiveMessageListener> mMessageWatchers = new ArrayList<>();
    RongIM.OnSendMessageListener mSendListener;

    private RongContext() {
        registerMessageTemplate(new TextMessageItemProvider());
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    public void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        mSendListener = listener;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        mTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return mTemplates.get(type);
    }

    public void addMessageWatcher(RongIMClient.OnReceiveMessageListener watcher) {
        mMessageWatchers.add(watcher);
    }

    public void removeMessageWatcher(RongIMClient.OnReceiveMessageListener watcher) {
        mMessageWatchers.remove(watcher);
    }
}
