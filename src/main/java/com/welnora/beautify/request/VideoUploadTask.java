/*
 * Uploads a video file with its MD5 and a CSRF token to the video/upload route on the video
 * server. It then parses the reply into a two-element array: video URL first, cover image URL
 * second.
 */
package com.welnora.beautify.request;

import com.google.gson.JsonObject;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.DigestUtils;
import com.welnora.beautify.ServerInfo;

import java.io.File;

import okhttp3.MediaType;

/**
 * 上传视频文件，返回视频地址和封面地址
 *
 */
public class VideoUploadTask extends OkHttpTask {
    public VideoUploadTask(File file) {
        super(ServerInfo.getVideoServerUrl() + "?r=video/upload");
        // The file is wrapped in every case; file_md5 is added only when the file is non-null and
        // exists.
        addFileWrapper(file, MediaType.parse(MIEM_TYPE_VIDEO));
        if (file != null && file.exists()) {
            String md5 = DigestUtils.md5Hex(file);
            addArgument("file_md5", md5);
        }
        addArgument("_csrf", RuntimeContext.getSharedPreferences().getString("string_csrf", ""));
    }

    @Override
    protected String[] generateResult() {
        String result[] = new String[2];
        try {
            JsonObject object = getResultJson().getAsJsonObject();
            result[0] = object.get("url").getAsString();
            result[1] = object.get("img_url").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            result[0] = "";
            result[1] = result[0];
        }

        return result;
    }
}
