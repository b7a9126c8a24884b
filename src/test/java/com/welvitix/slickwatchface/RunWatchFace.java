package com.welvitix.slickwatchface;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.time.Duration;

/**
 * Starts the watch face as a watch would (README): the host part is played here. It creates
 * SlickWatchFaceService and its engine, makes the face visible, draws it and writes
 * target/watch-face.png (and target/watch-face-ambient.png in ambient mode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class RunWatchFace {

    @Test
    public void start() throws Exception {
        ShadowView.setUseRealViewAnimations(true);
        // Robolectric's clock starts at a fixed time: the device shows the real one.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        SlickWatchFaceService service = Robolectric.buildService(SlickWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // The engine's own timer redraws it each second, as the watch's looper would run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        File png = AppTestSupport.writePng(engine.getLastDrawnBitmap(), "target/watch-face.png");
        System.out.println("Watch face: " + png.getAbsolutePath());
        engine.onAmbientModeChanged(true);
        png = AppTestSupport.writePng(engine.getLastDrawnBitmap(), "target/watch-face-ambient.png");
        System.out.println("Ambient watch face: " + png.getAbsolutePath());
        engine.onDestroy();
    }
}
