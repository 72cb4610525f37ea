/*
 * Uploads an image file to the image server's photo/uploadcheckimg and returns the img_url from
 * the reply.
 */
package com.welnora.beautify.request;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.ServerInfo;

import java.io.File;

import okhttp3.MediaType;

public class CheckImageUploadTask extends OkHttpTask<String> {

    public CheckImageUploadTask(File file) {
        super(ServerInfo.getImgServerUrl() + "?r=photo/uploadcheckimg");
        addFileWrapper(file, MediaType.parse(MIEM_TYPE_IMAGE));
        addArgument("_csrf", RuntimeContext.getSharedPreferences().getString("string_csrf", ""));
    }

    @Override
    protected String generateResult() {
        // Expects a JSON object with img_url. If the key is missing, get returns null and
        // getAsString throws NullPointerException.
        return getResultJson().getAsJsonObject().get("img_url").getAsString();
    }

}
