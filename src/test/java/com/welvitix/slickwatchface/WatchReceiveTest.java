/*
 * Checks how AssetDownloaderService on the watch side answers the phone's data items, listening to
 * its replies through Wearable.MessageApi. Each reply is recorded as its path and first data byte.
 * awaitReplies waits until a reply that is not a progress report arrives, so each test sees the
 * progress steps and the final result in order. The listener is registered before the service is
 * created and removed before it is destroyed.
 */
package com.welvitix.slickwatchface;

import static com.welvitix.slickwatchface.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.wearable.*;
import com.welvitix.slickwatchface.utils.*;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** The watch side (AssetDownloaderService) answering the phone's items. */
@RunWith(RobolectricTestRunner.class)
public class WatchReceiveTest {

    /** The watch's replies as "path=byte", in arrival order. */
    private final List<String> replies = new CopyOnWriteArrayList<>();
    /**
     * Only the first byte of each message is kept, which is the result or progress value.
     */
    private final MessageApi.MessageListener listener = e -> replies.add(e.getPath() + "=" + e.getData()[0]);
    private ServiceController<AssetDownloaderService> watch;

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
        // Registered before the service starts so that no reply is missed.
        Wearable.MessageApi.addListener(null, listener);
        watch = Robolectric.buildService(AssetDownloaderService.class).create();
    }

    @After
    public void tearDown() {
        Wearable.MessageApi.removeListener(null, listener);
        watch.destroy();
    }

    @Test
    public void themeTheWatchAlreadyShowsIsAcknowledgedAtOnce() throws Exception {
        // The watch already shows theme 6 with layout 6, named Digital.
        WatchfaceManager.getInstance().updateThemeSettings(6, 6, "Digital");

        WearDataLayerUtils.syncThemeAndSettings(ApplyToWatchTest.putDownloadedTheme(6), null, null, r -> { });
        assertEquals(Arrays.asList("/THEME=1"), awaitReplies());
        // The theme is acknowledged without copying anything, so no file of theme 6 is stored.
        assertEquals(0, ApplyToWatchTest.watchFiles(6));
    }

    @Test
    public void themeWithAMissingAssetFailsAndItsSavedFilesAreRemoved() throws Exception {
        PutDataMapRequest item = PutDataMapRequest.create("/THEME");
        DataMap map = item.getDataMap();
        map.putInt("theme_id", 5);
        map.putInt("theme_layout", 5);
        map.putString("theme_name", "Captain");
        // Two files are listed, but only bg.slickdata gets an asset below.
        map.putStringArray("theme_files", new String[] {"bg.slickdata", "hour.slickdata"});
        map.putAsset("bg.slickdata", Asset.createFromBytes(Files.readAllBytes(Paths.get(ApplyToWatchTest.DATA, "captain/bg.png"))));

        Wearable.DataApi.putDataItem(null, item.asPutDataRequest());
        // One of the two listed files is saved, giving progress 50, and then the theme fails with
        // 0.
        assertEquals(Arrays.asList("/THEME_PROGRESS=50", "/THEME=0"), awaitReplies());
        assertEquals(0, ApplyToWatchTest.watchFiles(5));
        // The failed theme is not taken as the current one.
        assertEquals(WatchfaceManager.THEME_ID_UNKNOWN, WatchfaceManager.getInstance().getThemeID());
    }

    @Test
    public void settingsWithoutWeatherAreRefusedAndNotStored() {
        PutDataMapRequest noWeather = PutDataMapRequest.create("/SETTINGS");
        noWeather.getDataMap().putInt("enable_24h_mode", WatchfaceManager.TIME_FORMAT_24H);
        Wearable.DataApi.putDataItem(null, noWeather.asPutDataRequest());
        assertEquals(Arrays.asList("/SETTINGS=0"), awaitReplies());
        // Refused settings leave the time format at 12-hour.
        assertEquals(WatchfaceManager.TIME_FORMAT_12H, WatchfaceManager.getInstance().getTimeFormat());
    }

    /** The replies up to the result (on the item's own path). */
    private List<String> awaitReplies() {
        // Progress replies come before the result, so the first reply of any other kind ends the
        // wait, and the live list is returned.
        waitFor("the result", () -> replies.stream().anyMatch(r -> !r.startsWith("/THEME_PROGRESS")));
        return replies;
    }
}
