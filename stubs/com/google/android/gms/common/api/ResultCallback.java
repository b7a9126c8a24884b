// Stand-in for Google Play services' ResultCallback: called on the main thread with a result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
