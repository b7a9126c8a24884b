/*
 * Drives MainActivity through Robolectric against the test server and checks the theme list
 * refresh it runs on start: the downloads badge, the stored list, the invalid-themes alert and the
 * database rows. putDownloadedTheme seeds themes into storage and the database before any activity
 * is built. startAndWaitForBadge blocks until the refresh has shown its count, so the assertions
 * after it see a finished run. Each test starts from a fresh server URL and reset singletons. The
 * checksum test runs the activity twice in one process, so the second run sees what the first run
 * stored.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welvitix.slickwatchface.database.DatabaseHelper;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.theme.ThemeDownloadManager;
import com.welvitix.slickwatchface.theme.ThemeManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The theme list refresh the options menu starts. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    private String baseUrl;

    @Before
    public void setUp() {
        // The base URL feeds the file URLs that putDownloadedTheme stores, so the server has to be
        // started before any theme is seeded.
        baseUrl = AppTestSupport.startServer().baseUrl();
        AppTestSupport.resetSingletons();
    }

    /**
     * setup() moves the activity through create, start and resume. The poll then waits until the
     * badge is visible and shows exactly the given text, so a badge that is still hidden or shows
     * an earlier count keeps it waiting.
     */
    static MainActivity startAndWaitForBadge(ActivityController<MainActivity> controller, String number) {
        MainActivity activity = controller.setup().get();
        AppTestSupport.waitFor("badge " + number, () -> {
            TextView badge = activity.findViewById(R.id.badge_info_tv);
            return badge != null && badge.getVisibility() == View.VISIBLE && number.equals(badge.getText().toString());
        });
        return activity;
    }

    /** A downloaded theme, its two files stored as the download path stores them. */
    private void putDownloadedTheme(int id, String dir, boolean corrupt) throws Exception {
        StoredTheme theme = new StoredTheme();
        theme.id = id;
        theme.name = dir;
        // Both URLs point at this theme's folder on the test server, and the same names are read
        // from disk below.
        theme.files = new String[] {baseUrl + "/files/" + dir + "/bg.png", baseUrl + "/files/" + dir + "/bg_dimmed.png"};
        for (String url : theme.files) {
            // The bytes are read under the plain short name, then saved under the name
            // getShortNameFromUrl gives, the one ExternalFileUtils uses for stored theme files.
            String name = ExternalFileUtils.getShortNameWithoutReplacingRegex(url);
            byte[] bytes = Files.readAllBytes(new File("stubs/stubserver/data/" + dir, name).toPath());
            // Flips bits in the middle byte only when corrupt is set, because XOR with 0 leaves
            // the file as served. For a 1000-byte file index 500 changes, so the saved content no
            // longer matches the list's checksum.
            bytes[bytes.length / 2] ^= corrupt ? 0x55 : 0;
            ExternalFileUtils.saveImage(bytes, id, ExternalFileUtils.getShortNameFromUrl(url));
        }
        // Marks both files as present, matching the two entries in files.
        theme.numberOfDownloadedFiles = 2;
        DatabaseHelper.sharedHelper().save(theme);
    }

    @Test
    public void menuFetchesSavesAndVerifiesListAndBadgeCountsThemesToDownload() throws Exception {
        var controller = Robolectric.buildActivity(MainActivity.class);
        // With no theme seeded, the refresh must end with the badge at 9.
        startAndWaitForBadge(controller, "9");
        assertEquals(9, ThemeDownloadManager.getPreferencesThemes().size());
        // Nothing invalid was found, so no alert was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainScreenTest.finish(controller);
    }

    @Test
    public void themeFailingItsChecksumIsDeletedAndReported() throws Exception {
        putDownloadedTheme(6, "digital", false);
        // Theme 7 is saved with a corrupted middle byte, while theme 6 is saved intact.
        putDownloadedTheme(7, "digital_top", true);
        var controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = startAndWaitForBadge(controller, "8");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("invalid-themes alert", alert);
        assertEquals(activity.getString(R.string.some_themes_are_invalid), shadowOf(alert).getMessage().toString());
        // The failing theme's row is deleted, not just flagged.
        assertNull(QueryManager.sharedManager().queryThemeWithId(7));
        // The good theme stays, in the pager after Shine.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        MainScreenTest.finish(controller);

        // Again in the same process, 7 downloaded anew: the list is fetched again and nothing is invalid.
        putDownloadedTheme(7, "digital_top", false);
        controller = Robolectric.buildActivity(MainActivity.class);
        startAndWaitForBadge(controller, "7");
        // The checksum that the fetched list holds for theme 7, which the stored row must come to
        // carry.
        String listChecksum = ThemeDownloadManager.getPreferencesTheme(7).checksum;
        AppTestSupport.waitFor("theme 7 to take the list's checksum", () -> {
            StoredTheme theme = QueryManager.sharedManager().queryThemeWithId(7);
            // Failing inside the poll stops the wait at once if the second run deleted the row
            // instead of updating it.
            assertNotNull("theme 7 was deleted", theme);
            return listChecksum.equals(theme.checksum);
        });
        // This is still the alert from the first run, so the second run showed no new one.
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
        MainScreenTest.finish(controller);
    }

    @Test
    public void eachRunOfThePipelineReportsItsOwnResultToItsOwnSubscriber() throws Exception {
        putDownloadedTheme(7, "digital_top", true);
        List<String> heard = new ArrayList<>();
        // Each execute gets its own listener, and the "first"/"second" label next to the result
        // shows which run reported what.
        ThemeManager.sharedManager((executor, ok, info) -> heard.add("first " + ok)).execute();
        AppTestSupport.waitFor("the first run", () -> heard.size() == 1);
        // The invalid theme is gone, so the next run passes, and only its own subscriber hears it.
        ThemeManager.sharedManager((executor, ok, info) -> heard.add("second " + ok)).execute();
        // Waiting for at least two entries lets an extra report to the first listener show up as a
        // third entry, which fails the list comparison below.
        AppTestSupport.waitFor("the second run", () -> heard.size() >= 2);
        assertEquals(List.of("first false", "second true"), heard);
    }
}
