package com.mirovio.lib.util;

import java.io.File;
import java.util.Collection;

public class Checker {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A file is empty when it is null or does not exist.
     */
    public static boolean isEmpty(File file) {
        return file == null || !file.exists();
    }
}
