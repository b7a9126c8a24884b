/*
 * Tests the location settings of MainActivity. The Screens rule resets state and starts the stub
 * server before each test, starts activities through Robolectric and destroys them afterwards. The
 * pick of a manual city is driven through LocationActivity's search list, with its result handed
 * back to MainActivity by hand, and the auto-location switch is driven from a shadowed last-known
 * GPS fix. settle waits on Volley's pending requests, and storedWeather reads back the weather the
 * stub server replied.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.*;
import android.widget.*;

import com.welvitix.slickwatchface.models.TransferModel;
import com.welvitix.slickwatchface.utils.ObjectParsingUtils;
import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The manual city through LocationActivity, and the auto-location switch. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** Fresh app state and the stub server; started screens closed after. Also for the other two tests. */
    static class Screens extends ExternalResource {
        /**
         * Every activity started through start, destroyed in order by after.
         */
        final List<ActivityController<?>> started = new ArrayList<>();

        @Override
        protected void before() {
            // As a JUnit rule this runs before each test, so singletons from an earlier test never
            // carry over.
            AppTestSupport.resetSingletons();
            AppTestSupport.startServer();
        }

        @Override
        protected void after() {
            started.forEach(controller -> controller.pause().stop().destroy());
        }

        <T extends Activity> T start(Class<T> type, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        }

        /** MainActivity with a manual city stored as it saves its settings, its first requests answered. */
        MainActivity startMain(String city) {
            TransferModel settings = new TransferModel();
            // Auto-location off, so MainActivity uses the stored city for its weather request.
            settings.setAutoLocation(false);
            settings.setLocationName(city);
            SharedPreferencesUtils.sharedInstance().saveInfo(MainActivity.KEYS_SETTINGS,
                    ObjectParsingUtils.getJSONStringFromTransferModel(settings));
            MainActivity main = start(MainActivity.class, null);
            // Waits until the first weather and theme list replies have arrived, so the callers
            // see stored weather at once.
            settle();
            return main;
        }
    }

    @Rule
    public final Screens screens = new Screens();

    /** The weather name WeatherModel stored, null before any. */
    static String storedWeather() {
        return SharedPreferencesUtils.sharedInstance().getInfo("weather_main", null);
    }

    /** Runs until every request of the app's Volley queue (weather, theme list) is answered. */
    static void settle() {
        // Volley's private set of requests that are queued or in flight; it empties once every
        // reply has been delivered.
        Set<?> pending = ReflectionHelpers.getField(
                ReflectionHelpers.getField(RequestUtils.sharedUtils(), "_sharedQueue"), "mCurrentRequests");
        AppTestSupport.waitFor("the app's requests", () -> {
            // Volley changes this set while holding its lock, so the read takes the same lock.
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedCityIsShownAndItsWeatherStored() {
        MainActivity main = screens.startMain("New York");
        // The stub server's weather for New York.
        assertEquals("clearsky", storedWeather());

        main.findViewById(R.id.settingLocation).performClick();
        // The same intent starts LocationActivity below and identifies the result delivered back
        // to MainActivity.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        LocationActivity location = screens.start(LocationActivity.class, request);
        // Typing into the action bar's SearchView.
        ((TextView) location.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("search_src_text", "id", "android"))).setText("san");

        ListView list = location.getListView();
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The cursor columns are _id, city and country, so column 1 is the city name.
            cities.add(((Cursor) list.getItemAtPosition(i)).getString(1)); // _id, city, country
        }
        assertTrue(cities.toString(), cities.stream().allMatch(city -> city.toLowerCase().contains("san")));
        // Names starting with the text first: Busan, only containing it, last.
        assertEquals(cities.toString(), "Busan", cities.get(cities.size() - 1));

        shadowOf(list).performItemClick(cities.indexOf("San Francisco"));
        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        Intent result = shadowOf(location).getResultIntent();
        assertEquals("San Francisco", result.getStringExtra("city"));

        // Robolectric does not route results between activities, so the result is delivered to
        // MainActivity by hand.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("San Francisco", text(main, R.id.txtLocation));
        settle();
        assertEquals("lightrain", storedWeather());
    }

    @Test
    public void emptyOrCancelledPickLeavesTheCity() {
        MainActivity main = screens.startMain("New York");
        main.findViewById(R.id.settingLocation).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        // An OK result with an empty city and a cancelled result with a city must both be ignored.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", ""));
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("city", "London"));

        assertEquals("New York", text(main, R.id.txtLocation));
        // Checks the saved settings as well as the label, so neither result was persisted.
        assertEquals("New York", MainActivity.getSettings().getLocationName());
    }

    @Test
    public void autoLocationUsesTheLastKnownFixAndTheRepliedCity() {
        Location chicago = new Location(LocationManager.GPS_PROVIDER);
        chicago.setLatitude(41.88);
        chicago.setLongitude(-87.63);
        // The last-known fix that MainActivity reads when auto-location is switched on.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, chicago);

        MainActivity main = screens.startMain("San Francisco");
        main.findViewById(R.id.settingAutoLocation).performClick();
        settle();
        assertEquals("Chicago", text(main, R.id.txtLocation));
        // The city and the weather both come from the stub server's replies for those coordinates.
        assertEquals("snow", storedWeather());
    }
}
