/*
 * Checks the upgrade from database version 1. The first test builds the old tables and the old
 * private theme folder by hand, then starts MainActivity and expects the upgrade to move and
 * re-encode the files behind a progress dialog before the theme service runs. The second test
 * calls MigrationUtils.migrateThemes directly with the new folder blocked and checks that the old
 * file is kept. DatabaseHelper.OLD_DB_VERSION is static and is set by the upgrade, so it is saved
 * before each test and restored after it.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvitix.slickwatchface.database.*;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.storage.MigrationUtils;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The upgrade from database version 1 with the old private theme files. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeMigrationTest {

    /**
     * Files as the test server serves them, used both as the old theme's content and as the
     * originals to compare against.
     */
    private static final File DATA = new File("stubs/stubserver/data");
    private int oldDbVersion;

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
        // Saved so tearDown can put back what the upgrade overwrites.
        oldDbVersion = DatabaseHelper.OLD_DB_VERSION;
    }

    @After
    public void tearDown() {
        DatabaseHelper.OLD_DB_VERSION = oldDbVersion; // static: later tests would migrate
    }

    @Test
    public void startAfterVersion1MigratesOldFilesBehindProgressThenRunsThemeService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = AppTestSupport.startServer().baseUrl();
        // Theme 1 (Window) in the old layout, app_themes/1/<name>, plain; its files in the served order.
        JSONArray files = new JSONArray(new String(Files.readAllBytes(new File(DATA, "themes.json").toPath())))
                .getJSONObject(0).getJSONArray("files");
        // Holds one URL per file listed for the first theme in themes.json, in that order, because
        // the old row stores them as an array.
        String[] urls = new String[files.length()];
        // The old layout is the app's private "themes" directory with one folder per theme id.
        File old = new File(context.getDir("themes", Context.MODE_PRIVATE), "1");
        old.mkdirs();
        for (int i = 0; i < urls.length; i++) {
            urls[i] = base + "/files/window/" + files.getString(i);
            // Each file is copied unchanged into the old folder under its served name, so
            // window/bg_wind.png becomes themes/1/bg_wind.png.
            Files.copy(new File(DATA, "window/" + files.getString(i)).toPath(), new File(old, files.getString(i)).toPath());
        }
        // Version 1 tables: no checksum, sku, enabled, preview, api, updatedAt.
        File path = context.getDatabasePath(DatabaseHelper.DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The old storedimage table, recreated with only its version-1 columns.
        db.execSQL("CREATE TABLE storedimage (url VARCHAR, state INTEGER, themeId INTEGER,"
                + " localId VARCHAR, id INTEGER, PRIMARY KEY (localId))");
        db.execSQL("CREATE TABLE storedtheme (name VARCHAR, files BLOB, numberOfDownloadedFiles INTEGER,"
                + " layout INTEGER, version INTEGER, localId VARCHAR, id INTEGER, PRIMARY KEY (localId))");
        // The files column holds the URL array written with Java serialization.
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(blob)) {
            out.writeObject(urls);
        }
        // Values follow the CREATE TABLE column order: name, files, numberOfDownloadedFiles (every
        // listed file counted as downloaded), layout, version, localId, id.
        db.execSQL("INSERT INTO storedtheme VALUES ('Window', ?, ?, 1, 1, 'v1', 1)",
                new Object[] {blob.toByteArray(), urls.length});
        // Stamps the file as schema version 1, so opening it afterwards starts from the old
        // version.
        db.setVersion(1);
        db.close();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The badge turning visible shows that the theme service ran after the migration.
        AppTestSupport.waitFor("the theme service", () -> activity.badgeTv != null
                && activity.badgeTv.getVisibility() == View.VISIBLE);

        // The upgrade recorded the version it started from.
        assertEquals(1, DatabaseHelper.OLD_DB_VERSION);
        // The first dialog the activity showed must be the upgrade's progress dialog, and it must
        // already be dismissed.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.upgrading), shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
        // Moved, encoded (all decode right, or verify below would delete the theme), old folder gone.
        assertFalse(Arrays.equals(Files.readAllBytes(new File(DATA, "window/bg_wind.png").toPath()), Files.readAllBytes(
                ExternalFileUtils.fileWithThemeIdAndShortName(1, "bg_wind.slickdata").toPath())));
        // The old per-theme folder is deleted once its files are moved.
        assertFalse(old.exists());
        // Then the theme service: server checksum in the added column, theme verified and in the pager.
        assertNotNull(QueryManager.sharedManager().queryThemeWithId(1).checksum);
        // Window passed verification, so the pager holds two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("8", activity.badgeTv.getText().toString());
        // Ends the activity's lifecycle so that nothing keeps running into later tests.
        main.pause().stop().destroy();
    }

    @Test
    public void oldFilesStayWhenTheyCannotBeSavedToTheNewPlace() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getDir("themes", Context.MODE_PRIVATE), "2/hour.png");
        old.getParentFile().mkdirs();
        Files.copy(new File(DATA, "ambient/hour.png").toPath(), old.toPath());
        // Theme 2's new folder can't be made: a plain file stands where it goes.
        File blocked = new File(ExternalFileUtils.getFilePathFromExternalStorage(), "data/2");
        blocked.getParentFile().mkdirs();
        // An empty plain file is enough, because its presence alone stops the folder from being
        // made.
        Files.write(blocked.toPath(), new byte[0]);
        MigrationUtils.migrateThemes();
        // A failed save leaves the old file in place instead of deleting it.
        assertTrue(old.exists());
    }
}
