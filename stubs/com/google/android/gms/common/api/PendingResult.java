// Stand-in for Google Play services' PendingResult: the result of a call to the in-process Play
// services stand-in.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    /**
     * Blocks until the result is ready; do not call on the main thread.
     */
    R await();

    /**
     * The callback is posted to the main thread once the result is ready.
     */
    void setResultCallback(ResultCallback<R> callback);
}
