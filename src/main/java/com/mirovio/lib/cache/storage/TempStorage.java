package com.mirovio.lib.cache.storage;

import com.mirovio.lib.RuntimeContext;
import com.welnora.stat.util.StatFileUtil;

import java.io.File;

/**
 * A new file named prefix + time + "." + extension in the storage home.
 */
public class TempStorage {
    private final String mPrefix;
    private final String mExtension;

    public TempStorage(String prefix, String extension) {
        mPrefix = prefix;
        mExtension = extension;
    }

    public File getFile() {
        return StatFileUtil.createRealTimeFile(RuntimeContext.getStorageHome(), mPrefix, null, mExtension);
    }
}
