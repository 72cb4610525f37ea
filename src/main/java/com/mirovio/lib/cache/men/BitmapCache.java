package com.mirovio.lib.cache.men;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirovio.lib.util.BitmapUtil;

import java.io.File;

public class BitmapCache {

    /**
     * True if an ARGB_8888 bitmap of w x h fits in the memory the VM has left.
     */
    public static boolean prepareMemoryBeforeLoadBitmap(int w, int h) {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return 4L * w * h < free;
    }

    /**
     * Decodes the file within maxW x maxH as the mode says; null if it cannot be decoded.
     */
    public static Bitmap loadBitmap(String key, File file, int maxW, int maxH, BitmapUtil.ResizeMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxW
                || options.outHeight / (options.inSampleSize * 2) >= maxH) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }
}
