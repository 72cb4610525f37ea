/*
 * Wraps activity starts so an intent with no matching activity is logged through LLog instead of
 * thrown.
 */
package com.mirovio.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities; an intent that nothing handles is logged instead of crashing.
 */
public class IntentUtil {
    private static final String TAG = "IntentUtil";

    public static void startActivityWrapper(Context context, Intent intent) {
        // Only ActivityNotFoundException is caught; any other exception from the start still
        // propagates.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LLog.e(TAG, e.toString());
        }
    }

    public static void startActivityWrapper(Activity activity, Intent intent, int requestCode) {
        // Same, with the result delivered to the activity's onActivityResult under requestCode.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LLog.e(TAG, e.toString());
        }
    }
}
