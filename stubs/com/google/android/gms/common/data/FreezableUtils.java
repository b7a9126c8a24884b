// Stand-in for Google Play services' FreezableUtils: freezes every element of a buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

    private FreezableUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (E element : iterable) {
            frozen.add(element.freeze());
        }
        return frozen;
    }
}
