/*
 * Launches the phone app for a person to look at rather than to assert on. It starts the stub
 * server and prints its address, turns on real view animations, and moves the device clock to the
 * current time. It then resolves the launcher activity from the package manager's launch intent
 * and starts it with that intent. After the pager appears and about three seconds pass, it writes
 * the screen to a PNG file and prints every text found in the view tree.
 */
package com.welvitix.slickwatchface;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the phone app as a user would (README): the stub server runs, Android (Robolectric) launches
 * the manifest's launcher activity, and the screen is written to target/phone-app.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPhoneApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server at " + AppTestSupport.startServer().baseUrl());
        ShadowView.setUseRealViewAnimations(true);
        // Robolectric's clock starts at a fixed time: the device shows the real one.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Takes the class name from the launch intent's component instead of naming MainActivity
        // here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The cast assumes the launcher activity is a MainActivity.
        AppTestSupport.waitFor("the theme list", () -> false == ((MainActivity) activity).isFinishing()
                && activity.findViewById(R.id.viewPager) != null);
        AppTestSupport.waitFor("a few seconds", new java.util.function.BooleanSupplier() {
            // The field is set when the supplier is created, so the three seconds are counted from
            // that point on.
            final long until = System.currentTimeMillis() + 3000;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > until;
            }
        });
        File png = AppTestSupport.writePng(activity.getWindow().getDecorView().getRootView(), "target/phone-app.png");
        List<String> texts = new ArrayList<>();
        AppTestSupport.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen texts: " + texts);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
