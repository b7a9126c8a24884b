// Stand-in for Google Play services' MessageEvent: a received message.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
