/*
 * Robolectric tests that press Apply on MainActivity and follow the theme and settings through to
 * the watch side, which is an AssetDownloaderService that setUp creates and tearDown destroys.
 * Each test seeds themes into external storage and the database with putDownloadedTheme, then
 * starts the screen with launch, which waits until the pager shows the expected page count and
 * WatchfaceService reports ready. The test then picks a pager page and clicks Apply. It reads the
 * outcome from the latest dialog, toast or alert, from WatchfaceManager, and from the theme files
 * in internal storage. tearDown reads main, so every test must call launch.
 */
package com.welvitix.slickwatchface;

import static com.welvitix.slickwatchface.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welvitix.slickwatchface.database.*;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.models.*;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.utils.*;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;
import java.util.*;

/** Apply on the main screen, through the data layer stand-in to the watch. */
@RunWith(RobolectricTestRunner.class)
public class ApplyToWatchTest {

    /**
     * Relative to the working directory; themes.json and each theme's image files are read from
     * here.
     */
    static final String DATA = "stubs/stubserver/data";
    private ServiceController<AssetDownloaderService> watch;
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
        AppTestSupport.startServer();
        // Apply checks Bluetooth first, so it is on by default; the second test switches it off to
        // reach that check.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Created before MainActivity starts, so launch can wait for WatchfaceService to see a
        // connected watch.
        watch = Robolectric.buildService(AssetDownloaderService.class).create();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        watch.destroy();
    }

    @Test
    public void applyDownloadedThemeSyncsItAndTheSettingsToTheWatch() throws Exception {
        // Theme 1 with every file present, so the sync has nothing missing.
        putDownloadedTheme(1);
        // Manual city San Francisco (light rain at the stub server), 24-hour mode on.
        SharedPreferencesUtils.sharedInstance().saveInfo(MainActivity.KEYS_SETTINGS, ObjectParsingUtils
                .getJSONStringFromTransferModel(new TransferModel("San Francisco", 0d, 0d, null, false, 1)));
        launch(2);
        // The sync sends the stored weather name, so it must be set before Apply for the later
        // lightrain assertion to hold.
        waitFor("the weather", () -> "lightrain".equals(WeatherModel.fromPreferences().getMain()));
        // Page 1 holds the downloaded theme, as the assertion on theme ID 1 below shows.
        pager().setCurrentItem(1, false);

        apply();
        WatchDialog syncing = dialog();
        TextView text = (TextView) syncing.findViewById(R.id.dialog_text);
        // Collects every distinct text the syncing dialog showed while the loop polled, because
        // the progress text changes faster than one check.
        Set<String> shown = new TreeSet<>();
        waitFor("the result", () -> {
            shown.add(text.getText().toString());
            return !syncing.isShowing();
        });
        // Requires one text ending in a non-digit and then 1 to 99 followed by %, e.g.
        // "Syncing\n48%"; "0%" and "100%" do not match, so only a mid-transfer value passes.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("(?s).*\\D[1-9]\\d?%")));
        WatchDialog result = dialog();
        assertEquals(WatchDialog.TYPE_SUCCESS, result.getDialogType());
        // Together with the next steps, this checks that the success dialog closes between 1.9 s
        // and 2.1 s after it appears.
        idle(1900);
        assertTrue(result.isShowing());
        idle(200);
        assertFalse(result.isShowing());

        WatchfaceManager face = WatchfaceManager.getInstance();
        // The last value 1 is the time format carried from the settings saved above.
        assertEquals(Arrays.asList(1, 1, "Window", "lightrain", 1), Arrays.asList(face.getThemeID(),
                face.getThemeLayout(), face.getThemeName(), face.getWeatherName(), face.getTimeFormat()));
        // Counts the files that the watch side stored under theme 1's directory.
        assertEquals(48, watchFiles(1));
    }

    @Test
    public void applyChecksBluetoothThenThemeThenWatch() throws Exception {
        // Saved again with one downloaded file, so theme 3 counts as not fully downloaded.
        StoredTheme partial = putDownloadedTheme(3);
        partial.numberOfDownloadedFiles = 1;
        DatabaseHelper.sharedHelper().save(partial);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launch(1);

        apply();
        // With Bluetooth off, Apply first asks the system to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        // The shop (downloads badge) hands back a theme not fully downloaded.
        ((View) activity.getWindow().getDecorView().findViewById(R.id.badge_info_tv).getParent()).performClick();
        // Delivers the shop's result by hand, with theme 3 listed under "downloaded_theme".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), MainActivity.RESULT_OK,
                new Intent().putIntegerArrayListExtra("downloaded_theme", new ArrayList<>(Arrays.asList(3))));
        pager().setCurrentItem(1, false);
        apply();
        // Apply on the partly downloaded theme stops with this alert.
        assertEquals(activity.getString(R.string.cannot_sync_theme_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch.destroy();
        // Pause and resume make the screen check the connection again now that the watch service
        // is gone.
        main.pause().resume();
        waitFor("no watch", () -> !WatchfaceService.sharedService().isWatchfaceServiceReady());
        pager().setCurrentItem(0, false);
        apply();
        assertEquals(activity.getString(R.string.connect_device_before_syncing), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the earlier alert, which shows that no sync dialog was
        // opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WatchDialog);
    }

    @Test
    public void watchThatNeverAnswersFailsAfter30s() {
        launch(1);
        // launch already saw the watch as ready, so Apply starts a sync that gets no reply.
        watch.destroy(); // the phone saw it connected; now nothing answers
        TextView button = (TextView) activity.findViewById(R.id.apply_btn);

        apply();
        WatchDialog syncing = dialog();
        // Advancing 29 s and then 1 s brackets the sync timeout at 30 s.
        idle(29000);
        assertTrue(syncing.isShowing());
        idle(1000);
        assertFalse(syncing.isShowing());
        assertEquals(WatchDialog.TYPE_TRY_AGAIN, dialog().getDialogType());
        // The button reads "Please try again" until 3 s after the try-again dialog appears, then
        // returns to "Apply".
        idle(2900);
        assertEquals("Please try again", button.getText().toString());
        idle(100);
        assertEquals("Apply", button.getText().toString());
    }

    @Test
    public void applyWithAStoredFileMissingDeletesTheTheme() throws Exception {
        putDownloadedTheme(6);
        launch(2);
        // One file is removed only after launch, so the theme is still listed and the missing file
        // is found only by Apply.
        assertTrue(ExternalFileUtils.fileWithThemeIdAndShortName(6, "bg_dimmed.slickdata").delete());
        pager().setCurrentItem(1, false);

        apply();
        // One page left means the invalid theme was dropped from the pager; the database row and
        // its files must be gone as well.
        waitFor("the pager reloaded", () -> pager().getAdapter().getCount() == 1);
        assertEquals(activity.getString(R.string.some_themes_are_invalid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(QueryManager.sharedManager().queryThemeWithId(6));
        assertEquals(0, ExternalFileUtils.getFiles(6).length);
    }

    /** Puts a stub server theme into the phone's storage and database, as a download leaves it. */
    static StoredTheme putDownloadedTheme(int id) throws Exception {
        // Theme id maps to the JSON array index id - 1; for example, id 6 reads entry 5.
        JSONObject json = new JSONArray(new String(Files.readAllBytes(Paths.get(DATA, "themes.json")))).getJSONObject(id - 1);
        StoredTheme theme = ObjectParsingUtils.parseStoredThemeFromJSONString(json.toString());
        for (int f = 0; f < theme.files.length; f++) {
            byte[] png = Files.readAllBytes(Paths.get(DATA, json.getString("dir"), theme.files[f]));
            // The URL must be set before getShortNameFromUrl below, which derives the stored file
            // name from it.
            theme.files[f] = AppTestSupport.startServer().baseUrl() + "/files/" + json.getString("dir") + "/" + theme.files[f];
            ExternalFileUtils.saveImage(png, id, ExternalFileUtils.getShortNameFromUrl(theme.files[f]));
        }
        theme.numberOfDownloadedFiles = theme.files.length;
        // Computed from the files just saved, so a later check on the same files matches.
        theme.checksum = ExternalFileUtils.getThemeChecksum(id, theme.getFilesAsList());
        DatabaseHelper.sharedHelper().save(theme);
        return theme;
    }

    private void launch(int pages) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        waitFor("the pager and the watch", () -> pager().getAdapter().getCount() == pages
                && WatchfaceService.sharedService().isWatchfaceServiceReady());
    }

    private void apply() {
        activity.findViewById(R.id.apply_btn).performClick();
    }

    private static WatchDialog dialog() {
        return (WatchDialog) ShadowDialog.getLatestDialog();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    static int watchFiles(int themeId) {
        return InternalStorage.getFiles(RuntimeEnvironment.getApplication(),
                InternalStorage.THEMES_BASE_DIRECTORY_NAME, String.valueOf(themeId)).length;
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due, so timed dialogs are
     * checked without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
