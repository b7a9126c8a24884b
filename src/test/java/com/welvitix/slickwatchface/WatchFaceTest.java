/*
 * Runs SlickWatchFaceService's engine with the test playing the watch host. The test creates the
 * engine, drives visibility and ambient changes, and reads the shown face through reflection on
 * the engine's mWidgetView and each widget's mWatchface. AssetDownloaderService runs alongside, so
 * data items put through Wearable.DataApi reach the watch side and rebuild the face. Two further
 * tests inflate face layouts directly and tick them with fixed times, checking hand rotation and
 * the weather glyph without any engine.
 */
package com.welvitix.slickwatchface;

import static com.welvitix.slickwatchface.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.welvitix.slickwatchface.utils.AssetDownloaderService;
import com.welvitix.slickwatchface.utils.WearDataLayerUtils;
import com.welvitix.slickwatchface.watchface.models.Watchface;
import com.welvitix.slickwatchface.watchface.widget.DigitalWidget;
import com.welvitix.slickwatchface.watchface.widget.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** SlickWatchFaceService's engine drawing the watch's theme, the host played here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchFaceTest {
    /**
     * The watch-side receiver of the phone's data items, destroyed in tearDown together with the
     * engine.
     */
    private ServiceController<AssetDownloaderService> watch;
    private CanvasWatchFaceService.Engine engine;

    @After
    public void tearDown() {
        // Only the first test sets engine; the layout tests never create an engine or the service,
        // so there is nothing to destroy after them.
        if (engine != null) {
            engine.onDestroy();
            watch.destroy();
        }
    }

    @Test
    public void drawsTheWatchThemeRedrawsOnBroadcastsAndDimsInAmbient() throws Exception {
        AppTestSupport.resetSingletons();
        // 10:00:05, daytime: the weather icons are the day ones.
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2031, 3, 3, 10, 0, 5)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // Created before the engine so that the settings and theme items sent below have a
        // receiver.
        watch = Robolectric.buildService(AssetDownloaderService.class).create();
        SlickWatchFaceService service = Robolectric.buildService(SlickWatchFaceService.class).create().get();
        engine = service.onCreateEngine();
        // The engine gets its own surface holder, as a watch host would hand it.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // Becoming visible has already drawn a frame.
        assertNotNull(engine.getLastDrawnBitmap());
        // Compares the drawable's source resource id, so the check holds whatever the bitmap looks
        // like.
        assertEquals(R.drawable.bg, shownResId(R.id.image_background));
        engine.onAmbientModeChanged(true);
        assertEquals(R.drawable.bg_dimmed, shownResId(R.id.image_background));
        // Returns to interactive mode so the later background checks start from bg.
        engine.onAmbientModeChanged(false);

        // Keeps the current widget so that the rebuild can be seen as a different object.
        View shine = widget();
        PutDataMapRequest settings = PutDataMapRequest.create("/SETTINGS");
        settings.getDataMap().putString("settings_weather", "snow");
        // The settings item reaches AssetDownloaderService, which rebuilds the face with the new
        // weather.
        Wearable.DataApi.putDataItem(null, settings.asPutDataRequest());
        waitFor("the rebuilt face", () -> widget() != shine);
        // The daytime clock set above picks the day snow icon.
        assertEquals(R.drawable.ico_day_snow, shownResId(R.id.image_weather));

        // Sends downloaded theme 6 from the phone side, and the empty callback ignores the result.
        WearDataLayerUtils.syncThemeAndSettings(ApplyToWatchTest.putDownloadedTheme(6), null, null, r -> { });
        waitFor("the Digital face", () -> widget() instanceof DigitalWidget);
        // Theme 6's background now comes from the watch's stored file rather than from a resource.
        assertShowsWatchFile("6", "bg");
        engine.onAmbientModeChanged(true);
        assertShowsWatchFile("6", "bg_dimmed");
    }

    @Test
    public void facesWaitForTheirThemeAndTheHourHandFollowsTheMinutes() {
        for (int layout : new int[] {R.layout.galaxy, R.layout.captain, R.layout.ambient}) {
            // Inflated with no parent, and each layout's root is cast to Widget.
            Widget face = (Widget) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
            // A tick before the theme and weather are set (Ambient reloads its images on a new hour).
            face.onTimeChanged(time(10, 0));
            // The theme and weather set here are used by the ticks that follow.
            face.setThemeID(4);
            face.setAttributes("snow", 0);
            face.onTimeChanged(time(10, 0));
            face.onTimeChanged(time(10, 30));
            // The hour hand turns 30 degrees per hour plus half a degree per minute, so at 10:30
            // it sits at 300 + 15 = 315 degrees, within 0.01.
            assertEquals(30 * 10 + 15, face.findViewById(R.id.image_hour).getRotation(), 0.01f);
        }
    }

    @Test
    public void goatYearShowsTheRainGlyphInLightRain() {
        Widget face = (Widget) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.goat_year, null);
        face.setThemeID(9);
        face.setAttributes("lightrain", 0); // the phone's name for rain (weather icon 10d)
        face.onTimeChanged(time(10, 0));
        assertEquals("c", ((TextView) face.findViewById(R.id.text_weather)).getText().toString());
    }

    /**
     * android.text.format.Time.set takes (second, minute, hour, monthDay, month, year) with a
     * 0-based month, so this is 3 March 2031, the same day as in the first test.
     */
    private static Time time(int hour, int minute) {
        Time time = new Time();
        time.set(0, minute, hour, 3, 2, 2031);
        return time;
    }

    private View widget() {
        try {
            // getDeclaredField searches only the engine's runtime class. A missing field fails the
            // test as an AssertionError rather than needing a throws clause.
            Field field = engine.getClass().getDeclaredField("mWidgetView");
            field.setAccessible(true);
            return (View) field.get(engine);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int shownResId(int id) {
        // The Robolectric shadow records which resource the drawable was created from.
        return shadowOf(((ImageView) widget().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The background shows the bitmap of the watch's stored file of that name (the model caches it by name). */
    private void assertShowsWatchFile(String themeId, String prefix) throws Exception {
        Widget face = (Widget) widget();
        Field model = Widget.class.getDeclaredField("mWatchface");
        model.setAccessible(true);
        File[] files = new File(face.getContext().getDir("themes", Context.MODE_PRIVATE), themeId)
                .listFiles((dir, name) -> name.startsWith(prefix + "."));
        // Exactly one stored file must carry that name.
        assertEquals(1, files.length);
        ImageView background = (ImageView) face.findViewById(R.id.image_background);
        // assertSame needs the very Bitmap the model cached for that file, not an equal copy.
        assertSame(((Watchface) model.get(face)).getBitmap(files[0]), ((BitmapDrawable) background.getDrawable()).getBitmap());
    }
}
