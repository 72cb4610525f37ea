// Stand-in for the SenseTime demo's FileUtils: copies the sticker (*.zip) and model (*.model) files shipped
// at the assets root into the app's files dir.
package com.sensetime.stmobilebeauty.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String TRACK_MODEL_NAME = "face_track.model";

    public static List<String> copyStickerFiles(Context context) {
        return copyAssets(context, ".zip", "sticker");
    }

    public static List<String> copyModelFiles(Context context) {
        return copyAssets(context, ".model", "model");
    }

    public static String getTrackModelPath(Context context) {
        return new File(new File(context.getFilesDir(), "model"), TRACK_MODEL_NAME).getAbsolutePath();
    }

    private static List<String> copyAssets(Context context, String suffix, String dirName) {
        List<String> paths = new ArrayList<String>();
        File dir = new File(context.getFilesDir(), dirName);
        try {
            String[] names = context.getAssets().list("");
            for (String name : names == null ? new String[0] : names) {
                if (!name.endsWith(suffix)) {
                    continue;
                }
                File target = new File(dir, name);
                if (!target.exists()) {
                    dir.mkdirs();
                    copy(context.getAssets().open(name), target);
                }
                paths.add(target.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.e(TAG, "copy " + suffix + " assets failed: " + e);
        }
        return paths;
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
