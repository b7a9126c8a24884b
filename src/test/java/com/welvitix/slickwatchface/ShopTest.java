/*
 * Checks ShopActivity's list of themes and the redeem flow for a priced theme. setUp starts the
 * stub server, resets the singletons and builds MainActivity without starting it. openShop either
 * starts main, waits for badge "9", clicks the badge's parent and captures the ShopActivity
 * intent, or reuses an intent it is given. Every shop it opens is kept so tearDown can destroy
 * them all before finishing main. items keys each grid entry by its shown name in a TreeMap, so
 * lists read in alphabetical order.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.welvitix.slickwatchface.database.DatabaseHelper;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.models.DownloadProgressEvent;
import com.welvitix.slickwatchface.theme.ThemeDownloadManager;
import com.welvitix.slickwatchface.utils.OttoUtils;
import com.welvitix.slickwatchface.widgets.ShopItem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The shop list and buying a priced theme. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private ActivityController<MainActivity> main;
    private final List<ActivityController<ShopActivity>> shops = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.resetSingletons();
        // Only built here; ThemeListTest.startAndWaitForBadge takes it through the lifecycle when
        // a test needs it.
        main = Robolectric.buildActivity(MainActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<ShopActivity> shop : shops) {
            shop.pause().stop().destroy();
        }
        MainScreenTest.finish(main);
    }

    private ShopActivity openShop(Intent intent) {
        if (intent == null) {
            MainActivity activity = ThemeListTest.startAndWaitForBadge(main, "9");
            ((View) activity.findViewById(R.id.badge_info_tv).getParent()).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        }
        // Stored in the list before returning, so shops from failing tests are still destroyed.
        shops.add(Robolectric.buildActivity(ShopActivity.class, intent).setup());
        return shops.get(shops.size() - 1).get();
    }

    private static TreeMap<String, ShopItem> items(ShopActivity shop) {
        GridView grid = shop.findViewById(R.id.gridview);
        TreeMap<String, ShopItem> items = new TreeMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ShopItem item = (ShopItem) grid.getAdapter().getItem(i);
            // Entries with the same name would overwrite each other; the nine stub themes have
            // distinct names.
            items.put(item.nameTv.getText().toString(), item);
        }
        return items;
    }

    @Test
    public void shopListsThemesToDownloadWithPricesThenAllDownloadedText() {
        ShopActivity shop = openShop(null);
        List<String> prices = new ArrayList<>();
        items(shop).forEach((name, item) -> prices.add(name + " " + item.priceTv.getText()));
        // In alphabetical order, since it comes from the TreeMap.
        assertEquals("[AMBIENT FREE, CAPTAIN $0.99, CYAN FREE, DIGITAL FREE, DIGITAL TOP $0.99, GALAXY FREE, "
                + "GOAT YEAR $0.99, TRON $0.99, WINDOW FREE]", prices.toString());

        // Marks each stored theme as fully downloaded by setting its count to its number of files.
        // A shop reopened with the same intent must then show the "will be updated" text in place
        // of the grid.
        for (StoredTheme theme : ThemeDownloadManager.getPreferencesThemes()) {
            theme.numberOfDownloadedFiles = theme.files.length;
            DatabaseHelper.sharedHelper().save(theme);
        }
        shop = openShop(shop.getIntent());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.theme_will_be_updated_tv).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.gridview).getVisibility());
    }

    /**
     * Passes as long as the progress event, delivered to a shop whose grid adapter does not exist
     * yet, throws nothing.
     */
    @Test
    public void downloadProgressBeforeBillingSetupLeavesTheShopUp() {
        ThemeListTest.startAndWaitForBadge(main, "9");
        // Created, not yet started: billing setup, which makes the grid's adapter, has not run.
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).create();
        OttoUtils.postEvent(new DownloadProgressEvent(StoredTheme.defaultTheme(), 0.5f, 1, false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shop.destroy();
    }

    private static Dialog openRedeemDialog(ShopActivity shop, ShopItem item) {
        // The idle lets the DialogFragment transaction commit before it is looked up by its
        // "redeem_dialog" tag.
        item.progressButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) shop.getFragmentManager().findFragmentByTag("redeem_dialog")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void pricedThemeOpensRedeemDialogBuyStaysUnpaidAndCodesAreChecked() {
        ShopActivity shop = openShop(null);
        ShopItem tron = items(shop).get("TRON");
        Dialog dialog = openRedeemDialog(shop, tron);
        // Buying closes the dialog without a toast, which is how the test sees that no download
        // started.
        dialog.findViewById(R.id.redeem_buy_btn).performClick();
        AppTestSupport.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertNull("no download starts", ShadowToast.getLatestToast());

        Dialog again = openRedeemDialog(shop, tron);
        EditText code = again.findViewById(R.id.redeem_input);
        // Three characters fail the length check locally: a toast appears and the dialog stays
        // open.
        code.setText("abc");
        again.findViewById(R.id.redeem_apply_btn).performClick();
        assertEquals("Redeem length must be 5!", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());

        // Five characters pass the local check, so the code goes to the server.
        code.setText("abcde");
        again.findViewById(R.id.redeem_apply_btn).performClick();
        // The "Verifying..." progress dialog shows first; the server's answer comes in an alert.
        AppTestSupport.waitFor("the coupon check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Your redeem is invalid or expired!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An invalid code stores no theme record.
        assertNull(QueryManager.sharedManager().queryThemeWithId(tron.id));
    }
}
