/*
 * Drives MainActivity through LocationTest's Screens rule and checks the refresh interval and the
 * TaskService runs it schedules. Picking an interval in the dialog must update the label and leave
 * exactly one repeating AlarmManager alarm, aimed at TaskService, with the chosen period. A second
 * test fires that alarm's intent by hand and listens on the Wearable DataApi. One run must push a
 * /SETTINGS item carrying the stored weather and the 24-hour flag, and a run after the main screen
 * has been destroyed must push nothing. tearDown removes the data listener and destroys the
 * AssetDownloaderService if a test created one.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import com.google.android.gms.wearable.*;
import com.welvitix.slickwatchface.background.TaskService;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.utils.AssetDownloaderService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The refresh-interval dialog, the TaskService alarm, and what TaskService pushes to the watch. */
@RunWith(RobolectricTestRunner.class)
public class RefreshIntervalTest {

    @Rule
    public final LocationTest.Screens screens = new LocationTest.Screens();
    /**
     * Only the second test creates this service, so tearDown checks for null.
     */
    private ServiceController<AssetDownloaderService> watch;
    private DataApi.DataListener listener;

    @After
    public void tearDown() {
        Wearable.DataApi.removeListener(null, listener);
        if (watch != null) {
            watch.destroy();
        }
    }

    /**
     * Reads the alarms scheduled on Robolectric's AlarmManager shadow.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void pickedIntervalIsShownAndReschedulesTaskService() {
        MainActivity main = screens.startMain("San Francisco");
        // Picks 3 and then 1, so the second pick has to replace the first alarm and the label has
        // to switch between plural and singular.
        for (int hours : new int[] {3, 1}) {
            main.findViewById(R.id.setting_refresh_interval).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((NumberPicker) dialog.findViewById(R.id.update_interval_picker)).setValue(hours);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(hours == 1 ? "1 hr" : "3 hrs", LocationTest.text(main, R.id.time_interval_textview));
            // A single alarm after each pick shows that rescheduling replaces the previous alarm
            // rather than adding another.
            assertEquals(1, alarms().size());
            // For example, 3 hours gives 3 * 3,600,000 = 10,800,000 ms.
            assertEquals(hours * AlarmManager.INTERVAL_HOUR, alarms().get(0).getIntervalMs());
            assertEquals(TaskService.class.getName(),
                    shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void taskServicePushesSettingsOnlyWhileResumed() {
        // Created before the main screen starts, so that a watch side exists when readiness is
        // awaited.
        watch = Robolectric.buildService(AssetDownloaderService.class).create();
        MainActivity main = screens.startMain("San Francisco");
        // The switch starts in 12-hour mode here, so one click makes the pushed flag 1.
        main.findViewById(R.id.setting_24_hour_format_switch).performClick(); // 12 h -> 24 h
        AppTestSupport.waitFor("a connected watch", () -> WatchfaceService.sharedService().isWatchfaceServiceReady());
        assertEquals("lightrain", LocationTest.storedWeather());
        List<DataItem> pushed = new ArrayList<>();
        // Collects every data item from each change event, so the first item is the first push.
        listener = events -> events.forEach(event -> pushed.add(event.getDataItem()));
        Wearable.DataApi.addListener(null, listener);
        // Reuses the intent of the alarm MainActivity scheduled, so the service starts as the
        // alarm would start it.
        Intent alarmIntent = shadowOf(alarms().get(0).operation).getSavedIntent();

        Robolectric.buildService(TaskService.class, alarmIntent).create().startCommand(0, 1);
        AppTestSupport.waitFor("the settings item", () -> !pushed.isEmpty());
        assertEquals("/SETTINGS", pushed.get(0).getUri().getPath());
        DataMap settings = DataMapItem.fromDataItem(pushed.get(0)).getDataMap();
        assertEquals("lightrain", settings.getString("settings_weather"));
        assertEquals(1, settings.getInt("enable_24h_mode"));

        // Once the main screen has left the front, a run of the service sends nothing.
        screens.started.remove(0).pause().stop().destroy();
        pushed.clear();
        Robolectric.buildService(TaskService.class, alarmIntent).create().startCommand(0, 2);
        // Nothing is expected to arrive, so the looper is idled once instead of waited on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pushed.isEmpty());
    }
}
