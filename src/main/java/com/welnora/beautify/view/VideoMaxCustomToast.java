/*
 * Lazily builds one shared toast from an inflated layout, pinned top-right with a long duration,
 * and returns that same toast on every later call.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.welnora.beautify.R;

public class VideoMaxCustomToast {

    static Toast instance;

    public static Toast getInstance(Context context, int positionX, int positionY) {
        // Only the first call's context and offsets are used; position arguments on later calls
        // are ignored, since the cached toast is returned as is.
        if (instance == null) {
            View toastRoot = LayoutInflater.from(context)
                    .inflate(R.layout.video_max_toast, null);
            instance = new Toast(context);
            instance.setGravity(Gravity.TOP | Gravity.RIGHT, positionX, positionY);
            instance.setDuration(Toast.LENGTH_LONG);
            instance.setView(toastRoot);
        }
        return instance;
    }
}
