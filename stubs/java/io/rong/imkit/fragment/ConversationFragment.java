// Stand-in for RongCloud IMKit's chat (io.rong.imkit.fragment.ConversationFragment): the messages with
// one user, drawn by the registered message providers, a text input and a send button.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.TextMessage;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment implements RongIMClient.OnReceiveMessageListener {
    protected EditText mInputView;
    protected Button mSendView;
    protected BaseAdapter mListAdapter;
    private final List<UIMessage> mMessages = new ArrayList<>();
    private Conversation.ConversationType mType;
    private String mTargetId;
    private long mLastId;

    /** rong://<package>/conversation/private?targetId=<id>: loads that conversation. */
    public void setUri(Uri uri) {
        mTargetId = uri.getQueryParameter("targetId");
        mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        RongIMClient.getHistoryMessages(mTargetId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                for (int i = 0; i < messages.size(); i++) onReceived(messages.get(i), messages.size() - 1 - i);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().addMessageWatcher(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setDivider(null);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListAdapter = new MessageAdapter();
        list.setAdapter(mListAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // A plain text field with one send button; IMKit's input bar also offers emoji, voice
        // input and a plugin panel.
        LinearLayout bar = new LinearLayout(context);
        mInputView = new EditText(context);
        bar.addView(mInputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mSendView = new Button(context);
        mSendView.setText("发送");
        mSendView.setOnClickListener(v -> send());
        bar.addView(mSendView);
        root.addView(bar);
        return root;
    }

    private void send() {
        String text = mInputView.getText().toString().trim();
        if (text.isEmpty()) return;
        mInputView.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, new TextMessage(text)));
    }

    /** Shows the messages of this conversation not shown yet; those read here are marked read. */
    @Override
    public boolean onReceived(Message message, int left) {
        if (!message.getTargetId().equals(mTargetId) || message.getMessageId() <= mLastId) return false;
        mLastId = message.getMessageId();
        mMessages.add(new UIMessage(message));
        if (left == 0) {
            mListAdapter.notifyDataSetChanged();
            if (isResumed()) RongIM.getInstance().clearMessagesUnreadStatus(mType, mTargetId, null);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTargetId != null) RongIM.getInstance().clearMessagesUnreadStatus(mType, mTargetId, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().removeMessageWatcher(this);
    }

    /** A row a message: the sender's portrait beside what the content's provider draws. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public UIMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final UIMessage ui = getItem(position);
            final Message message = ui.getMessage();
            final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
            final View content = provider.newView(context, parent);
            provider.bindView(content, position, message.getContent(), ui);
            content.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                if (l == null || !l.onMessageClick(context, v, message)) provider.onItemClick(v, position, message.getContent(), ui);
            });
            content.setOnLongClickListener(v -> {
                RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                if (l == null || !l.onMessageLongClick(context, v, message)) provider.onItemLongClick(v, position, message.getContent(), ui);
                return true;
            });
            // This stub's user cache falls back to a UserInfo named by the id, so sender is never
            // null here; IMKit's cache gives null until its UserInfoProvider answers.
            final UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            ImageView portrait = new ImageView(context);
            portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context.getApplicationContext()).load(sender.getPortraitUri()).into(portrait);
            portrait.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                if (l != null) l.onUserPortraitClick(context, mType, sender);
            });
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (40 * density);
            int gap = (int) (8 * density);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(gap, gap, gap, gap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(gap, 0, gap, 0);
            if (ui.getMessageDirection() == Message.MessageDirection.SEND) {
                row.setGravity(Gravity.END);
                row.addView(content, lp);
                row.addView(portrait, size, size);
            } else {
                row.addView(portrait, size, size);
                row.addView(content, lp);
            }
            return row;
        }
    }
}
