/*
 * Shows a temporary tip banner at the top of an activity in a popup window, and closes it when the
 * banner's animation reports that it has finished. The single shared instance keeps the current
 * popup, so a new showTips first closes the previous one, and onAnimationEnd closes whichever
 * popup is current.
 */
package com.welnora.beautify.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnora.beautify.R;
import com.welnora.beautify.view.TipRelativeLayout;

/**
 * 顶部动画提示view
 */
public class TipTopUtils implements TipRelativeLayout.AnimationEndCallback {
    private PopupWindow tipsPopupWindow;
    public static TipTopUtils mTipTopUtils;

    public static TipTopUtils getInstance() {
        if (mTipTopUtils == null) {
            mTipTopUtils = new TipTopUtils();
        }
        return mTipTopUtils;
    }

    public void showTips(Activity activity, View.OnClickListener onClickListener) {
        // The launcher icon is decoded only to size the banner: a 96-pixel-high icon gives a
        // 192-pixel popup and a 48-pixel title height.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_launcher);
        int height = bitmap.getHeight();

        // The popup is anchored to the first child of the activity's content frame; showAtLocation
        // needs an attached view to find the window.
        View anchorView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        //显示popupwindow，先关掉还在显示的上一个
        if (tipsPopupWindow != null) {
            tipsPopupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_popupwindow_tips, null);
        // The popup spans the full width.
        tipsPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height * 2);

        tipsPopupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);

        TipRelativeLayout tipsLayout = (TipRelativeLayout) contentView.findViewById(R.id.rl_tips);
        tipsLayout.setTitleHeight(height / 2);

        tipsLayout.setAnimationEnd(this);
        tipsLayout.setOnClickListener(onClickListener);
        // The animation starts only after the popup is on screen and both listeners are set.
        tipsLayout.showTips();
    }

    @Override
    public void onAnimationEnd() {
        // Dismisses the most recent popup. Calling showTips again before the animation ends
        // dismisses the earlier popup and replaces this reference.
        tipsPopupWindow.dismiss();
    }
}
