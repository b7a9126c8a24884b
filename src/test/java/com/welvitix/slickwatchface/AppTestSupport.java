package com.welvitix.slickwatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Shared by the tests and the two start runners: the stub server, singleton resets between tests,
 * waiting for background work while the main looper runs, and screen capture.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stub server (once) and points the app at it. */
    public static StubServer startServer() {
        return StubServer.ensureStarted();
    }

    /** Clears the app's process-wide singletons, which outlive one test's application. */
    public static void resetSingletons() {
        // A reply still on its way to the previous test's queue would reach this test's screens
        // after the reset; a cancelled request is not delivered.
        RequestUtils previous = ReflectionHelpers.getStaticField(RequestUtils.class, "_sharedUtils");
        if (previous != null) {
            RequestQueue queue = ReflectionHelpers.getField(previous, "_sharedQueue");
            queue.cancelAll(request -> true);
            queue.stop();
        }
        String[][] fields = {
                {"com.welvitix.slickwatchface.database.DatabaseHelper", "sharedHelper"},
                {"com.welvitix.slickwatchface.database.QueryManager", "sharedManager"},
                {"com.welvitix.slickwatchface.MainActivity", "settings"},
                {"com.welvitix.slickwatchface.RequestUtils", "_sharedUtils"},
                {"com.welvitix.slickwatchface.googleapi.WatchfaceService", "sharedService"},
                {"com.welvitix.slickwatchface.theme.ThemeManager", "sharedManager"},
        };
        for (String[] f : fields) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no field " + f[0] + "." + f[1], e);
            }
        }
    }

    /** Runs the main looper until the condition holds, letting worker threads and Volley progress. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a view (a window's decor view) into a PNG file. */
    public static File writePng(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return writePng(bitmap, path);
    }

    public static File writePng(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The shown texts of a view tree, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
