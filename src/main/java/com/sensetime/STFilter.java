/*
 * Prepares a shared native human-action instance: init copies the sticker and model files, records
 * the license result, then creates the instance from the track model path. All state is static, so
 * every STFilter shares one context, one native object, the auth flag and the sticker list, and
 * the most recently constructed context is the one used. Other code reads this state through the
 * static getters.
 */
package com.sensetime;

import android.content.Context;

import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobilebeauty.utils.FileUtils;
import com.sensetime.stmobilebeauty.utils.STLicenseUtils;

import java.util.List;

import org.webrtc.Logging;

public class STFilter {
    /**
     * Created at class load; destory releases its native side, but the reference stays non-null.
     */
    private static STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();
    private static Context applicationContext;
    private static boolean authFail = false;
    private static List<String> mStickerPathList = null;

    public STFilter(Context context)
    {
        // Overwrites the shared static context for every STFilter.
        applicationContext = context;
    }

    /**
     * The files are copied before initHumanAction reads the model path, and getStickerPathList
     * returns null until this runs.
     */
    public void init()
    {
        mStickerPathList = FileUtils.copyStickerFiles(applicationContext);
        FileUtils.copyModelFiles(applicationContext);
        initAuth();
        initHumanAction();
    }

    public void destory()
    {
        if (mSTHumanActionNative != null) {
            mSTHumanActionNative.destroyInstance();
        }
    }

    public static STMobileHumanActionNative getSTHumanActionNative()
    {
        return mSTHumanActionNative;
    }

    public static boolean getAuthStatus(){
        return authFail;
    }

    public static List<String> getStickerPathList() {
        return mStickerPathList;
    }

    private void initHumanAction() {
        int config = 49;
        int ret = mSTHumanActionNative.createInstance(FileUtils.getTrackModelPath(applicationContext), config);
        Logging.d("STFilter", "the result for createInstance for HumanAction is " + ret);
    }

    /**
     * authFail is true exactly when checkLicense returns false; init still goes on to create the
     * instance afterwards.
     */
    private void initAuth() {
        boolean ret = STLicenseUtils.checkLicense(applicationContext);
        if (!ret) {
            authFail = true;
        } else {
            authFail = false;
        }
    }
}
