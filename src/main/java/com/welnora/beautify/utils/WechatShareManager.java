/*
 * Keeps one lazily created instance that wraps ShareHelper for sending video shares to WeChat.
 * getShareContentVideo bundles the fields, and shareByWebchat maps the scene to a ShareHelper
 * video type. The context given on the first getInstance call must be an Activity because of the
 * cast.
 */
package com.welnora.beautify.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.welnora.beautify.share.ShareHelper;

/**
 * 微信视频分享，由 ShareHelper 发送
 */
public class WechatShareManager {

    private static WechatShareManager mInstance;

    private final ShareHelper mShareHelper;

    private WechatShareManager(Context context) {
        mShareHelper = ShareHelper.getInstance((Activity) context);
    }

    public static WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            // Only the first call's context is used; later calls return the same instance and
            // ignore their argument.
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    public static class ShareContentVideo {
        String title;
        String content;
        String url;
        Bitmap thumb;
    }

    public ShareContentVideo getShareContentVideo(String title, String content, String url, Bitmap thumb) {
        // Stores the fields as given, including a null thumb.
        ShareContentVideo shareContent = new ShareContentVideo();
        shareContent.title = title;
        shareContent.content = content;
        shareContent.url = url;
        shareContent.thumb = thumb;
        return shareContent;
    }

    /**
     * @param scene 0：好友，1：朋友圈
     */
    public void shareByWebchat(ShareContentVideo shareContent, int scene) {
        // Any scene other than ShareHelperUtil.WX_FRIEND, including unexpected values, shares to
        // Moments.
        mShareHelper.toShare(scene == ShareHelperUtil.WX_FRIEND ? ShareHelper.TYPE_VIDEO_CONTACTS : ShareHelper.TYPE_VIDEO_CIRCLE,
                shareContent.title, shareContent.content, shareContent.url, shareContent.url, null, shareContent.thumb);
    }
}
