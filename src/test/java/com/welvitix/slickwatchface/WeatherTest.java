/*
 * Starts MainActivity for a city through LocationTest.Screens. It checks how a weather reply
 * changes the stored preference and the preview, and that a failed request leaves the stored
 * weather alone. The network test removes the active network before start, then restores it and
 * sends the connectivity broadcast so the theme list runs again.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.*;

import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather reply stored and handed to the preview, a failed request, and the theme list's retry when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Rule
    public final LocationTest.Screens screens = new LocationTest.Screens();

    /** Resource name of the current preview's weather icon. */
    private static String previewWeatherIcon(MainActivity main) {
        ImageView icon = main.findViewById(R.id.image_weather);
        // The icon is named by the resource its drawable was created from, such as an entry
        // containing clearsky.
        return main.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A new city's reply (10d) is stored as lightrain and the current preview redraws with it. */
    @Test
    public void reply10dIsStoredAndTheCurrentPreviewChangesWeather() {
        MainActivity main = screens.startMain("New York");
        // The icon name also serves as the failure message.
        assertTrue(previewWeatherIcon(main), previewWeatherIcon(main).contains("clearsky"));

        main.findViewById(R.id.settingLocation).performClick();
        // The location screen was started for a result, and answering that same intent returns the
        // city to MainActivity.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", "San Francisco"));
        // Waits for the weather request that the new city starts to finish.
        LocationTest.settle();
        assertEquals("lightrain", LocationTest.storedWeather());
        assertTrue(previewWeatherIcon(main), previewWeatherIcon(main).contains("lightrain"));
    }

    @Test
    public void failedRequestLeavesTheStoredWeather() {
        // Seeded before start, so a request that fails must leave it as it is.
        SharedPreferencesUtils.sharedInstance().saveInfo("weather_main", "snow");
        screens.startMain("Atlantis"); // a city the weather server does not know
        assertEquals("snow", LocationTest.storedWeather());
    }

    @Test
    public void themeListRerunsWhenTheNetworkComesBack() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored after the offline start.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = screens.startMain("San Francisco");
        View badge = main.getWindow().getDecorView().findViewById(R.id.badge_info_tv);
        // With no active network at start, the badge is not shown.
        assertNotEquals(View.VISIBLE, badge.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The broadcast tells the app the network is back, and the list then runs again and shows
        // its count.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor("the downloads badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("9", ((TextView) badge).getText().toString());
    }
}
