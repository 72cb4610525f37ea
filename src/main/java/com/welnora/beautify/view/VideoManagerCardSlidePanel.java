/*
 * Specializes the generic card slide panel for video cards holding video item data; the shorter
 * constructors chain to the three-argument one with null attributes and style 0.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welnora.beautify.model.VideoItemInfo;

public class VideoManagerCardSlidePanel extends BaseCardSlidePanel<VideoManagerCardItemView, VideoItemInfo> {

    public VideoManagerCardSlidePanel(Context context) {
        this(context, null);
    }

    public VideoManagerCardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoManagerCardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void bindCard(VideoManagerCardItemView card) {
        card.setParentView(this);
    }
}
