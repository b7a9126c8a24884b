/*
 * Keeps the running Application in a static field during onCreate so other code can reach it and
 * its context, and hands the context to WatchfaceManager and Flurry at startup.
 */
package com.welvitix.slickwatchface;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;

public class WatchfaceApplication extends Application {

    private static WatchfaceApplication sharedInstance;

    public static WatchfaceApplication sharedInstance() {
        return sharedInstance;
    }

    public static Context getContext() {
        return sharedInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sharedInstance = this;
        WatchfaceManager.setApplicationContext(this);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

}
