/*
 * Two report requests. UploadWithoutFile posts the report fields to the regular API URL.
 * UploadWithFile posts to the image server URL with an image attached, and only doRequest sends
 * that image. Neither produces a result, so finished listeners receive null.
 */
package com.welnora.beautify.request;

import com.welnora.beautify.ServerInfo;

import java.io.File;

import okhttp3.MediaType;

public class ProsecuteTask {

    public static class UploadWithoutFile extends OkHttpTask<Void> {
        public UploadWithoutFile(int uid, String content, String videoUrl, int reason, int type) {
            super(ServerInfo.buildReqUrl("?r=room/prosecute_v2"));
            addArgument("prosecuted_uid", uid);
            // A null content or video URL is sent as an empty string rather than being left out.
            addArgument("content", content == null ? "" : content);
            addArgument("video_url", videoUrl == null ? "" : videoUrl);
            addArgument("reason", reason);
            addArgument("type", type);
        }

        @Override
        protected Void generateResult() {
            return null;
        }
    }

    public static class UploadWithFile extends OkHttpTask {
        public UploadWithFile(int uid, String content, String videoUrl, int reason, int type, File face) {
            super(ServerInfo.getImgServerUrl() + "?r=room/prosecute_v2");
            addArgument("prosecuted_uid", uid);
            addFileWrapper(face, MediaType.parse(MIEM_TYPE_IMAGE));
            addArgument("content", content == null ? "" : content);
            // Unlike UploadWithoutFile, a null video URL is left out of the form entirely, because
            // addArgument skips null values.
            addArgument("video_url", videoUrl);
            addArgument("reason", reason);
            addArgument("type", type);
        }

        //聊天举报图片
        public UploadWithFile(int uid, File face) {
            // Posts to a different path than the report constructor, with only the peer uid and
            // the image.
            super(ServerInfo.getImgServerUrl() + "?r=room/sendimg_v2");
            addArgument("peeruid", uid);
            addFileWrapper(face, MediaType.parse(MIEM_TYPE_IMAGE));
        }

        @Override
        protected String generateResult() {
            return null;
        }
    }
}
