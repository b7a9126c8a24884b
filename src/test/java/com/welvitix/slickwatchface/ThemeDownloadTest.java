/*
 * Checks the Digital theme's download path end to end. The instance subscribes to the Otto bus
 * between setUp and tearDown and keeps the latest DownloadProgressEvent in a volatile field, which
 * the waits read from another thread. Helpers compare three forms of each file: the stub server's
 * bytes, the raw .slickdata file on storage, and what ExternalFileUtils decodes from it. verify
 * runs ThemeVerifyManager and blocks until its callback answers, and digital builds a fresh
 * two-file record for id 6. The tests cover a shop download that adds a pager page, a corrupted
 * file that fails verification, resuming a partial download, a missing file, and a theme the
 * server no longer lists.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.squareup.otto.Subscribe;
import com.welvitix.slickwatchface.async.DownloadImageTask;
import com.welvitix.slickwatchface.database.*;
import com.welvitix.slickwatchface.models.DownloadProgressEvent;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.theme.ThemeVerifyManager;
import com.welvitix.slickwatchface.utils.*;
import com.welvitix.slickwatchface.widgets.ShopItem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** A free theme downloaded from the shop, verified; DownloadImageTask's resume and failure rules. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    private static final int DIGITAL = 6; // free; files bg.png, bg_dimmed.png
    private String base;
    /**
     * Written from the event delivery and polled by AppTestSupport.waitFor, hence volatile.
     */
    private volatile DownloadProgressEvent last;

    @Subscribe
    public void on(DownloadProgressEvent event) {
        last = event;
    }

    @Before
    public void setUp() {
        base = AppTestSupport.startServer().baseUrl();
        AppTestSupport.resetSingletons();
        // Without the unregister in tearDown, later tests would keep delivering events to this
        // instance.
        OttoUtils.register(this);
    }

    @After
    public void tearDown() {
        OttoUtils.unregister(this);
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/stubserver/data/digital/" + name + ".png").toPath());
    }

    private static byte[] decoded(String name) {
        return ExternalFileUtils.getBitmapData(DIGITAL, name + ".slickdata");
    }

    private static Path stored(String name) {
        return ExternalFileUtils.fileWithThemeIdAndShortName(DIGITAL, name + ".slickdata").toPath();
    }

    /**
     * The reference stays null until the callback runs, so the wait ends on the first answer, true
     * or false.
     */
    private static boolean verify() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        new ThemeVerifyManager((executor, ok, info) -> result.set(ok)).execute();
        AppTestSupport.waitFor("the verify", () -> result.get() != null);
        return result.get();
    }

    /**
     * Returns null once Digital is no longer offered, which the shop test waits for.
     */
    private static ShopItem item(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShopItem) grid.getAdapter().getItem(i)).id == DIGITAL) {
                return (ShopItem) grid.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /**
     * Builds a new record on each call, so a test can change its id or file list without affecting
     * other records.
     */
    private StoredTheme digital(int downloaded) {
        StoredTheme theme = new StoredTheme();
        theme.id = DIGITAL;
        theme.name = "Digital";
        theme.version = 1;
        theme.files = new String[] {base + "/files/digital/bg.png", base + "/files/digital/bg_dimmed.png"};
        theme.numberOfDownloadedFiles = downloaded;
        return theme;
    }

    @Test
    public void freeThemeDownloadsFromShopAndJoinsThePager() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitFor("the theme list", () -> main.get().badgeTv != null
                && "9".equals(main.get().badgeTv.getText().toString()));
        ((View) main.get().badgeTv.getParent()).performClick(); // the downloads item
        // MainActivity started the shop for a result; its intent is reused to build the shop and
        // to hand back the result.
        Intent shopIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop();

        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup();
        GridView grid = shop.get().findViewById(R.id.gridview);
        ShopItem item = item(grid);
        item.progressButton.performClick();
        String done = shop.get().getString(R.string.download_theme_successfully);
        AppTestSupport.waitFor("the toast", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Half of the two files done gives 1 / 2 = 50 percent.
        assertEquals(50, item.progressButton.getProgress()); // after the first of two files
        AppTestSupport.waitFor("the item to leave the grid", () -> item(grid) == null);

        // Going back sets the result that lists the newly downloaded theme ids, here only 6.
        shop.get().onBackPressed();
        Intent result = shadowOf(shop.get()).getResultIntent();
        int resultCode = shadowOf(shop.get()).getResultCode();
        assertEquals(List.of(DIGITAL), result.getIntegerArrayListExtra("downloaded_theme"));
        shop.pause().stop().destroy();

        ViewPager pager = main.get().findViewById(R.id.viewPager);
        int pages = pager.getAdapter().getCount();
        // Restarting main, delivering the shop's result and resuming adds one page, and that new
        // page sits at index pages.
        main.restart();
        shadowOf(main.get()).receiveResult(shopIntent, resultCode, result);
        main.resume();
        assertEquals(pages + 1, pager.getAdapter().getCount());
        pager.setCurrentItem(pages, false);
        assertEquals("Digital", ((TextView) main.get().findViewById(R.id.themeNameTv)).getText().toString());

        for (String name : new String[] {"bg", "bg_dimmed"}) {
            // The stored bytes differ from the served ones, yet decoding gives the served bytes
            // back, so each file is stored in an encoded form.
            assertFalse(java.util.Arrays.equals(served(name), Files.readAllBytes(stored(name))));
            assertArrayEquals(served(name), decoded(name));
        }
        assertTrue(verify());
        byte[] corrupt = Files.readAllBytes(stored("bg_dimmed"));
        // Flipping the low bit of byte 20 makes verification fail. The theme record, its image row
        // and both stored files are then removed.
        corrupt[20] ^= 1;
        Files.write(stored("bg_dimmed"), corrupt);
        assertFalse(verify());
        assertNull(QueryManager.sharedManager().queryThemeWithId(DIGITAL));
        assertNull(QueryManager.sharedManager().getImage(digital(0).files[0]));
        assertFalse(Files.exists(stored("bg")) || Files.exists(stored("bg_dimmed")));
        main.pause().stop().destroy();
    }

    @Test
    public void interruptedDownloadFetchesOnlyMissingFilesAndUnavailableFileFails() throws Exception {
        // Interrupted after file 1 (recorded, on disk, recognisable); file 2 recorded, not on disk.
        StoredTheme interrupted = digital(1);
        DatabaseHelper.sharedHelper().save(interrupted);
        QueryManager.sharedManager().saveImage(interrupted.files[0], DIGITAL);
        QueryManager.sharedManager().saveImage(interrupted.files[1], DIGITAL);
        byte[] kept = {1, 2, 3};
        ExternalFileUtils.saveImage(kept, DIGITAL, "bg.slickdata");

        ThemeDownloadDetailManager.sharedInstance().downloadTheme(digital(0));
        AppTestSupport.waitFor("the download", () -> last != null && last.progress >= 1f);
        // bg still decodes to the kept bytes, so it was not fetched again, while bg_dimmed now
        // matches the server.
        assertArrayEquals(kept, decoded("bg"));
        assertArrayEquals(served("bg_dimmed"), decoded("bg_dimmed"));
        assertTrue(QueryManager.sharedManager().queryThemeWithId(DIGITAL).isDownloaded());

        // A file the server lacks: a failed event after the first file.
        last = null;
        StoredTheme broken = digital(0);
        // Uses a different id so this record does not touch the Digital one saved above.
        broken.id = 42;
        broken.files[1] = base + "/files/digital/missing.png";
        DownloadImageTask.scheduleDownloadTheme(broken);
        AppTestSupport.waitFor("the failed event", () -> last != null && last.isFailed);
        // The first file succeeded before the missing one failed, so the event reports 1.
        assertEquals(1, last.numberOfDownloadedFile);
    }

    @Test
    public void themeTheServerNoLongerHasReportsAFailedDownload() throws Exception {
        // A themes server that answers a theme's details with an empty result list.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/theme/", exchange -> {
            byte[] body = "{\"result\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the app at this server. The finally block restores the stub server address and
        // stops this server.
        System.setProperty(StubServer.THEMES_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AtomicReference<Integer> failed = new AtomicReference<>();
            ThemeDownloadDetailManager.DownloadDetailListener listener = (id, name) -> failed.set(id);
            ThemeDownloadDetailManager.sharedInstance().setDelegate(listener);
            ThemeDownloadDetailManager.sharedInstance().downloadTheme(digital(0));
            AppTestSupport.waitFor("the failure", () -> failed.get() != null);
            // The delegate receives the id of the theme whose details came back empty, here 6.
            assertEquals(DIGITAL, (int) failed.get());
        } finally {
            System.setProperty(StubServer.THEMES_URL_PROPERTY, base);
            server.stop(0);
        }
    }
}
