// Stand-in for Google Play services' Freezable: an object that can be copied into a form that
// stays valid after its buffer is closed.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
