// Stand-in for the WeChat SDK's shared picture (com.tencent.mm.sdk.modelmsg.WXImageObject).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    /** The share service goes nowhere, so the picture is not kept (the callers recycle it). */
    public WXImageObject(Bitmap bitmap) {
    }
}
