/*
 * Holds one value of any type in a public field that callers can read and reassign.
 */
package com.welvitix.slickwatchface.models;

public class MutableObject<T> {
    public T value;

    public MutableObject(T v) {
        value = v;
    }
}
