// Stand-in for SenseTime's STMobileHumanActionNative (face tracker): tracks nothing; createInstance fails
// when the model file is missing.
package com.sensetime.stmobile;

import java.io.File;

public class STMobileHumanActionNative {
    private static final int ST_OK = 0;
    private static final int ST_E_FAIL = -1;

    public int createInstance(String modelPath, int config) {
        return modelPath != null && new File(modelPath).isFile() ? ST_OK : ST_E_FAIL;
    }

    /** createInstance holds nothing, so there is nothing to free. */
    public void destroyInstance() {
    }
}
