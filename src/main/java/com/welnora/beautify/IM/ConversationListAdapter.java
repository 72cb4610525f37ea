/*
 * Appends a tacit degree label to each conversation title after the RongIM adapter has bound the
 * row.
 */
package com.welnora.beautify.IM;

import android.content.Context;
import android.view.View;

import com.welnora.beautify.model.ConversationListItemInfo;

import io.rong.imkit.model.UIConversation;

/**
 * 会话列表 Adapter：默契度达到 DEGREE_MIN_SHOW 时显示在昵称后
 */
public class ConversationListAdapter extends io.rong.imkit.widget.adapter.ConversationListAdapter {

    public ConversationListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        super.bindView(v, position, data);
        // The target id is parsed as an int to key mapBean, so it must be a decimal string; rows
        // with no entry, or with a degree below DEGREE_MIN_SHOW, keep the plain title.
        ConversationListItemInfo info = ConversationListItemInfo.getInstance().mapBean.get(Integer.parseInt(data.getConversationTargetId()));
        if (info != null && info.tacit_degree >= ConversationListItemInfo.DEGREE_MIN_SHOW) {
            ((ViewHolder) v.getTag()).title.append("  默契度 " + info.tacit_degree);
        }
    }
}
