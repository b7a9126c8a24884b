/*
 * Robolectric tests of MainActivity's start: theme name, settings texts, the state of the Apply
 * button, the 24-hour switch and push registration. setUp starts the stub server and clears
 * singletons, and each test ends with finish, which waits for the theme list refresh that the menu
 * started before destroying the activity. The tests read private MainActivity fields by
 * reflection: the refresh menu item, and the static settings, which are nulled to force a reread
 * of saved preferences.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.utils.Installation;
import com.welvitix.slickwatchface.widgets.CustomSwitch;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The app's start, the 24-hour switch and push registration. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.resetSingletons();
    }

    private static Field field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits for the refresh the menu started to end (no reply lands in a later test), then destroys. */
    static void finish(ActivityController<MainActivity> controller) throws Exception {
        // The refresh menu item; once it exists and is hidden, the refresh has ended.
        Field refreshItem = field("refreshItem");
        AppTestSupport.waitFor("the theme list refresh", () -> {
            try {
                MenuItem item = (MenuItem) refreshItem.get(controller.get());
                return item != null && !item.isVisible();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        controller.pause().stop().destroy();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertApplyButtonGrey(MainActivity activity) {
        assertEquals(activity.getString(R.string.device_disconnected), text(activity, R.id.apply_btn));
        // Checks which drawable resource the frame's background was inflated from, i.e. the grey
        // selector.
        assertEquals(R.drawable.button_selector_grey,
                shadowOf(activity.findViewById(R.id.apply_btn_frame).getBackground()).getCreatedFromResId());
    }

    private static CustomSwitch switch24(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(R.id.setting_24_hour_format_switch);
    }

    @Test
    public void startShowsShineAndSettingsAndApplyButtonState() throws Exception {
        // Disabled before setup, so the first state shown is Bluetooth off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("Shine", text(activity, R.id.themeNameTv));
        assertEquals("San Francisco", text(activity, R.id.txtLocation));
        assertEquals("1 hr", text(activity, R.id.time_interval_textview));
        assertEquals(MainActivity.getSettings().getTimeDisplayMode() == 1, switch24(controller).isOn());
        assertApplyButtonGrey(activity); // Bluetooth off

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Pause and resume make the screen check Bluetooth and Play services again.
        controller.pause().resume();
        AppTestSupport.waitFor("Play services", () -> WatchfaceService.sharedService().getGoogleApiClient().isConnected());
        // Still grey: Play services are connected but no watch service was created in this test.
        assertApplyButtonGrey(activity); // Bluetooth on, no watch
        finish(controller);
    }

    @Test
    public void twentyFourHourSwitchIsSavedAndSurvivesRestart() throws Exception {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        boolean was = switch24(controller).isOn();
        switch24(controller).performClick();
        // Clears the cached settings so getSettings reads the saved preferences; if the switch was
        // on, mode 0 is expected, else 1.
        field("settings").set(null, null); // read back what was saved
        assertEquals(was ? 0 : 1, MainActivity.getSettings().getTimeDisplayMode());
        finish(controller);

        field("settings").set(null, null); // as after a process restart
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A new activity built from the saved value shows the flipped state.
        assertEquals(!was, switch24(controller).isOn());
        finish(controller);
    }

    @Test
    public void startRegistersPushIdWithServer() throws Exception {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        String uid = Installation.id(RuntimeEnvironment.getApplication());
        String regid = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register();
        // Passes once the stub server has recorded a device with this installation id and this
        // registration id together.
        AppTestSupport.waitFor("the device registration", () -> StubServer.registeredDevices().stream()
                .anyMatch(device -> uid.equals(device.get("uid")) && regid.equals(device.get("regid"))));
        finish(controller);
    }
}
