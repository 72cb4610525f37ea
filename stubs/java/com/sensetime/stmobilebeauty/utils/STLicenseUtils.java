// Stand-in for the SenseTime demo's STLicenseUtils: refuses the licence, since this stand-in holds no
// vendor key to verify one; none ships.
package com.sensetime.stmobilebeauty.utils;

import android.content.Context;
import android.util.Log;

public class STLicenseUtils {
    private static final String TAG = "STLicenseUtils";
    private static final String LICENSE_NAME = "SenseME.lic";

    public static boolean checkLicense(Context context) {
        Log.e(TAG, LICENSE_NAME + " cannot be verified: refused");
        return false;
    }
}
