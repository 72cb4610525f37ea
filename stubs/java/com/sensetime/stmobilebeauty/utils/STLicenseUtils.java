// Stand-in for the SenseTime demo's STLicenseUtils: reads the licence file from the assets and refuses
// it, since this stand-in holds no vendor key to verify one; none ships.
package com.sensetime.stmobilebeauty.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class STLicenseUtils {
    private static final String TAG = "STLicenseUtils";
    private static final String LICENSE_NAME = "SenseME.lic";

    public static boolean checkLicense(Context context) {
        try {
            InputStream in = context.getAssets().open(LICENSE_NAME);
            in.close();
            Log.e(TAG, LICENSE_NAME + " cannot be verified: refused");
        } catch (IOException e) {
            Log.e(TAG, "no licence " + LICENSE_NAME + ": refused");
        }
        return false;
    }
}
