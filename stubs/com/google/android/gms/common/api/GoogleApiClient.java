// Stand-in for Google Play services' GoogleApiClient: a client of the in-process Play services
// stand-in. Connecting always succeeds; the connection callbacks run on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GoogleApiClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private int mState = DISCONNECTED;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns at once; the client is connected and onConnected called on the main thread.
     */
    public void connect() {
        synchronized (this) {
            if (mState != DISCONNECTED) {
                return;
            }
            mState = CONNECTING;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (GoogleApiClient.this) {
                if (mState != CONNECTING) {
                    return;
                }
            }
            onConnectionEstablished();
        });
    }

    /**
     * Connects at once (the stand-in has nothing to wait for) and reports success.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // The timeout and unit are ignored and this never waits, whereas Play services'
        // blockingConnect waits up to that timeout for the connection to finish.
        onConnectionEstablished();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        synchronized (this) {
            mState = DISCONNECTED;
        }
    }

    public synchronized boolean isConnected() {
        return mState == CONNECTED;
    }

    private void onConnectionEstablished() {
        synchronized (this) {
            if (mState == CONNECTED) {
                return;
            }
            mState = CONNECTED;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            // The api is dropped, so a client built with none still connects, whereas Play
            // services' build() throws when no API was added.
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        /**
         * The stand-in never fails to connect, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, new ArrayList<>(mConnectionCallbacks));
        }
    }
}
