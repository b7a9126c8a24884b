// Stand-in for Google Play services' wearable Asset: a blob attached to a data item; here it
// carries its bytes along.
package com.google.android.gms.wearable;

import java.io.Serializable;

public class Asset implements Serializable {
    final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    /**
     * Returns null when there are no bytes.
     */
    public static Asset createFromBytes(byte[] data) {
        return data == null ? null : new Asset(data);
    }
}
