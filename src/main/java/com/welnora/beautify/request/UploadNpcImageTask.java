/*
 * Reports an image URL to the report/imgurl_v2 route on the image server from getImgServerUrl,
 * together with a CSRF token, and yields no result.
 */
package com.welnora.beautify.request;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.ServerInfo;

/**
 * 上报NPC图片地址
 *
 */
public class UploadNpcImageTask extends OkHttpTask<Void> {
    public UploadNpcImageTask(String url) {
        super(ServerInfo.getImgServerUrl() + "?r=report/imgurl_v2");
        addArgument("imgurl", url);
        // If string_csrf was never stored in shared preferences, an empty _csrf is sent.
        addArgument("_csrf", RuntimeContext.getSharedPreferences().getString("string_csrf", ""));
    }

    @Override
    protected Void generateResult() {
        return null;
    }
}
