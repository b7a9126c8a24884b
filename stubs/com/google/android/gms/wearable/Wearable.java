// Stand-in for Google Play services' Wearable: entry point of the in-process wearable data layer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = WearableDataLayer.DATA_API;
    public static final MessageApi MessageApi = WearableDataLayer.MESSAGE_API;
    public static final NodeApi NodeApi = WearableDataLayer.NODE_API;

    private Wearable() {
    }
}
