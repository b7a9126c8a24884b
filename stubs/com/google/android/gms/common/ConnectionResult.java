// Stand-in for Google Play services' ConnectionResult: the outcome of connecting a client to the
// in-process Play services stand-in, which always connects.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }
}
