// Stand-in for Google Play services' DataItem: a path under the node that put it
// (wear://<node id>/<path>) and its data bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
