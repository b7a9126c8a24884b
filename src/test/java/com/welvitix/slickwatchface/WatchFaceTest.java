package com.welvitix.slickwatchface;

import static com.welvitix.slickwatchface.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.graphics.*;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.wearable.*;
import com.welvitix.slickwatchface.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;

import java.nio.file.*;
import java.time.*;

/** W3: SlickWatchFaceService's engine drawing the watch's theme, the host played here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "watch")
public class WatchFaceTest {
    private ServiceController<AssetDownloaderService> watch;
    private CanvasWatchFaceService.Engine engine;

    @After
    public void tearDown() {
        engine.onDestroy();
        watch.destroy();
    }

    @Test
    public void drawsTheWatchThemeRedrawsOnBroadcastsAndDimsInAmbient() throws Exception {
        AppTestSupport.resetSingletons();
        // 10:00:05: the hands keep still during the test's virtual seconds.
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2031, 3, 3, 10, 0, 5)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        watch = Robolectric.buildService(AssetDownloaderService.class).create();
        SlickWatchFaceService service = Robolectric.buildService(SlickWatchFaceService.class).create().get();
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        assertTrue(shows(BitmapFactory.decodeResource(service.getResources(), R.drawable.bg)));
        engine.onAmbientModeChanged(true);
        assertTrue(shows(BitmapFactory.decodeResource(service.getResources(), R.drawable.bg_dimmed)));
        engine.onAmbientModeChanged(false);
        Bitmap shine = engine.getLastDrawnBitmap();

        PutDataMapRequest settings = PutDataMapRequest.create("/SETTINGS");
        settings.getDataMap().putString("settings_weather", "snow");
        Wearable.DataApi.putDataItem(null, settings.asPutDataRequest());
        waitFor("the snow icon", () -> !shine.sameAs(engine.getLastDrawnBitmap()));

        WearDataLayerUtils.syncThemeAndSettings(ApplyToWatchTest.putDownloadedTheme(6), null, null, r -> { });
        Bitmap digital = digital("bg.png");
        waitFor("the Digital face", () -> shows(digital));
        engine.onAmbientModeChanged(true);
        assertTrue(shows(digital("bg_dimmed.png")));
    }

    private static Bitmap digital(String name) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(ApplyToWatchTest.DATA, "digital", name));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Right of the centre, clear of hands and text at 10:00, the face has the art's colour (in RGB 565). */
    private boolean shows(Bitmap art) {
        int a = art.getPixel(art.getWidth() * 4 / 5, art.getHeight() / 2);
        int f = engine.getLastDrawnBitmap().getPixel(256, 160);
        return Math.abs(Color.red(a) - Color.red(f)) + Math.abs(Color.green(a) - Color.green(f))
                + Math.abs(Color.blue(a) - Color.blue(f)) < 20;
    }
}
