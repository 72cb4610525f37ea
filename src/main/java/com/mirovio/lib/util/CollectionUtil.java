/*
 * Thin wrappers over Collections that change the given list in place. reverse hands back that same
 * list.
 */
package com.mirovio.lib.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtil {

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    /**
     * Reverses the list in place and returns it.
     */
    public static <T> List<T> reverse(List<T> list) {
        Collections.reverse(list);
        return list;
    }
}
