/*
 * Sends text, image, link or video shares to WeChat through an IWXAPI held in a static field.
 * getInstance creates the singleton and api together. toShare then builds a media message for the
 * share type and wraps it in a request with a time-based transaction id. It picks the timeline
 * scene for the CIRCLE types and the session scene for the CONTACTS types. The image type sends a
 * bundled logo instead of the passed bitmap. Links fall back to the launcher icon when no cover is
 * given.
 */
package com.welnora.beautify.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.LLog;
import com.welnora.beautify.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class ShareHelper {

    public final static String TAG = "ShareHelper";

    private WeakReference<Activity> mActivity;

    private static ShareHelper mShareHelper;

    /**
     * api应该是整个微信授权流程中贯穿始终的
     */
    private static IWXAPI api;


    /**
     * Codes 0, 1, 2 and 7 target the timeline and 3, 4, 5 and 8 target chats. 6 is not defined,
     * and any value outside these makes toShare send nothing.
     */
    public static final int TYPE_TEXT_CIRCLE = 0;
    public static final int TYPE_IMG_CIRCLE = 1;
    public static final int TYPE_LINK_CIRCLE = 2;
    public static final int TYPE_TEXT_CONTACTS = 3;
    public static final int TYPE_IMG_CONTACTS = 4;
    public static final int TYPE_LINK_CONTACTS = 5;
    public static final int TYPE_VIDEO_CIRCLE = 7;
    public static final int TYPE_VIDEO_CONTACTS = 8;

    /**
     * Private, so instances come only from getInstance.
     */
    private ShareHelper(Activity context) {
        mActivity = new WeakReference<Activity>(context);
    }

    /**
     * Only the first caller's activity is kept, weakly, and its application context creates api.
     * Later contexts are ignored, and the singleton does not hold on to that first activity.
     */
    public static ShareHelper getInstance(Activity context) {
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(context);
            // api is set only in this branch, so any ShareHelper instance comes with a non-null
            // api.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        }

        return mShareHelper;
    }

    /**
     * 
     * @param shareType
     *            文字/图片/链接/视频 的类型
     * @param title
     *            分享的标题（文字分享时为分享的文本）
     * @param description
     *            分享的描述
     * @param videoUrl
     *            视频地址
     * @param shareUrl
     *            链接地址
     * @param listener
     * @param coverImageBitmap
     *            封面图片
     */
    public void toShare(int shareType, String title, String description, String videoUrl, String shareUrl,
            Object listener, Bitmap coverImageBitmap) {
        // There is no default branch: an unknown shareType returns silently without sending
        // anything.
        switch (shareType) {
        case TYPE_TEXT_CIRCLE:
        case TYPE_TEXT_CONTACTS:

            WXTextObject mediaObject = new WXTextObject();
            mediaObject.text = title; // 分享的文本

            // For text shares the title serves as both the text and the description; the
            // description argument is ignored.
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = mediaObject;
            msg.description = title; // 文本描述

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction唯一标识一个请求
            req.message = msg;
            // Example: TYPE_TEXT_CIRCLE (0) sends to WXSceneTimeline, and TYPE_TEXT_CONTACTS (3)
            // sends to WXSceneSession.
            req.scene = shareType == TYPE_TEXT_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
            break;
        case TYPE_IMG_CIRCLE:
        case TYPE_IMG_CONTACTS:
            // The image case decodes share_miu_logo on each call and ignores the title,
            // description, URLs and coverImageBitmap.
            Bitmap bmp = BitmapFactory.decodeResource(RuntimeContext.getResources(), R.drawable.share_miu_logo);
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msgMedia = new WXMediaMessage();
            msgMedia.mediaObject = imgObj;

            SendMessageToWX.Req reqImg = new SendMessageToWX.Req();
            reqImg.transaction = buildTransaction("img");
            reqImg.message = msgMedia;
            reqImg.scene = shareType == TYPE_IMG_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(reqImg);
            break;
        case TYPE_LINK_CIRCLE:
        case TYPE_LINK_CONTACTS:
            WXWebpageObject webpage = new WXWebpageObject();
            // shareUrl is used as is, with no null or empty check.
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msgLink = new WXMediaMessage(webpage);
            msgLink.title = title;
            msgLink.description = description;
            Bitmap thumb = null;
            if (coverImageBitmap != null) {
                thumb = coverImageBitmap;
            } else {
                thumb = BitmapFactory.decodeResource(RuntimeContext.getResources(), R.drawable.ic_launcher);
            }
            msgLink.setThumbImage(thumb);

            SendMessageToWX.Req reqLink = new SendMessageToWX.Req();
            reqLink.transaction = buildTransaction("webpage");
            reqLink.message = msgLink;
            reqLink.scene = shareType == TYPE_LINK_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(reqLink);
            break;
        case TYPE_VIDEO_CIRCLE:
        case TYPE_VIDEO_CONTACTS:
            WXVideoObject video = new WXVideoObject();
            // The video URL goes only into the low-bandwidth URL field.
            video.videoLowBandUrl = videoUrl;
            WXMediaMessage msgVid = new WXMediaMessage(video);
            msgVid.title = title;
            msgVid.description = description;
            // There is no fallback here, unlike the link case: a null coverImageBitmap makes
            // compress throw. needRecycle is false, so the caller's bitmap stays usable.
            msgVid.thumbData = bmpToByteArray(coverImageBitmap, false);

            SendMessageToWX.Req reqVid = new SendMessageToWX.Req();
            reqVid.transaction = buildTransaction("video");
            reqVid.message = msgVid;
            reqVid.scene = shareType == TYPE_VIDEO_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(reqVid);
            break;
        }
    }

    private String buildTransaction(String type) {
        // Example: type "img" at millisecond time 12345 gives "img12345", and a null type gives
        // "12345". Two calls with the same type in the same millisecond give equal ids.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 将指定bitmap转换为PNG格式的字节数组
     * 
     * @param bmp
     * @param needRecycle
     *            转换后是否回收原图
     * @return
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling before toByteArray is fine because compress has already written every byte
        // into the stream.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // 关闭流
        try {
            // Closing a ByteArrayOutputStream does not affect its bytes, which were already copied
            // out; a failure is only logged.
            output.close();
        } catch (Exception e) {
            LLog.e(TAG, e.toString());
        }

        return result;
    }
}
