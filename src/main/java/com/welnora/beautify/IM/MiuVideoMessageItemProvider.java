/*
 * Draws video-call history messages in the chat list. newView inflates the layout and stores a
 * ViewHolder as the view's tag, and bindView reads it back to pick the bubble side, icon and text.
 * Content containing "deny" or "cancel" shows a fixed status, worded by direction. Any other
 * content is parsed as JSON, and its call_time is shown as mm:ss. getContentSummary gives the
 * preview line used in the conversation list.
 */
package com.welnora.beautify.IM;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自定义Provider（视频通话记录消息）
 * 1、定义一个类extends IContainerItemProvider.MessageProvider
 * 2、在newView方法中加载布局
 * 3、在bindView方法中设置相关属性
 * 4、在getContentSummary方法会话列表的消息内容展示
 */

@ProviderTag(messageContent = VideoHistoryMessage.class)
public class MiuVideoMessageItemProvider extends IContainerItemProvider.MessageProvider<VideoHistoryMessage> {

    /**
     * Caches the views found once in newView so bindView avoids repeated findViewById calls.
     */
    class ViewHolder {
        TextView message;
        ImageView ivVideoLeft,ivVideoRight;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // No parent is passed, so the layout's root layout params are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_video_history, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.text1);
        holder.ivVideoLeft = (ImageView) view.findViewById(R.id.iv_video_left);
        holder.ivVideoRight = (ImageView) view.findViewById(R.id.iv_video_right);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, final VideoHistoryMessage content, UIMessage message) {
        // Assumes v came from newView; any other view has no ViewHolder tag.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent calls use the right bubble and right icon; received calls mirror this on the left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.ivVideoLeft.setVisibility(View.GONE);
            holder.ivVideoRight.setVisibility(View.VISIBLE);
            // As on a received one, the raw content shows if the JSON parse below fails.
            holder.message.setText(content.getContent());
            // The match is a case-insensitive substring test, so "Deny" or any JSON text
            // containing "deny" also counts.
            if (content.getContent().toLowerCase().contains("deny")){
                holder.message.setText("对方未接听");
            }else if (content.getContent().toLowerCase().contains("cancel")){
                holder.message.setText("已取消");
            }else {
                try {
                    JSONTokener jsonParser = new JSONTokener(content.getContent());
                    JSONObject json = (JSONObject) jsonParser.nextValue();
                    // call_time is read as seconds, so 125 shows "02:05"; minutes are not wrapped,
                    // so 3725 shows "62:05".
                    long time = json.getLong("call_time");
                    holder.message.setText(String.format("通话时长 %02d:%02d", time / 60, time % 60));
                } catch (JSONException | ClassCastException e) {
                    // The raw content set above stays visible.
                    e.printStackTrace();
                }
            }
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.ivVideoLeft.setVisibility(View.VISIBLE);
            holder.ivVideoRight.setVisibility(View.GONE);

            holder.message.setText(content.getContent());
            if (content.getContent().toLowerCase().contains("deny")){
                holder.message.setText("已拒绝");
            }else if (content.getContent().toLowerCase().contains("cancel")){
                holder.message.setText("对方已取消");
            }else {
                try {
                    JSONTokener jsonParser = new JSONTokener(content.getContent());
                    JSONObject json = (JSONObject) jsonParser.nextValue();
                    long time = json.getLong("call_time");
                    holder.message.setText(String.format("通话时长 %02d:%02d", time / 60, time % 60));
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Spannable getContentSummary(VideoHistoryMessage data) {
        // A null message or empty content gives an empty preview; anything else shows the fixed
        // video-chat label.
        if (data == null ||  Checker.isEmpty(data.getContent())) {
            return new SpannableString("");
        }
        return new SpannableString("[视频聊天]");
    }

    /**
     * Taps and long presses on these items do nothing.
     */
    @Override
    public void onItemClick(View view, int position, VideoHistoryMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, VideoHistoryMessage content, UIMessage message) {

    }
}
