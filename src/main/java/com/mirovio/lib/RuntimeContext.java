/*
 * Keeps the Application in static fields so code without a Context can reach preferences,
 * resources, strings, external storage, system services and the channel name. Every getter reads
 * what init stored. Before init, getApplication and getChannelName return null, and the others
 * throw a NullPointerException because they call through the null Application.
 */
package com.mirovio.lib;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Static access to the application. App.onCreate calls init(this) before anything else.
 */
public class RuntimeContext {
    private static Application sApplication;
    /**
     * Null only before init. Afterwards it is never null, since both fallback paths store the
     * empty string.
     */
    private static String sChannelName;

    /**
     * The channel is the manifest meta-data UMENG_CHANNEL, "" when it is absent.
     */
    public static void init(Application application) {
        sApplication = application;
        try {
            Bundle metaData = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data. getString also gives ""
            // when the key is missing, null or not a string.
            sChannelName = metaData == null ? "" : metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            sChannelName = "";
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sApplication);
    }

    public static Resources getResources() {
        return sApplication.getResources();
    }

    public static String getString(int resId) {
        return sApplication.getString(resId);
    }

    public static File getStorageHome() {
        // Null when shared external storage is unavailable, so files built on it need a null
        // check.
        return sApplication.getExternalFilesDir(null);
    }

    public static String getChannelName() {
        return sChannelName;
    }

    public static Object getSystemService(String name) {
        return sApplication.getSystemService(name);
    }
}
