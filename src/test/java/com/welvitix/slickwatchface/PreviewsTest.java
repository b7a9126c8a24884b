/*
 * Robolectric checks of MainActivity's watch-face pager and its previews. Each setUp starts the
 * stub server, resets the app singletons, pins the device clock to 13:05 tomorrow, builds the
 * activity and waits until the badge reads "9". The helpers go from a pager position to its
 * fragment, from the fragment to its preview widget, and from the widget to its background image.
 * fileShown tells which stub data file that background was decoded from by comparing bytes, and
 * download fetches themes through ThemeDownloadDetailManager until the pager holds one page per
 * theme plus the built-in first page. The tests check hand rotation, dimmed toggling on tap, the
 * 24-hour switch and the watch shape messages.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.utils.ThemeDownloadDetailManager;
import com.welvitix.slickwatchface.widgets.CustomSwitch;
import com.welvitix.slickwatchface.widgets.RoundableImageView;
import com.welvitix.slickwatchface.widgets.WatchFaceFragment;
import com.welvitix.slickwatchface.widgets.WatchPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The watch-face previews, the 24-hour switch in the preview and the watch shape. */
@RunWith(RobolectricTestRunner.class)
public class PreviewsTest {
    /** By stub server theme id (= its layout): the theme's data folder and its preview widget. */
    private static final String[] DIRS = {null, "window", "ambient", "tron", "galaxy", "captain", "digital",
            "digital_top", "cyan", "goat_year"};
    /**
     * Indexed by theme id like DIRS; index 0 is the built-in Shine page, and ids 6 and 7 share the
     * Digital widget class.
     */
    private static final String[] WIDGETS = {"Shine", "Window", "Ambient", "Tron", "Galaxy", "Captain", "Digital",
            "Digital", "Cyan", "GoatYear"};

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The server starts and the singletons reset before the activity is built, so the activity's
     * first theme load reaches the fresh stub and state.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.resetSingletons();
        // The device clock at 13:05 local time (it only moves forward: tomorrow).
        SystemClock.setCurrentTimeMillis(LocalDate.now().plusDays(1).atTime(13, 5)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The badge holds "9" only once the theme list has arrived, and every test relies on the
        // pager being filled.
        AppTestSupport.waitFor("the theme list", () -> activity.badgeTv != null
                && "9".equals(activity.badgeTv.getText().toString()));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewPager);
    }

    /**
     * Switches pages without animation, then idles the main looper so the adapter has created the
     * fragment before getFragment looks it up.
     */
    private WatchFaceFragment page(int position) {
        pager().setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((WatchPagerAdapter) pager().getAdapter()).getFragment(position);
    }

    private static View widget(WatchFaceFragment page) {
        // The frame view holds the preview widget as its first child.
        return ((ViewGroup) page.getView().findViewById(R.id.watch_face_backround_img)).getChildAt(0);
    }

    private static ImageView background(View widget) {
        return widget.findViewById(R.id.image_background);
    }

    /** The theme's stub server file that the preview's background was decoded from, or null. */
    private static String fileShown(String dir, View widget) throws IOException {
        // Robolectric records the bytes a bitmap was decoded from. The loop returns the name of
        // the first file in the theme's folder with identical content, or null if none matches.
        byte[] shown = shadowOf(((BitmapDrawable) background(widget).getDrawable()).getBitmap()).getCreatedFromBytes();
        for (File file : new File("stubs/stubserver/data", dir).listFiles()) {
            if (Arrays.equals(Files.readAllBytes(file.toPath()), shown)) {
                return file.getName();
            }
        }
        return null;
    }

    /** Downloads as the shop does and waits (up to 90 s: nine themes are ~190 files) for the pages. */
    private void download(int... ids) throws InterruptedException {
        for (int id : ids) {
            ThemeDownloadDetailManager.sharedInstance().downloadTheme(id);
        }
        // Deadline of 90 seconds, expressed in nanoseconds.
        long end = System.nanoTime() + 90_000_000_000L;
        // Page 0 is always Shine, so n downloaded themes give 1 + n pages. Each turn advances the
        // looper 50 ms of virtual time so posted callbacks run, and sleeps 20 ms of real time so
        // the download threads make progress.
        while (pager().getAdapter().getCount() < 1 + ids.length) {
            assertTrue("timed out waiting for the downloaded themes in the pager", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 + ids.length, pager().getAdapter().getCount());
    }

    /**
     * The expected rotations drop the half degree: at 13:05 this is 30*13 + 2 = 392, as the
     * captain test's (int) formula gives (int) (390 + 2.5) = 392.
     */
    @Test
    public void shinePreviewShowsItsDrawablesWithHourHandFollowingDeviceTime() {
        View shine = widget(page(0));
        assertEquals("ShineWidget", shine.getClass().getSimpleName());
        assertEquals(R.drawable.bg, shadowOf(background(shine).getDrawable()).getCreatedFromResId());
        // 13:05: 30 degrees an hour and half a degree a minute.
        assertEquals(30 * 13 + 2, shine.findViewById(R.id.image_hour).getRotation(), 0.01f);
        // The preview's own ticks follow the clock: 14:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // After an hour of looper time the widget's own ticking shows 14:05: 420 + 2 = 422.
        assertEquals(30 * 14 + 2, shine.findViewById(R.id.image_hour).getRotation(), 0.01f);
    }

    /**
     * The pager order of the nine themes is not fixed, so each page's theme id is read back. The
     * set must end with 9 distinct ids.
     */
    @Test
    public void downloadedThemeOfEachLayoutPreviewsItsStoredFilesAndTapTogglesDimmed() throws Exception {
        download(1, 2, 3, 4, 5, 6, 7, 8, 9);
        Set<Integer> ids = new HashSet<>();
        for (int position = 1; position <= 9; position++) {
            WatchFaceFragment page = page(position);
            int id = page.getThemeId();
            ids.add(id);
            View widget = widget(page);
            assertEquals(WIDGETS[id] + "Widget", widget.getClass().getSimpleName());
            String active = fileShown(DIRS[id], widget);
            // The undimmed background must be one of the theme's "bg" files other than the dimmed
            // one. Its name is kept so the second tap can be checked against it.
            assertTrue(id + " shows " + active, active != null && active.startsWith("bg") && !active.contains("dimmed"));

            View frame = page.getView().findViewById(R.id.watch_face_backround_img);
            // The first tap switches to bg_dimmed.png, and the second restores the exact file
            // shown before.
            frame.performClick();
            assertEquals("bg_dimmed.png", fileShown(DIRS[id], widget));
            frame.performClick();
            assertEquals(active, fileShown(DIRS[id], widget));
        }
        assertEquals(9, ids.size());
    }

    /**
     * Theme 6 is the only download, so it sits at page 1.
     */
    @Test
    public void twentyFourHourSwitchRedrawsDigitalPreview() throws Exception {
        download(6);
        CustomSwitch switch24 = activity.findViewById(R.id.setting_24_hour_format_switch);
        // Two clicks cover both switch states whatever the starting state. The expectation follows
        // isOn(): 13:05 in 24-hour mode and 01:05 in 12-hour mode.
        for (int i = 0; i < 2; i++) {
            switch24.performClick();
            TextView hour = widget(page(1)).findViewById(R.id.text_hour);
            assertEquals(switch24.isOn() ? "13:05" : "01:05", hour.getText().toString());
        }
    }

    /**
     * Sends a /WEAR_SHAPE message through the Wearable API, idles the looper, and then checks both
     * the Shine background's rounding and the watch outline drawable on the main screen.
     */
    private void assertShapeAfterMessage(boolean round, byte... data) {
        Wearable.MessageApi.sendMessage(WatchfaceService.sharedService().getGoogleApiClient(), "local-node",
                "/WEAR_SHAPE", data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(round, ((RoundableImageView) background(widget(page(0)))).isRounded);
        ImageView watch = activity.findViewById(R.id.watch_face_shape_background_image_view);
        assertEquals(round ? R.drawable.img_roundwatch : R.drawable.img_rectanglewatch,
                shadowOf(watch.getDrawable()).getCreatedFromResId());
    }

    /**
     * Theme 5 is the only download, so it sits at page 1. It starts at 392 degrees, as Shine does.
     */
    @Test
    public void captainPreviewHourHandFollowsTheMinutes() throws Exception {
        download(5);
        View captain = widget(page(1));
        assertEquals(30 * 13 + 2, captain.findViewById(R.id.image_hour).getRotation(), 0.01f);
        // To about 13:30:30, halfway between the minute ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25).plusSeconds(30));
        // The expected value comes from the clock at the moment of the assert. For about 13:30:30
        // it is (int) (390 + 15) = 405, and the half-minute offset keeps the reading clear of a
        // minute change.
        android.text.format.Time now = new android.text.format.Time();
        now.setToNow();
        assertEquals((int) (30 * now.hour + 0.5f * now.minute),
                captain.findViewById(R.id.image_hour).getRotation(), 0.01f);
    }

    @Test
    public void wearShapeMessageSwitchesPreviewsAndWatchBackground() {
        // A bonded device whose name is unavailable matches no known watch.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Registers one bonded device under an arbitrary hardware address.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55")));
        // Pausing and resuming runs the activity's resume path again, now with the bonded device
        // in place.
        controller.pause().resume();
        // Once connected, the service has taken the paired watch's shape (none known: square).
        AppTestSupport.waitFor("the Play services connection",
                () -> WatchfaceService.sharedService().getGoogleApiClient().isConnected());
        // A single byte 0 makes both the previews and the outline round.
        assertShapeAfterMessage(true, (byte) 0);
        // A single byte 1 makes them square. This step comes before the two-byte case so that
        // "ignored" can be seen as staying square.
        assertShapeAfterMessage(false, (byte) 1);
        // A message that is not one byte long is ignored.
        assertShapeAfterMessage(false, (byte) 0, (byte) 0);
    }
}
