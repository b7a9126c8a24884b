package com.welvitix.slickwatchface.utils;

import java.util.Collection;

/**
 * Null-safe size checks: a null list or array counts as empty, with size 0.
 */
public class Lists {

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int size(byte[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmpty(Collection<?> list) {
        return size(list) == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return size(array) == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return size(array) == 0;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(byte[] array) {
        return !isEmpty(array);
    }
}
