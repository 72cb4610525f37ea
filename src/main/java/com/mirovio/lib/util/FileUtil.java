/*
 * Fetches a URL on a new thread with HttpURLConnection and saves the body to a file, then runs a
 * completion step. For an update the step opens the package installer; for a sticker it posts
 * MSG_DOWNLOAD_DONE with the path. Both entry points share download, which on any IOException or
 * non-200 status deletes the file and sends MSG_DOWNLOAD_FAILED instead. The completion Runnable
 * runs on the download thread, not the handler's.
 */
package com.mirovio.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.mirovio.lib.RuntimeContext;
import com.welnora.stat.util.StatFileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads on a background thread. A failure sends message 985 to the handler.
 */
public class FileUtil {
    public static final int MSG_DOWNLOAD_FAILED = 985;
    public static final int MSG_DOWNLOAD_DONE = 999;

    /**
     * Saves the package in the storage home, then opens the installer.
     */
    public static void downLoadApk(final Context context, String url, Handler handler) {
        // The fixed name means each update download overwrites the previous one.
        final File file = new File(RuntimeContext.getStorageHome(), "update.apk");
        download(url, file, handler, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Saves the file under the url's last path segment in dirPath, then sends message 999 whose
     * data holds the saved file's absolute "path".
     */
    public static void downloadSticker(String url, String dirPath, final Handler handler) {
        // Named after the URL's last path segment, e.g. a URL ending in /a/b/star.png saves as
        // dirPath/star.png.
        final File file = new File(dirPath, Uri.parse(url).getLastPathSegment());
        download(url, file, handler, new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_DONE);
                msg.getData().putString("path", file.getAbsolutePath());
                msg.sendToTarget();
            }
        });
    }

    private static void download(final String url, final File file, final Handler handler, final Runnable onDone) {
        new Thread("FileUtil") {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    StatFileUtil.saveStreamToFile(file, conn.getInputStream());
                } catch (IOException e) {
                    // Deleting here means a failed download leaves no file at that path, partial
                    // or otherwise.
                    file.delete();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                    return;
                }
                // Reached only after the whole stream was saved; the step still runs on this
                // background thread.
                onDone.run();
            }
        }.start();
    }
}
