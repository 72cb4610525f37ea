/*
 * Requests the permissions listed in the launching intent's extra as soon as it is created. It
 * finishes with RESULT_OK only when the result array is non-empty and every entry is granted, and
 * with PERMISSIONS_DENIED otherwise.
 */
package com.welnora.beautify.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 申请 Intent 中 extra_permission 所列的权限：全部授予返回 RESULT_OK，否则返回 PERMISSIONS_DENIED
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String[] MEDIA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] SMS_PERMISSIONS = {Manifest.permission.READ_SMS};

    private static final String EXTRA_PERMISSIONS = "com.welnora.beautify.permission.extra_permission";
    /**
     * The value 1 differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so callers
     * can tell denial apart from both.
     */
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this one request is made, and the result handler does not check the code.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 请求被打断时 grantResults 为空，按拒绝处理
        int result = grantResults.length > 0 ? RESULT_OK : PERMISSIONS_DENIED;
        // Any single refusal decides the result; for example, {GRANTED, DENIED} gives
        // PERMISSIONS_DENIED.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
