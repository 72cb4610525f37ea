/*
 * Extends the RongIM conversation screen with lock and unlock of the input box and send button,
 * plus a forced list redraw; unLockEditText is the exact opposite of lockEditText and also clears
 * the hint.
 */
package com.welnora.beautify.IM;

/**
 * 聊天页的会话 Fragment（布局 conversation 中声明）
 * 会话锁定时禁用输入框和发送按钮，对方回复后解锁
 */
public class ConversationFragment extends io.rong.imkit.fragment.ConversationFragment {

    public void lockEditText() {
        mInputView.setEnabled(false);
        mInputView.setHint("对方回复后才能继续发送");
        mSendView.setEnabled(false);
    }

    public void unLockEditText() {
        mInputView.setEnabled(true);
        mInputView.setHint("");
        mSendView.setEnabled(true);
    }

    /**
     * 刷新消息列表（如修改头像后）
     */
    public void refreshAdapter() {
        mListAdapter.notifyDataSetChanged();
    }
}
