// Stand-in for RongCloud IMKit's conversation list adapter (io.rong.imkit.widget.adapter.ConversationListAdapter):
// one row a conversation with the peer's portrait and name, the latest message and the unread count.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class ConversationListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<UIConversation> mList = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setConversations(List<Conversation> conversations) {
        mList.clear();
        for (Conversation c : conversations) mList.add(new UIConversation(c));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView();
        bindView(v, position, getItem(position));
        return v;
    }

    private View newView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
        ViewHolder holder = new ViewHolder();
        holder.portrait = new ImageView(mContext);
        holder.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(holder.portrait, (int) (48 * density), (int) (48 * density));
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding((int) (10 * density), 0, 0, 0);
        holder.title = new TextView(mContext);
        holder.title.setTextColor(Color.BLACK);
        holder.content = new TextView(mContext);
        holder.content.setSingleLine();
        texts.addView(holder.title);
        texts.addView(holder.content);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.unread = new TextView(mContext);
        holder.unread.setTextColor(Color.WHITE);
        holder.unread.setBackgroundColor(Color.RED);
        holder.unread.setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        row.addView(holder.unread);
        row.setTag(holder);
        return row;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(data.getConversationTargetId());
        holder.title.setText(user.getName());
        Glide.with(mContext.getApplicationContext()).load(user.getPortraitUri()).into(holder.portrait);
        MessageContent content = data.getLatestMessage().getContent();
        holder.content.setText(RongContext.getInstance().getMessageTemplate(content.getClass()).getContentSummary(content));
        holder.unread.setText(String.valueOf(data.getUnReadMessageCount()));
        holder.unread.setVisibility(data.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The row's views, kept in its tag. */
    public static class ViewHolder {
        public ImageView portrait;
        public TextView title;
        public TextView content;
        public TextView unread;
    }
}
