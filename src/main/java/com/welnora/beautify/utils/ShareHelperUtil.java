/*
 * Shares a web link to WeChat. getInstance hands out one lazily created shared instance, and
 * wechatShare builds a webpage message from a title, description and URL and sends it to a chat or
 * to the timeline through the WeChat SDK. Nothing is kept between calls, because each share
 * creates and registers its own API object.
 */
package com.welnora.beautify.utils;

import android.app.Activity;

import com.mirovio.lib.util.Checker;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareHelperUtil {

    public static final int WX_FRIEND = 0;
    public static final int WX_CIRCLE = 1;
    public static ShareHelperUtil mShareHelperUtil;

    public static ShareHelperUtil getInstance() {
        if (mShareHelperUtil == null) {
            mShareHelperUtil = new ShareHelperUtil();
        }

        return mShareHelperUtil;
    }

    /**
     * 分享到微信
     *
     * @param activity
     * @param scene    0：好友, 1：朋友圈,
     * @param title
     * @param content
     * @param url
     */
    public void wechatShare(Activity activity, int scene, String title, String content, String url) {
        // A new API object is created and registered with the app ID on every call, so no setup
        // call is needed before sharing.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        // Null or empty arguments are skipped, which leaves that field unset on the message.
        if (!Checker.isEmpty(url)) {
            webpage.webpageUrl = url;
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (!Checker.isEmpty(title)) {
            msg.title = title;
        }
        if (!Checker.isEmpty(content)) {
            msg.description = content;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, tags the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WX_FRIEND sends to a chat session; any other value, WX_CIRCLE included, posts to the
        // timeline.
        req.scene = (scene == WX_FRIEND) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX
                .Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

}
