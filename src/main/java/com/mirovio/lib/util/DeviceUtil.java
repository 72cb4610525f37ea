/*
 * Screen metrics, plus a per-install random id kept in the default preferences through
 * RuntimeContext.
 */
package com.mirovio.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.mirovio.lib.PrefKeys;
import com.mirovio.lib.RuntimeContext;

import java.util.UUID;

public class DeviceUtil {

    /**
     * Screen width and height in pixels.
     */
    public static Pair<Integer, Integer> getDeviceResolution() {
        DisplayMetrics dm = RuntimeContext.getResources().getDisplayMetrics();
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = RuntimeContext.getSharedPreferences().getString(PrefKeys.PREF_KEY_DEVICE_ID, "");
        // An empty stored value counts as missing, so a new UUID replaces it.
        if (Checker.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls read back the same value.
            RuntimeContext.getSharedPreferences().edit().putString(PrefKeys.PREF_KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
