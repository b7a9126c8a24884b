// Stand-in for Google Play services' PutDataRequest: a data item to put, by path (wear:<path>).
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri mUri;
    final byte[] mData;

    PutDataRequest(String path, byte[] data) {
        mUri = new Uri.Builder().scheme("wear").path(path).build();
        mData = data;
    }

    public Uri getUri() {
        return mUri;
    }
}
