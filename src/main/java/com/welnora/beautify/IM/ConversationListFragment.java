/*
 * Conversation list screen that keeps one ConversationListAdapter for its whole life. On every
 * resume it requests the conversation list, puts each entry's nickname and avatar into the RongIM
 * user info cache, and then redraws the list so its rows rebind with that data.
 */
package com.welnora.beautify.IM;

import android.content.Context;
import android.net.Uri;

import com.mirovio.lib.task.TaskListener;
import com.welnora.beautify.model.ConversationListItemInfo;
import com.welnora.beautify.request.GetConversationListTask;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 会话列表 Fragment：显示时拉取会话列表（昵称、头像、默契度），Adapter 只创建一次
 */
public class ConversationListFragment extends io.rong.imkit.fragment.ConversationListFragment {
    private static final int LIST_NUM = 100;
    private ConversationListAdapter mAdapter;

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        // Creating the adapter only once means onResume notifies the same instance the list
        // displays.
        if (mAdapter == null) {
            mAdapter = new ConversationListAdapter(context);
        }
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        new GetConversationListTask(LIST_NUM).addFinishedListener(new TaskListener.TaskFinishedListener<List<ConversationListItemInfo>>() {
            @Override
            public void onTaskFinished(List<ConversationListItemInfo> list) {
                // A null list leaves both the cache and the rows unchanged.
                if (list == null) {
                    return;
                }
                for (ConversationListItemInfo info : list) {
                    // uid becomes the RongIM user id string (for example 42 becomes "42"), the
                    // same form the adapter parses back from target ids.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(info.uid), info.nickname, Uri.parse(info.head_url)));
                }
                mAdapter.notifyDataSetChanged();
            }
        }).doRequest(this);
    }
}
