package com.welvitix.slickwatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvitix.slickwatchface.utils.ConnectionUtils;
import com.welvitix.slickwatchface.utils.OttoUtils;

/**
 * Receives connectivity changes and posts a NetworkConnectedEvent on the bus whenever the network
 * is up, so a theme refresh that got stuck without network can run again.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionUtils.isNetworkAvailable(context)) {
            OttoUtils.postEvent(new NetworkConnectedEvent());
        }
    }

    public static class NetworkConnectedEvent {
    }
}
