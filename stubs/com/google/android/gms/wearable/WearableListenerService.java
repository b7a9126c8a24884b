// Stand-in for Google Play services' WearableListenerService: while created it is a running
// listener of the in-process data layer, and data items put by the phone side reach its
// onDataChanged on a worker thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements DataApi.DataListener,
        MessageApi.MessageListener, NodeApi.NodeListener {

    @Override
    public void onCreate() {
        super.onCreate();
        WearableDataLayer.addListenerService(this);
    }

    @Override
    public void onDestroy() {
        WearableDataLayer.removeListenerService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
