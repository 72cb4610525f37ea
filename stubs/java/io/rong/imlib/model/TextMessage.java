// Stand-in for RongCloud's text message content (TextMessage).
package io.rong.imlib.model;

public class TextMessage extends MessageContent {
    private String mContent;

    public TextMessage() {
    }

    public TextMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String encode() {
        // Raw text here; RongCloud's encode gives JSON bytes.
        return mContent;
    }

    @Override
    public void decode(String content) {
        mContent = content;
    }
}
