/*
 * Lists themes that can be bought, restored or downloaded for free, and drops each one from the
 * grid once its download completes. Each start runs billing setup, and on success queryInventory
 * turns the enabled, not-yet-downloaded themes into ShopItemData with a price label before
 * initializeGridView binds them to the grid. Buying goes through the redeem dialog, whose delegate
 * calls either launch the billing purchase flow or check a redeem code with a server request.
 * Success on either path asks the adapter to start the download. Otto DownloadProgressEvents then
 * drive the item's progress until it animates away, and onBackPressed hands the finished theme ids
 * back to the caller under DOWNLOADED_THEME_KEY.
 */
package com.welvitix.slickwatchface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.squareup.otto.Subscribe;
import com.welvitix.slickwatchface.cache.BitmapLruCache;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.inappbilling.util.IabException;
import com.welvitix.slickwatchface.inappbilling.util.IabHelper;
import com.welvitix.slickwatchface.inappbilling.util.IabResult;
import com.welvitix.slickwatchface.inappbilling.util.Inventory;
import com.welvitix.slickwatchface.inappbilling.util.Purchase;
import com.welvitix.slickwatchface.inappbilling.util.SkuDetails;
import com.welvitix.slickwatchface.models.DownloadProgressEvent;
import com.welvitix.slickwatchface.theme.ThemeDownloadManager;
import com.welvitix.slickwatchface.tracker.ActivityWrapper;
import com.welvitix.slickwatchface.tracker.TrackingWrapper;
import com.welvitix.slickwatchface.utils.AlertUtils;
import com.welvitix.slickwatchface.utils.Lists;
import com.welvitix.slickwatchface.utils.OttoUtils;
import com.welvitix.slickwatchface.utils.ProgressDialogUtils;
import com.welvitix.slickwatchface.utils.ThemeDownloadDetailManager;
import com.welvitix.slickwatchface.utils.ThemeDownloadDetailManager.DownloadDetailListener;
import com.welvitix.slickwatchface.utils.ToastUtils;
import com.welvitix.slickwatchface.widgets.RedeemDialogFragment;
import com.welvitix.slickwatchface.widgets.RedeemDialogFragment.RedeemDialogDelegate;
import com.welvitix.slickwatchface.widgets.ShopItem;
import com.welvitix.slickwatchface.widgets.ShopItem.ShopItemData;
import com.welvitix.slickwatchface.widgets.ShopItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as delegate for the shared ThemeDownloadDetailManager (set in onCreate) and for the
 * RedeemDialogFragment it creates.
 */
public class ShopActivity extends ActivityWrapper implements
        DownloadDetailListener, RedeemDialogDelegate {
    private static final String TAG = "com.welvitix.slickwatchface.inappbilling";

    /**
     * Ids of themes whose download completed while this screen was open, in completion order; only
     * finishedDownloadingTheme adds to it, and onBackPressed returns it.
     */
    private ArrayList<Integer> downloadedThemeIds;

    private GridView gridview;

    /**
     * Backing list for the grid; the adapter is built on this same list, queryInventory refills it
     * and finishedDownloadingTheme shrinks it.
     */
    private List<ShopItemData> shopItemData = new ArrayList<ShopItemData>();

    /**
     * Replaced with a new helper by setUpHelper on every onStart.
     */
    private IabHelper helper;

    private Inventory inventory = null;

    private ShopItemAdapter adapter;

    private ImageLoader imageLoader;

    private RequestQueue imageRequestQueue;

    /**
     * Static so decoded preview bitmaps outlive a single activity instance; initializeCache
     * creates it only once.
     */
    private static BitmapLruCache imageCache;

    private ThemeDownloadDetailManager themeDownloadDetailManager;

    public static final String DOWNLOADED_THEME_KEY = "downloaded_theme";

    public ShopActivity() {
        downloadedThemeIds = new ArrayList<Integer>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        gridview = (GridView) findViewById(R.id.gridview);

        getWindow().getDecorView().setBackgroundResource(
                R.color.background_color);

        themeDownloadDetailManager = ThemeDownloadDetailManager
                .sharedInstance();
        themeDownloadDetailManager.setDelegate(this);

        // Must run before the grid or redeem dialog is built, since both are given imageLoader.
        initializeCache();

        initializeActionBar();
        // Cleared here because this screen now sits in front of the main screen.
        MainActivity.isInMainActivity = false;
        // Paired with the unregister in onDestroy, so progress events reach this screen for its
        // whole life, including while the billing setup is still running.
        OttoUtils.register(this);
    }

    /**
     * Show redeem dialog fragment
     * 
     * @param themeId
     * @param item
     */
    public void showRedeemDialog(int themeId, ShopItem item) {
        // The tag lookup keeps a second dialog from opening while one is already showing. An id
        // not present in shopItemData opens nothing.
        FragmentManager fm = getFragmentManager();
        RedeemDialogFragment redeemDialogFragment = (RedeemDialogFragment) fm
                .findFragmentByTag("redeem_dialog");
        if (redeemDialogFragment == null) {
            ShopItemData shopItem = findShopItemData(themeId);
            if (shopItem != null) {
                redeemDialogFragment = RedeemDialogFragment.newInstance(this,
                        shopItem.id, shopItem.previewUrl, shopItem.name,
                        shopItem.price, imageLoader, item);

                redeemDialogFragment.show(fm, "redeem_dialog");
                TrackingWrapper.sharedInstance().track("Redeem_show");
            }
        }
    }

    /**
     * Set up google service helper to use google service
     */
    private void setUpHelper() {
        /**
         * The key for your app. To get one, go to the Google Play developer
         * console of your app, then look for the License key under Settings,
         * Services & APIs.
         */
        String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Create the helper, passing it our context and the public key to
        // verify signatures with
        helper = new IabHelper(this, key);

        // Start setup. This is asynchronous and the specified listener will be
        // called once setup completes.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Runs when the asynchronous setup ends. On success the inventory is read before the
            // grid is built, so the adapter starts with the filled list. On failure the alert's
            // button leaves through onBackPressed, which still returns any downloaded ids.
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // IAB is fully set up. Now, let's get an inventory of stuff
                    // we
                    // own.
                    Log.d(TAG,
                            "In-app Billing is set up OK, start sync items");
                    queryInventory();
                    initializeGridView();
                } else {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                    AlertUtils
                            .alert(ShopActivity.this, R.string.error,
                                    R.string.setup_google_service_failed,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            ShopActivity.this.onBackPressed();
                                        }
                                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the Otto registration from onCreate and stops the image queue made in
        // initializeCache.
        OttoUtils.unregister(this);
        imageRequestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the up button through onBackPressed so the result intent is set before
                // finishing.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Query google play to get which purchased theme need restore and which
     * theme is new
     */
    private void queryInventory() {
        // Themes with id 0 are skipped. An enabled theme is kept if the database has no row for it
        // (the preference copy is used) or if its row is not downloaded (the database copy is
        // used). Each kept theme goes to the front when its id is greater than the current last
        // entry's id, and to the end otherwise. For example, ids 3, 5, 2 give [3], then [5,3],
        // then [5,3,2].
        List<StoredTheme> sortedThemes = new ArrayList<StoredTheme>();
        List<StoredTheme> enabledThemes = ThemeDownloadManager
                .getPreferencesThemes();
        List<String> skuList = new ArrayList<String>();
        for (StoredTheme enabledTheme : enabledThemes) {
            int themeId = enabledTheme.getId();
            if (themeId != 0) {
                StoredTheme storedTheme = QueryManager.sharedManager()
                        .queryThemeWithId(themeId);
                StoredTheme themeToAdd = null;
                if (enabledTheme.enabled) {
                    if (storedTheme == null) {
                        themeToAdd = enabledTheme;
                    } else if (!storedTheme.isDownloaded()) {
                        themeToAdd = storedTheme;
                    }
                }
                if (themeToAdd != null) {
                    if (sortedThemes.size() > 0) {
                        StoredTheme lastTheme = sortedThemes.get(sortedThemes
                                .size() - 1);
                        if (themeToAdd.id > lastTheme.id) {
                            sortedThemes.add(0, themeToAdd);
                        } else {
                            sortedThemes.add(themeToAdd);
                        }
                    } else {
                        sortedThemes.add(themeToAdd);
                    }
                    // Only themes with a sku are asked of the billing service; free themes have
                    // none.
                    if (!TextUtils.isEmpty(themeToAdd.sku)) {
                        skuList.add(themeToAdd.sku);
                    }
                }
            }
        }
        try {
            // Await Result from Fetching Inventory of Product
            inventory = helper.queryInventory(true, skuList);
            // Cleared first because setup repeats on each onStart and would otherwise add
            // duplicate entries.
            shopItemData.clear();
            for (StoredTheme theme : sortedThemes) {
                ShopItemData data = new ShopItemData();
                data.id = theme.id;
                data.name = theme.normalizeName();
                data.previewUrl = theme.preview;
                data.sku = theme.sku;

                // The purchased field is set to 1 for a sku already owned (labelled restore), 0
                // for a sku for sale (store price), and 2 for a theme with no sku (labelled free).
                if (!TextUtils.isEmpty(data.sku)) {
                    // Retrieve Sku Details from our inventory fetched
                    SkuDetails details = inventory.getSkuDetails(data.sku);
                    if (inventory.getPurchase(data.sku) != null) {
                        data.purchased = 1;
                        // This item was purchased. Can just download
                        data.price = getString(R.string.restore);
                    } else {
                        data.purchased = 0;
                        data.price = details.getPrice();
                    }
                } else {
                    // Free Item
                    data.purchased = 2;
                    data.price = getString(R.string.free);
                }
                shopItemData.add(data);
            }
            // With nothing to offer, the grid is replaced by the message view.
            if (shopItemData.isEmpty()) {
                downloadedAllThemes();
            }
        } catch (IabException e) {
            // Handle Exception
            e.printStackTrace();
            handleException();
        }
    }

    private void handleException() {
        // The only way out of the alert is its button, which leaves the shop through
        // onBackPressed.
        AlertUtils.alert(ShopActivity.this,
                R.string.error, R.string.network_is_not_available,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        ShopActivity.this.onBackPressed();
                    }
                });
    }

    /**
     * Initialize image cache for image loader
     */
    private void initializeCache() {
        if (imageCache == null) {
            imageCache = new BitmapLruCache();
        }
        // A new queue is made for each activity and stopped in onDestroy, while the bitmap cache
        // is shared between them.
        imageRequestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(imageRequestQueue, imageCache);
    }

    /**
     * Initialize action bar elements
     */
    private void initializeActionBar() {
        getActionBar().setIcon(android.R.color.transparent);
        ColorDrawable colorDrawable = new ColorDrawable(
                Color.parseColor("#FF00BCD7"));
        getActionBar().setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Configure grid view for presenting styles watchface
     */
    private void initializeGridView() {
        // The adapter gets the same list object that queryInventory filled, and an empty list
        // switches to the message view.
        adapter = new ShopItemAdapter(this, this.imageLoader, shopItemData);
        gridview.setAdapter(adapter);
        if (Lists.size(shopItemData) == 0) {
            downloadedAllThemes();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Billing setup, the inventory query and the grid are built on each start rather than once
        // in onCreate.
        setUpHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets first claim on results, such as the purchase flow that onBuy starts with
        // request code 10001. Only results it does not handle reach the superclass.
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callback when finish purchasing item. Starts downloading the theme if
     * success
     * 
     * @param success
     * @param sku
     * @param item
     */
    private void handleFinishingPurchaseItem(boolean success, String sku,
            ShopItem item) {
        // A failed purchase or redeem does nothing here. A successful one hands the sku to the
        // adapter to begin the download.
        if (success) {
            adapter.startDownloading(sku);
        }
    }

    /**
     * Logs a failed theme download
     */
    @Override
    public void downloadDetailFailed(int themeId, String themeName) {
        Log.d(TAG, "Download theme failed: " + themeName);
    }

    /**
     * Progress is a fraction, so 0.37 becomes 37 percent. Reaching 1.0 gives 100, which starts the
     * removal animation instead of updating the bar. The scan stops at the first item with the
     * event's theme id, and a null item ends the whole scan.
     */
    @Subscribe
    public void handleDownloadProgressEvent(final DownloadProgressEvent event) {
        // The adapter exists only once billing setup has finished.
        if (gridview != null && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ShopItem shopItem = (ShopItem) adapter.getItem(i);
                if (shopItem == null) {
                    return;
                }
                if (shopItem.id == event.themeId) {
                    int downloadProgress = (int) (event.progress * 100);
                    if (downloadProgress >= 100) {
                        // download theme completed
                        zoomOutGridView(shopItem, event.themeId);
                        ToastUtils.showToast(ShopActivity.this,
                                R.string.download_theme_successfully);
                    } else {
                        shopItem.updateDownloadProgress(downloadProgress);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Remove theme from shopping list after download successfully
     * 
     * @param themeId
     */
    private void finishedDownloadingTheme(int themeId) {
        // Leaving the loop right after the remove avoids a ConcurrentModificationException on the
        // next iteration. The scroll keeps the view near where it was: with density 2.0,
        // localScroll is 20 px, and if the first child's top is -50 then offset is 70. The adapter
        // is rebuilt rather than notified. The position resets to 0 when it falls past the end,
        // for example first visible 3 with only 3 items left.
        Log.d(TAG, "Finished downloading theme" + themeId);
        downloadedThemeIds.add(themeId);
        for (ShopItemData data : shopItemData) {
            if (data.id != themeId) {
                continue;
            }
            shopItemData.remove(data);
            final int localScroll = (int) (10 * getResources()
                    .getDisplayMetrics().density);
            View first = gridview.getChildAt(0);
            int offset = localScroll;
            int position = gridview.getFirstVisiblePosition();
            if (first != null) {
                offset -= first.getTop();
            }
            adapter = new ShopItemAdapter(this, this.imageLoader, shopItemData);
            gridview.setAdapter(adapter);
            if (position >= shopItemData.size()) {
                position = 0;
            }
            gridview.setSelection(position);
            gridview.smoothScrollByOffset(offset);
            if (shopItemData.isEmpty()) {
                downloadedAllThemes();
            }
            break;
        }
    }

    private void downloadedAllThemes() {
        // Reached from queryInventory, initializeGridView and finishedDownloadingTheme whenever no
        // shop items remain.
        findViewById(R.id.theme_will_be_updated_tv).setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the id list, even when it is empty. The home button and
        // both error alerts also leave this way.
        Intent result = new Intent();
        result.putIntegerArrayListExtra(DOWNLOADED_THEME_KEY,
                downloadedThemeIds);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Button buy is pressed, show the redeem dialog for the theme
     */
    public void purchaseItem(int themeId, ShopItem item) {
        // Entry point used by a shop item's buy button; it opens the redeem dialog rather than
        // starting billing directly.
        showRedeemDialog(themeId, item);
    }

    public void zoomOutGridView(View view, final int themeId) {
        // Fades and shrinks the item to nothing over 300 ms. The listener removes the theme when
        // the animation ends or is cancelled, so it leaves the grid even without a full run.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishedDownloadingTheme(themeId);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishedDownloadingTheme(themeId);
            }
        });
        animatorSet.start();
    }

    @Override
    public void onBuy(int themeId, final ShopItem item) {
        // Unknown theme ids start nothing. Request code 10001 is what onActivityResult later
        // forwards to the helper.
        final ShopItemData data = findShopItemData(themeId);
        if (data != null) {
            helper.launchPurchaseFlow(this, data.sku, 10001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result,
                                Purchase info) {
                            String sku = null;
                            if (info != null) {
                                sku = info.getSku();
                            }
                            handleFinishingPurchaseItem(result.isSuccess(),
                                    sku, item);
                        }
                    }, null);
        }
    }

    @Override
    public void onApplyRedeem(final int themeId, final String redeem,
            final ShopItem item) {
        // The progress dialog is dismissed in both the response and the error callbacks.
        ProgressDialogUtils.alertProgress(this, "Verifying...");
        final ShopItemData data = findShopItemData(themeId);
        if (data != null) {
            RequestUtils.sharedUtils().requestRedeem(themeId, redeem,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject result) {
                            ProgressDialogUtils.dismissProgress(ShopActivity.this);
                            // optInt yields 0 when the key is absent, so only an explicit 1 counts
                            // as a valid code. Any other reply shows the invalid-code alert and is
                            // tracked as a failed check.
                            boolean success = result.optInt("result") == 1;
                            if (success) {
                                // A valid code follows the same path as a successful billing
                                // purchase, using the theme's stored sku.
                                handleFinishingPurchaseItem(true, data.sku,
                                        item);
                            } else {
                                AlertUtils.alert(ShopActivity.this, "Error",
                                        "Your redeem is invalid or expired!");
                                TrackingWrapper.sharedInstance()
                                        .trackVerifyRedeem(themeId, redeem,
                                                success);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressDialogUtils.dismissProgress(ShopActivity.this);
                            ToastUtils.showToast(ShopActivity.this,
                                    R.string.network_is_not_available);
                        // Network errors are tracked as a failed check.
                        TrackingWrapper.sharedInstance().trackVerifyRedeem(
                                themeId, redeem, false);
                        }
                    });
        }
    }

    /**
     * Find ShopItemData by theme id
     * 
     * @param themeId
     * @return
     */
    private ShopItemData findShopItemData(int themeId) {
        // Linear search that returns the first item with that id, or null; every caller skips its
        // work on null.
        ShopItemData file = null;
        for (ShopItemData itemData : shopItemData) {
            if (itemData.id == themeId) {
                file = itemData;
                break;
            }
        }
        return file;
    }
}
