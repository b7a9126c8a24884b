// Stand-in for Google Play services' GoogleCloudMessaging (push service): registration hands out
// an id made of the package name and a random UUID kept for the instance.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;

    private final String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mRegistrationId = context.getPackageName() + ":" + UUID.randomUUID();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return mRegistrationId;
    }
}
