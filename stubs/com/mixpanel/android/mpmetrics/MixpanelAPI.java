// Stand-in for the Mixpanel analytics client: logs the events locally and sends nothing off the machine.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per token. Super properties are kept and logged with every later event.
 */
public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> sInstances = new HashMap<String, MixpanelAPI>();

    private final JSONObject mSuperProperties = new JSONObject();

    private MixpanelAPI() {
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            sInstances.put(token, instance);
        }
        return instance;
    }

    /** properties may be null. */
    public synchronized void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + (properties == null ? "{}" : properties)
                + " super " + mSuperProperties);
    }

    /** Adds only the properties not registered yet. */
    public synchronized void registerSuperPropertiesOnce(JSONObject superProperties) {
        Iterator<String> keys = superProperties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!mSuperProperties.has(key)) {
                try {
                    mSuperProperties.put(key, superProperties.get(key));
                } catch (JSONException e) {
                    Log.w(TAG, "registerSuperPropertiesOnce " + key, e);
                }
            }
        }
    }

    public void flush() {
        // Events are only logged, so nothing is queued.
        Log.d(TAG, "flush");
    }
}
