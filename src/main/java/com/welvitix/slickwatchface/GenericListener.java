/*
 * Callback for an async result: onSuccess carries the value, onFailed carries nothing.
 */
package com.welvitix.slickwatchface;

public interface GenericListener<T> {
    public void onSuccess(T result);
    public void onFailed();
}
