/*
 * Main screen of the companion app. It shows the downloaded watch-face themes in a scaled
 * ViewPager carousel, edits the time format, location and refresh interval, and sends the selected
 * theme plus settings to the paired wear device. The settings live in one static TransferModel
 * that is read from shared preferences as JSON and written back after each change and in
 * onDestroy. The theme list is rebuilt by reloadThemes when ThemeService finishes, which
 * onCreateOptionsMenu starts, after a database migration if one is due. It also grows as downloads
 * complete through Otto events or the shop result. A sync opens a syncing dialog and a
 * timer-driven timeout that watch acknowledgements extend, and ends when onSyncResult, a failed
 * send or the timeout replaces that dialog with a result dialog.
 */
package com.welvitix.slickwatchface;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.squareup.otto.Subscribe;
import com.welvitix.slickwatchface.background.BackgroundJobsHelper;
import com.welvitix.slickwatchface.background.TaskService;
import com.welvitix.slickwatchface.database.DatabaseHelper;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.import_classes.AndroidTimer;
import com.welvitix.slickwatchface.models.DownloadProgressEvent;
import com.welvitix.slickwatchface.models.TransferModel;
import com.welvitix.slickwatchface.models.WearSyncResult;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.storage.MigrationUtils;
import com.welvitix.slickwatchface.theme.ThemeDownloadManager;
import com.welvitix.slickwatchface.theme.ThemeService;
import com.welvitix.slickwatchface.tracker.FragmentActivityWrapper;
import com.welvitix.slickwatchface.tracker.TrackingWrapper;
import com.welvitix.slickwatchface.utils.AlertUtils;
import com.welvitix.slickwatchface.utils.ConnectionUtils;
import com.welvitix.slickwatchface.utils.GCMHelper;
import com.welvitix.slickwatchface.utils.Lists;
import com.welvitix.slickwatchface.utils.ObjectParsingUtils;
import com.welvitix.slickwatchface.utils.OttoUtils;
import com.welvitix.slickwatchface.utils.ProgressDialogUtils;
import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;
import com.welvitix.slickwatchface.utils.ToastUtils;
import com.welvitix.slickwatchface.utils.WearDataLayerUtils;
import com.welvitix.slickwatchface.utils.WearDeviceShapeUtils;
import com.welvitix.slickwatchface.widgets.CustomSwitch;
import com.welvitix.slickwatchface.widgets.CustomViewPager;
import com.welvitix.slickwatchface.widgets.WatchFaceFragment;
import com.welvitix.slickwatchface.widgets.WatchPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as WatchfaceService's delegate in onCreate, so connection, weather, location, shape
 * and sync callbacks arrive here; the AndroidTimer calls onTick every TIME_INTERVAL seconds while
 * it runs.
 */
public class MainActivity extends FragmentActivityWrapper implements WatchfaceService.WatchfaceServiceListener, AndroidTimer.OnTickListener {
    private static final String TAG = "Main";
    public static final String KEYS_SETTINGS = "settings";

    public static final String WEAR_APP_PACKAGE_NAME = "com.google.android.wearable.app";
    /**
     * Seconds between timer ticks; onTick subtracts this from remainingTime, so a 30 second
     * timeout lasts 15 ticks.
     */
    private static final int TIME_INTERVAL = 2;
    /**
     * Static, so getSettings can serve it without an instance; loadTransferModel replaces it on
     * every onCreate, and saveSettings serialises whatever object it holds.
     */
    private static TransferModel settings;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int LOCATION_ACTIVITY = 1;
    public static final int SHOP_ACTIVITY = 2;

    /**
     * Apply-button states stored in currentApplyButtonState; applySettings branches on them and
     * passes them to tracking.
     */
    public static final int NORMAL = 0;
    public static final int DISCONNECTED_TO_WEAR = 1;
    public static final int NOT_TURNING_ON_BT = 2;
    public static final int PLEASE_TRY_AGAIN = 3;

    private RelativeLayout settingLocation;
    private CustomSwitch enable24hMode;
    private CustomSwitch settingAutoLocation;
    private Button applyButton;
    private FrameLayout applyButtonFrame;
    private TextView txtLocation;
    private TextView txtLocationLabel;
    private WatchDialog dialog;
    private TextView updateIntervalTv;

    private SharedPreferencesUtils sharedPrefs;
    private CustomViewPager viewPager;
    private WatchPagerAdapter adapter;

    private TextView themeNameTv;
    private ImageView backgroundFragmentView;

    /**
     * Pager content, index-aligned with pager positions; index 0 holds the default theme, because
     * both initDefaultTheme and reloadThemes add it first and later additions are appended.
     */
    private List<StoredTheme> themes = new ArrayList<>();

    private AndroidTimer timer;
    /**
     * Seconds left before a sync counts as failed; it stays Long.MAX_VALUE until startTimeout sets
     * it, and is read and written through the synchronized getter and setter.
     */
    private Long remainingTime = Long.MAX_VALUE;

    private ImageView loadingImage;

    private MenuItem refreshItem;

    /**
     * Number of themes listed in preferences that are not yet downloaded;
     * refreshBadgeItemWithNumber shows it on the downloads menu item.
     */
    private Integer currentBadgeNumber = 0;

    TextView badgeTv;
    private AnimatorSet badgeAnimation;
    /**
     * Set when runThemeService found no network; handleNetworkConnectedEvent retries only while it
     * is true.
     */
    private boolean hasGotStuckAtNetwork = false;

    /**
     * Runs the theme migration off the main thread; onPostExecute runs on the main thread, closes
     * the progress dialog shown in onCreateOptionsMenu and only then starts ThemeService, so the
     * theme sync never overlaps the migration.
     */
    private AsyncTask<Void, Void, Void> migrationTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            MigrationUtils.migrateThemes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ProgressDialogUtils.dismissProgress(MainActivity.this);
            runThemeService();
        }
    };

    /**
     * Shared by the location row and the apply button; dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.settingLocation:
                    TrackingWrapper.sharedInstance().track("MainActivity_touchLocation");
                    inputLocation();
                    break;
                case R.id.apply_btn:
                    applySettings();
                    break;
            }
        }
    };

    // Flag for applying settings
    private AtomicBoolean isApplying = new AtomicBoolean(false);

    /* Handler for disable button */
    private Handler handler = new Handler(Looper.myLooper());

    // Flag for disabling / changing background for apply button
    private int currentApplyButtonState = NORMAL;

    /**
     * Order matters here: the location views are found before updateLocation uses them, and the
     * default theme is in the list before the adapter is built and before
     * updateThemeNameAtPosition(0) reads index 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d("MainActivity", "onCreate");

        ExternalFileUtils.getFilePathFromExternalStorage();
        getActionBar().setIcon(R.drawable.ico_logo);
        sharedPrefs = SharedPreferencesUtils.sharedInstance();
        setContentView(R.layout.activity_main);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FF00BCD7"));

        getActionBar().setBackgroundDrawable(colorDrawable);

        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtLocationLabel = (TextView) findViewById(R.id.txtLocationLabel);
        // Goes through getSettings, which loads settings from preferences if still null;
        // loadTransferModel later replaces that object.
        updateLocation();
        settingAutoLocation = (CustomSwitch) findViewById(R.id.settingAutoLocation);
        settingLocation = (RelativeLayout) findViewById(R.id.settingLocation);
        enable24hMode = (CustomSwitch) findViewById(R.id.setting_24_hour_format_switch);
        RelativeLayout updateIntervalLayout = (RelativeLayout) findViewById(R.id.setting_refresh_interval);
        updateIntervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingWrapper.sharedInstance().track("MainActivity_touchRefreshInterval");
                // The old interval is read before the new one is stored so both can be tracked.
                AlertUtils.alertUpdateInterval(MainActivity.this, new AlertUtils.OnUpdateIntervalValueChanged() {
                    @Override
                    public void onUpdateIntervalValueChanged(int newValue) {
                        int oldValue = BackgroundJobsHelper.getSyncIntervalInHours();
                        BackgroundJobsHelper.setSyncIntervalInHours(MainActivity.this, newValue);
                        refreshUpdateIntervalTv();
                        TrackingWrapper.sharedInstance().trackChangeRefreshInteval(oldValue, newValue);
                    }
                }, BackgroundJobsHelper.getSyncIntervalInHours());
            }
        });

        updateIntervalTv = (TextView) findViewById(R.id.time_interval_textview);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        // Guarantees at least one page, so position 0 is valid for the adapter and the name label.
        initDefaultTheme();

        adapter = new WatchPagerAdapter(getFragmentManager(), themes);
        viewPager.setAdapter(adapter);
        backgroundFragmentView = (ImageView) findViewById(R.id.watch_face_shape_background_image_view);
        refreshBackgroundFragmentViewImage();

        //Converting margin from dp to px
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
                getResources().getDisplayMetrics());

        // A negative margin of 180dp lets the neighbouring pages slide into view; at a density of
        // 2.0 the margin is -360px.
        viewPager.setPageMargin(-marginPx);
        // Keeps up to five pages on each side of the current one alive, so swiping to nearby
        // themes does not recreate them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private float MIN_SCALE = 0.6f;

            @Override
            public void transformPage(View page, float position) {
                // Pages at or beyond one full page away are left at whatever scale they last had;
                // closer pages scale to max(0.6, 1 - |position|), so 0.25 gives 0.75 and 0.5 is
                // clamped to 0.6.
                if (position <= -1.0F || position >= 1.0F) {

                } else {
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }
            }
        });
        // Replaces the list and adapter with the stored downloaded themes; badgeTv is still null
        // before the menu exists, so the badge call here has no visible effect.
        reloadThemes();
        // apply set up
        settingAutoLocation.setOnStateChangedListener(new CustomSwitch.OnStateChangedListener() {
            @Override
            public void onStateChanged(CustomSwitch customSwitch, boolean on) {
                handledToggledAutoLocation(on);
                TrackingWrapper.sharedInstance().track("MainActivity_touchAutoDetect", on);
            }
        });
        enable24hMode.setOnStateChangedListener(new CustomSwitch.OnStateChangedListener() {
            @Override
            public void onStateChanged(CustomSwitch customSwitch, boolean on) {
                handledToggled24hMode(on);
                TrackingWrapper.sharedInstance().track("MainActivity_touchTimeSetting", on);
            }
        });

        settingLocation.setOnClickListener(onClickListener);

        applyButtonFrame = (FrameLayout) findViewById(R.id.apply_btn_frame);
        applyButton = (Button) findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(onClickListener);

        // Reloads settings from preferences, treating an empty string like a missing entry,
        // whereas getSettings only checks for null.
        loadTransferModel();

        themeNameTv = (TextView) findViewById(R.id.themeNameTv);
        // Position 0 always exists because of the default theme.
        updateThemeNameAtPosition(0);
        //Listening for theme changing
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateThemeNameAtPosition(position);
                // The newly selected fragment is told about the time format so it draws with the
                // current 12/24 hour setting.
                onTimeFormatChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Copies the saved values into the two switches and the interval text.
        loadPreferenceSettings();
        BackgroundJobsHelper.startScheduling(MainActivity.this);

        // Lets the service call back into this activity; the timer below is built but not started
        // until startTimeout.
        WatchfaceService.sharedService().setDelegate(this);
        timer = new AndroidTimer.Builder()
                .timerIntervalInSeconds(TIME_INTERVAL)
                .listener(this)
                .build();

        OttoUtils.register(this);

        GCMHelper.setUpPushService(this);

        // Cleared so the onResume that follows creation does not start a second ThemeService run;
        // the first run comes from onCreateOptionsMenu.
        shouldRefreshWhenReceivingNotification = false;
    }

    private void refreshBackgroundFragmentViewImage() {
        // The frame image follows the shape the service reports, not a parameter.
        backgroundFragmentView.setImageResource(WatchfaceService.sharedService().isWearSquare() ? R.drawable.img_rectanglewatch : R.drawable.img_roundwatch);
    }

    /**
     * A null auto-location flag means it was never set; it is then shown as on and a location and
     * weather refresh is requested.
     */
    private void updateLocation() {
        txtLocation.setText(getSettings().getLocationName());
        Boolean isAutoLocation = getSettings().isAutoLocationObject();
        if (isAutoLocation == null) {
            isAutoLocation = true;
            WatchfaceService.sharedService().updateLocation();
            WatchfaceService.sharedService().getWeather();
        }
        txtLocationLabel.setText(isAutoLocation ? R.string.location : R.string.location_label);
    }

    private void loadPreferenceSettings() {
        settingAutoLocation.setOn(getSettings().isAutoLocation());
        // The switch is on only when the stored mode equals SETTINGS_24H_MODE_ENABLED; any other
        // value shows 12 hour mode.
        enable24hMode.setOn(getSettings().getTimeDisplayMode() == Constants.SETTINGS_24H_MODE_ENABLED);
        refreshUpdateIntervalTv();
    }

    private void refreshUpdateIntervalTv() {
        updateIntervalTv.setText(BackgroundJobsHelper.getSyncIntervalInHoursString(this));
    }

    /**
     * Lazily creates the shared settings: a missing preference gives a fresh TransferModel,
     * otherwise the stored JSON is parsed. Once set it is kept until loadTransferModel replaces
     * it.
     */
    public static TransferModel getSettings() {
        if (settings == null) {
            String lastSettings  = SharedPreferencesUtils.sharedInstance().getInfo(KEYS_SETTINGS, null);
            if (lastSettings == null) {
                settings = new TransferModel();
            }
            else {
                settings = ObjectParsingUtils.parseTransferModelFromJSONString(lastSettings);
            }
        }
        return settings;
    }

    private void initDefaultTheme() {
        themes.add(StoredTheme.defaultTheme());
    }

    /**
     * Rebuilds the list as the default theme followed by each preference theme with a nonzero id
     * that the database holds as downloaded, in preference order; the rest are counted for the
     * badge. Example: preference ids 0, 5, 7 with only 5 downloaded give [default, 5] and a badge
     * of 1.
     */
    private void reloadThemes() {
        int numberOfUndownloadedThemes = 0;
        clearThemes();
        addStoredThemeToList(StoredTheme.defaultTheme(), false);
        List<StoredTheme> preferenceThemes = ThemeDownloadManager.getPreferencesThemes();
        for (StoredTheme preferenceTheme :preferenceThemes) {
            int id = preferenceTheme.getId();
            if (id != 0) {
                StoredTheme savedTheme = QueryManager.sharedManager().queryThemeWithId(id);
                if (savedTheme != null && savedTheme.isDownloaded()) {
                    addStoredThemeToList(savedTheme, false);
                }
                else {
                    numberOfUndownloadedThemes++;
                }
            }
        }
        // A new adapter over the refreshed list is set on the pager, and the view returns to the
        // first page.
        adapter = new WatchPagerAdapter(getFragmentManager(), themes);
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        scaleLeftRightPagerViews(0);
        setCurrentBadgeNumber(numberOfUndownloadedThemes);
        refreshBadgeItemWithNumber();
    }

    /**
     * Needs at least two themes because page 1 must exist; jumping to 1, then 0, then the target
     * without animation makes the page transformer run so the side pages get their reduced scale.
     */
    private void scaleLeftRightPagerViews(int currentItem) {
        if (Lists.size(themes) > 1) {
            viewPager.setCurrentItem(1, false);
            viewPager.setCurrentItem(0, false);
            viewPager.setCurrentItem(currentItem, false);
        }
    }

    /**
     * Capitalises the first letter, so "classic" shows as "Classic"; the name must be non-empty
     * for substring(0,1).
     */
    private void updateThemeNameAtPosition(int position) {
        String themeName = themes.get(position).name;
        themeNameTv.setText(themeName.substring(0,1).toUpperCase() + themeName.substring(1));
    }

    /**
     * Settings are persisted before unregistering from the Otto bus.
     */
    @Override
    protected void onDestroy() {
        android.util.Log.d("MainActivity", "onDestroy");

        saveSettings();
        OttoUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Writes the shared settings as JSON under KEYS_SETTINGS; called after every setting change,
     * so the stored copy tracks the on-screen state.
     */
    private void saveSettings() {
        String currentSettings = ObjectParsingUtils.getJSONStringFromTransferModel(settings);
        sharedPrefs.saveInfo(KEYS_SETTINGS, currentSettings);
    }

    private void loadTransferModel() {
        String transferModelString = sharedPrefs.getInfo(KEYS_SETTINGS, null);
        if (TextUtils.isEmpty(transferModelString)) {
            settings = new TransferModel();
        }
        else {
            settings = ObjectParsingUtils.parseTransferModelFromJSONString(transferModelString);
        }
    }

    /**
     * True only when the database was upgraded from version 1.
     */
    private boolean willDoMigration() {
        // OLD_DB_VERSION is set by onUpgrade, which runs only when the database is opened.
        DatabaseHelper.sharedHelper().getWritableDatabase();
        return DatabaseHelper.OLD_DB_VERSION == 1;
    }

    /**
     * Default entry point, which checks the network first.
     */
    private void runThemeService() {
        runThemeService(true);
    }

    /**
     * Passing false skips the network check. Without a network, hasGotStuckAtNetwork makes
     * handleNetworkConnectedEvent retry later; a run that starts clears it. setMainActivity comes
     * first so the service can call finishRunningThemeService. run() is posted, so it starts after
     * the current main-thread message.
     */
    private void runThemeService(boolean checkNetwork) {
        boolean networkIsAvailable = true;
        if (checkNetwork) {
            networkIsAvailable = ConnectionUtils.isNetworkAvailable(this);
        }
        if (networkIsAvailable) {
            hasGotStuckAtNetwork = false;
            startLoading();
            ThemeService.setMainActivity(MainActivity.this);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ThemeService.run();
                }
            });
        }
        else {
            hasGotStuckAtNetwork = true;
            stopLoading();
        }
    }

    /**
     * When auto-location is on, the location row stops taking clicks and the city text and label
     * are shown greyed out; turning it off restores white text and the opaque icon. The change is
     * saved before the location refresh is requested.
     */
    private void handledToggledAutoLocation(boolean checked) {
        settings.setAutoLocation(checked);
        WatchfaceService.sharedService().getWeather();
        settingLocation.setClickable(!checked);

        txtLocation.setEnabled(checked);
        txtLocation.setEnabled(checked);
        txtLocation.setTextColor(getResources().getColor(!checked
                ? android.R.color.white
                : R.color.setting_text_greyed_out));
        txtLocationLabel.setTextColor(getResources().getColor(checked ? R.color.setting_text_greyed_out : android.R.color.white));
        txtLocationLabel.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.ico_location_opacity : R.drawable.ico_location,0,0,0);
        saveSettings();

        if (checked) {
            WatchfaceService.sharedService().updateLocation();
            WatchfaceService.sharedService().getWeather();
        }
    }

    /**
     * Stores the chosen mode, saves it and redraws the current page with it.
     */
    private void handledToggled24hMode(boolean checked) {
        settings.setTimeDisplayMode(checked ? Constants.SETTINGS_24H_MODE_ENABLED : Constants.SETTINGS_24H_MODE_DISABLED);
        saveSettings();
        onTimeFormatChanged();
    }

    /**
     * Checks, in order, that the selected theme is downloaded, that the watch service is ready and
     * that the button state allows a sync; only then does it open the syncing dialog, start a 30
     * second timeout and send the theme with the settings. isApplying is cleared on every exit,
     * including right after the send, so it never stays set while waiting for the watch.
     */
    private void applySettings() {
        if (!isApplying.get()) {
            isApplying.set(true);
            StoredTheme selectedTheme = themes.get(viewPager.getCurrentItem());
            if (!selectedTheme.isDownloaded()) {
                // -1 is tracked in place of a button state when the theme is not downloaded.
                TrackingWrapper.sharedInstance().trackTouchSyncToWatch(selectedTheme.id, -1);
                AlertUtils.alert(this, R.string.cannot_sync_theme_title, R.string.cannot_sync_theme_message);
                isApplying.set(false);
                return;
            }
            if (!WatchfaceService.sharedService().isWatchfaceServiceReady()) {
                ToastUtils.showToast(this, R.string.connect_device_before_syncing);
                refreshApplyButtonState();
                isApplying.set(false);
                return;
            }
            TrackingWrapper.sharedInstance().trackTouchSyncToWatch(selectedTheme.id, currentApplyButtonState);
            // PLEASE_TRY_AGAIN has no case here, so a click during the three-second retry display
            // proceeds like NORMAL.
            switch(currentApplyButtonState) {
                case DISCONNECTED_TO_WEAR:
                    ToastUtils.showToast(this, R.string.connect_device_before_syncing);
                    isApplying.set(false);
                    return;
                case NOT_TURNING_ON_BT:
                    // Asks the system to switch Bluetooth on; the user then has to tap apply
                    // again.
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    isApplying.set(false);
                    return;
            }

            //When everything is ok
            showSyncingDialog();
            // Each progress acknowledgement from the watch later resets this to 10 seconds.
            startTimeout(30);
            updateApplyButtonState(NORMAL);

            // The coordinates saved by the service are copied into the settings that are about to
            // be sent.
            settings.setLocationLatitude(WatchfaceService.sharedService().getLatFromPreferences());
            settings.setLocationLongitude(WatchfaceService.sharedService().getLonFromPreferences());
            WatchfaceService.sharedService().getWeather();

            if (selectedTheme.isDownloaded()) {
                startApplySettings(selectedTheme, settings);
            }
            else {
                //Sync with wear device only with setting data.
                startApplySettings(null, settings);
            }
        }
        isApplying.set(false);
    }

    /**
     * Replaces the dialog field, which showResultDialog, onTick and onSyncProgressChanged inspect
     * by type.
     */
    private void showSyncingDialog() {
        TrackingWrapper.sharedInstance().trackStartSyncing();
        dialog = new WatchDialog(this, WatchDialog.TYPE_SYNCING);
        dialog.show();
    }

    /**
     * If the timer is already running, the countdown simply continues from the new value.
     */
    private void startTimeout(long second) {
        Log.d("Timeout", "Start time out" + second);
        synchronized (remainingTime) {
            remainingTime = second;
        }
        if (!timer.isRunning()) {
            timer.start();
        }
    }

    /**
     * Only a non-null result with a failing status shows a failure at once; a successful send
     * waits for the watch to answer through onSyncResult or for the timeout.
     */
    public void startApplySettings(StoredTheme theme, TransferModel transferModel) {
        WearDataLayerUtils.syncThemeAndSettings(theme,
                transferModel,
                WatchfaceService.sharedService().getGoogleApiClient(),
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (dataItemResult == null) {
                            return;
                        }
                        if (!dataItemResult.getStatus().isSuccess()) {
                            showResultDialog(false);
                        }
                    }
                });
    }

    /**
     * Acts only while the syncing dialog is showing. Once a timeout or a watch reply has
     * replaced it, a later second result changes nothing. The timer is stopped in either case.
     */
    private void showResultDialog(final boolean result) {
        if (timer.isRunning()) {
            timer.stop();
        }
        if (dialog != null && dialog.isShowing() && dialog.getDialogType() == WatchDialog.TYPE_SYNCING) {
            //Handle result when it comes from watch device.
            dialog.dismiss();
            android.util.Log.d(TAG, "Dismiss syncing dialog");
            // The syncing dialog is swapped for a success or try-again dialog depending on the
            // result.
            dialog = new WatchDialog(MainActivity.this, result ? WatchDialog.TYPE_SUCCESS : WatchDialog.TYPE_TRY_AGAIN);
            dialog.show();
            android.util.Log.d(TAG, "Show syncing result dialog");

            // Tracking
            int currentPage = viewPager.getCurrentItem();
            // The tracked theme id is the one on the current page, which may differ from the
            // synced theme if the user swiped during the sync.
            int themeId = themes.get(currentPage).id;
            TrackingWrapper.sharedInstance().trackEndSyncing(themeId, result);

            if (result) {
                // The success dialog closes itself after 2000 ms if it is still showing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                            android.util.Log.d(TAG, "Dismiss sync success dialog");
                        }
                    }
                }, 2000);
            } else {
                // Disable apply button for 3s when it fails to sync
                if (currentApplyButtonState == NORMAL) {
                    updateApplyButtonState(PLEASE_TRY_AGAIN);
                    android.util.Log.d(TAG, "Change button text to: pls try again");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled: the location screen returns a "city" extra, and the shop
        // returns the ids of the themes it downloaded.
        if (resultCode == RESULT_OK){
            if (requestCode == LOCATION_ACTIVITY && data != null){
                String cityValue = data.getStringExtra("city");
                // An empty or missing city leaves the settings unchanged.
                if (!TextUtils.isEmpty(cityValue)) {
                    settings.setLocationName(cityValue);
                    updateLocation();
                    WatchfaceService.sharedService().getWeather();
                    saveSettings();
                    TrackingWrapper.sharedInstance().trackSelectCity(cityValue);
                }
            }
            else if(requestCode == SHOP_ACTIVITY) {
                ArrayList<Integer> downloadedThemes = data.getIntegerArrayListExtra("downloaded_theme");
                // A null id list makes addPagerFragmentWithThemeIds only re-scale the pages.
                addPagerFragmentWithThemeIds(downloadedThemes);
            }
        }
    }

    private void inputLocation() {
        startActivityForResult(new Intent(this, LocationActivity.class), LOCATION_ACTIVITY);
    }

    /**
     * Connects to the watch, resumes the background service and re-checks the connected node
     * before refreshing the location, flags and button state; super.onResume runs last.
     */
    @Override
    protected void onResume() {
        android.util.Log.d("MainActivity", "onResume");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Connect to device
        WatchfaceService.sharedService().connect();

        // Try starting service
        TaskService.resumeService();

        // Check connection
        WatchfaceService.sharedService().checkConnectedNode(this, true);

        updateLocation();

        // Static flags that other classes can read; the Otto handlers here act only while
        // isInMainActivity is true.
        isVisible = true;
        isInMainActivity = true;

        // Update button states
        refreshApplyButtonState();

        scaleLeftRightPagerViews(viewPager.getCurrentItem());

        // A pending refresh requested elsewhere runs ThemeService once and is cleared.
        if (shouldRefreshWhenReceivingNotification) {
            shouldRefreshWhenReceivingNotification = false;
            runThemeService();
        }

        String watchName = WearDeviceShapeUtils.getPairedWearDeviceName();
        if (!TextUtils.isEmpty(watchName)) {
            TrackingWrapper.sharedInstance().registerSuperProperties(watchName);
        }
        super.onResume();
    }

    /**
     * Disconnects from the watch and pauses the service; isInMainActivity is left unchanged here.
     */
    @Override
    protected void onPause() {
        android.util.Log.d("MainActivity", "onPause");

        // Disconnect
        WatchfaceService.sharedService().disconnect();

        isVisible = false;

        // Try to stop service
        TaskService.pauseService();

        super.onPause();
    }

    /**
     * The sync timeout stops while the activity is hidden; onStart restarts it if the syncing
     * dialog is still up.
     */
    @Override
    protected void onStop() {
        android.util.Log.d("MainActivity", "onStop");
        if (timer.isRunning()) {
            timer.stop();
        }
        super.onStop();
    }

    /**
     * Reacts only to completed downloads (progress of 1.0 or more), adding the theme's page one
     * second later on the main thread.
     */
    @Subscribe
    public void handleDownloadProgressEvent(final DownloadProgressEvent event) {
        if (isInMainActivity) {
            if (event.progress >= 1.0f) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Integer> downloadedThemes = new ArrayList<Integer>();
                        downloadedThemes.add(event.themeId);
                        addPagerFragmentWithThemeIds(downloadedThemes);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Synchronized on the activity. Each id is looked up in the database and appended to both the
     * list and the adapter, then the adapter is set again with the current page restored. The
     * badge drops by the number of ids, so a badge of 3 with two new themes becomes 1.
     */
    synchronized private void addPagerFragmentWithThemeIds(ArrayList<Integer> downloadedThemes) {
        if (downloadedThemes != null) {
            for (Integer themeId :downloadedThemes) {
                StoredTheme storedTheme = QueryManager.sharedManager().queryThemeWithId(themeId);
                addStoredThemeToList(storedTheme, false);
                adapter.appendFragment(storedTheme);
            }
            // Setting the adapter again rebuilds the pages and moves the pager, so the position is
            // saved first.
            int currentPage = viewPager.getCurrentItem();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPage);
            setCurrentBadgeNumber(getCurrentBadgeNumber() - downloadedThemes.size());
            refreshBadgeItemWithNumber();
        }
        else {
            int currentPosition = viewPager.getCurrentItem();
            scaleLeftRightPagerViews(currentPosition);
        }
    }

    private void notifySomeThemesAreInvalid() {
        AlertUtils.alert(this, R.string.error, R.string.some_themes_are_invalid);
    }

    /**
     * May arrive off the main thread, so it hops to the UI thread; only the "/THEME" path counts,
     * and a result of 1 means success while any other value means failure.
     */
    @Override
    public void onSyncResult(final WearSyncResult syncResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onSyncResult run callback " + syncResult.path + " " + Thread.currentThread().getName());
                if ("/THEME".equals(syncResult.path)) {
                    showResultDialog(syncResult.result == 1);
                }
            }
        });
    }

    /**
     * Updates the shared settings and the label; nothing is saved here.
     */
    @Override
    public void onLocationNameChanged(String newName) {
        getSettings().setLocationName(newName);
        updateLocation();
    }

    /**
     * A new adapter recreates every fragment for the new shape while the current position is kept;
     * any exception is printed and ignored.
     */
    @Override
    public void onWearShapeChanged(boolean isSquare) {
        try {
            int currentPosition = viewPager.getCurrentItem();
            adapter = new WatchPagerAdapter(getFragmentManager(), themes);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
            // update background image for the watch shape
            refreshBackgroundFragmentViewImage();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Recomputes the button from the Bluetooth and service state.
     */
    @Override
    public void onDeviceConnectionStateChanged(boolean isConnected) {
        refreshApplyButtonState();
    }

    /**
     * Only the fragment on the current page is told about the new weather.
     */
    @Override
    public void onWeatherChanged() {
        if (adapter != null) {
            WatchFaceFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onWeatherChanged();
            }
        }
    }

    public void onTimeFormatChanged() {
        if (adapter != null) {
            int position = viewPager.getCurrentItem();
            WatchFaceFragment fragment = adapter.getFragment(position);
            if (fragment != null) {
                fragment.onTimeFormatChanged();
            }
        }
    }

    /**
     * Accessors used by onTick and onSyncProgressChanged for the timeout countdown.
     */
    private void setRemainingTime(Long newValue) {
        synchronized (remainingTime) {
            remainingTime = newValue;
        }
    }

    private Long getRemainingTime() {
        synchronized (remainingTime) {
            return remainingTime;
        }
    }

    /**
     * Posted to the handler built on the activity's looper; progress is shown only while the
     * syncing dialog is up, so the timeout counts from the latest acknowledgement.
     */
    @Override
    public void onSyncProgressChanged(final int newProgress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && dialog.getDialogType() == WatchDialog.TYPE_SYNCING) {
                    dialog.setProgress(newProgress);
                    setRemainingTime(10l); //Every time when the watch sends ack, set remaining time to 10 seconds.
                }
            }
        });
    }

    /**
     * No Bluetooth adapter or Bluetooth switched off gives NOT_TURNING_ON_BT; otherwise the state
     * is NORMAL if the watch service is ready, else DISCONNECTED_TO_WEAR.
     */
    public void refreshApplyButtonState() {
        int state = 0;
        if (BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            state = WatchfaceService.sharedService().isWatchfaceServiceReady() ? NORMAL : DISCONNECTED_TO_WEAR;
        }
        else {
            state = NOT_TURNING_ON_BT;
        }
        updateApplyButtonState(state);
    }

    /**
     * Both disconnected states show the same grey button and text; only currentApplyButtonState
     * tells them apart for applySettings.
     */
    public void updateApplyButtonState(int state) {
        int stringID;
        int backgroundId;

        switch (state){
            case DISCONNECTED_TO_WEAR:
                backgroundId = R.drawable.button_selector_grey;
                stringID = R.string.device_disconnected;
                break;
            case NOT_TURNING_ON_BT:
                backgroundId = R.drawable.button_selector_grey;
                stringID = R.string.device_disconnected;
                break;
            case PLEASE_TRY_AGAIN:
                backgroundId = R.drawable.button_selector;
                stringID = R.string.please_try_again;
                break;
            case NORMAL:
            default:
                backgroundId = R.drawable.button_selector;
                stringID = R.string.apply;
        }

        currentApplyButtonState = state;
        applyButton.setText(stringID);
        applyButtonFrame.setBackgroundResource(backgroundId);
        if (state == PLEASE_TRY_AGAIN) {
            // After 3000 ms the button goes back to NORMAL regardless of any state set in between.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentApplyButtonState = NORMAL;
                    applyButton.setText(R.string.apply);
                    applyButtonFrame.setBackgroundResource(R.drawable.button_selector);
                }
            }, 3000);
        }

    }

    /**
     * Counts down by TIME_INTERVAL per tick: 30 seconds reach 0 on the 15th tick, and 10 seconds
     * after an acknowledgement on the 5th. At zero the timer stops, and the sync fails only if the
     * syncing dialog is still showing.
     */
    @Override
    public void onTick(long timestampInMilliseconds) {
        setRemainingTime(getRemainingTime() - TIME_INTERVAL);

        if (getRemainingTime() <= 0) {
            Log.d(TAG, "Timeout");
            if (timer.isRunning()) {
                timer.stop();
            }
            if (dialog != null && dialog.isShowing() && dialog.getDialogType() == WatchDialog.TYPE_SYNCING) {
                showResultDialog(false);
            }
        }
    }

    /**
     * Builds the spinner action view and the downloads badge, then starts the migration or
     * ThemeService; doing this after the menu exists lets startLoading find refreshItem and show
     * the spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.util.Log.d("MainActivity", "onCreateOptionMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View loadFrame = inflater.inflate(R.layout.action_bar_progress_layout, null);
        loadingImage = (ImageView) loadFrame.findViewById(R.id.progress_image_view);
        refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setActionView(loadFrame);
        MenuItem item = menu.findItem(R.id.action_downloads);
        // badgeTv only exists from here on, so the badge is refreshed now to show any count set
        // earlier.
        badgeTv = (TextView) item.getActionView().findViewById(R.id.badge_info_tv);
        refreshBadgeItemWithNumber();
        // The shop opens for a result, so downloaded themes come back through onActivityResult.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shopItent = new Intent(MainActivity.this, ShopActivity.class);
                startActivityForResult(shopItent,SHOP_ACTIVITY);
                TrackingWrapper.sharedInstance().track("MainActivity_touchDownloadMenu");
            }
        });

        if (willDoMigration()) {
            ProgressDialogUtils.alertProgress(this, R.string.upgrading);
            migrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            runThemeService();
        }

        return true;
    }

    /**
     * Has no effect until the menu has been created.
     */
    public void startLoading() {
        if (refreshItem != null) {
            refreshItem.setVisible(true);
            refreshItem.getActionView().setVisibility(View.VISIBLE);
            loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_forever));
        }
    }

    public void stopLoading() {
        if (refreshItem != null) {
            refreshItem.getActionView().setVisibility(View.GONE);
            refreshItem.setVisible(false);
        }
    }

    /**
     * Static, so it is shared by every instance and readable from other classes.
     */
    public static boolean isVisible = false;

    /**
     * Check out if this page is already inflated
     */
    public static boolean isInMainActivity = true;

    /**
     * Set from outside this activity; onResume consumes it.
     */
    public static boolean shouldRefreshWhenReceivingNotification = false;

    @Override
    public void finish() {
        android.util.Log.d("MainActivity", "finish");
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        android.util.Log.d("MainActivity", "finish with request code");
        super.finishActivity(requestCode);
    }

    /**
     * Re-scaling here keeps the side pages small after the activity comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scaleLeftRightPagerViews(viewPager.getCurrentItem());
        // onStop stopped the sync timeout; a sync still showing its dialog counts down again.
        if (dialog != null && dialog.isShowing() && dialog.getDialogType() == WatchDialog.TYPE_SYNCING && !timer.isRunning()) {
            timer.start();
        }
    }

    /**
     * Counts above 9 show "9+", so 12 gives "9+" and 3 gives "3"; zero or a negative count hides
     * the badge.
     */
    private void refreshBadgeItemWithNumber() {
        if (badgeTv != null) {
            int currentBadge = getCurrentBadgeNumber();
            if (currentBadge > 0) {
                String badge = currentBadge > 9 ? "9+" : currentBadge + "";
                badgeTv.setText(badge);
                badgeTv.setVisibility(View.VISIBLE);
                focusBadgeItem();
            }
            else {
                badgeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The animator set is built once and reused; it scales the badge's parent to 1.2 and back, Y
     * at once and X after a 300 ms delay, each for 300 ms per direction. An IllegalStateException
     * from the animation is printed and ignored.
     */
    private void focusBadgeItem() {
        if(badgeTv !=null){
            try {
                if(badgeAnimation==null){
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(badgeTv.getParent(), "scaleX", 1.2f);
                    scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scaleXAnimator.setRepeatCount(1);
                    scaleXAnimator.setDuration(300);
                    scaleXAnimator.setStartDelay(300);

                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(badgeTv.getParent(), "scaleY", 1.2f);
                    scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scaleYAnimator.setRepeatCount(1);
                    scaleYAnimator.setDuration(300);

                    badgeAnimation = new AnimatorSet();
                    badgeAnimation.playTogether(scaleXAnimator, scaleYAnimator);
                }
                badgeAnimation.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by ThemeService, possibly off the main thread; it stops the spinner on the UI thread,
     * then posts again so the alert and reloadThemes run after the current message.
     */
    public void finishRunningThemeService(final ThemeService.ThemeServiceResult eventResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!eventResult.verifiedResult) {
                            notifySomeThemesAreInvalid();
                        }
                        reloadThemes();
                    }
                });
            }
        });
    }

    /**
     * Every change also starts the badge pulse, even when the badge is hidden.
     */
    private void setCurrentBadgeNumber(int newValue) {
        synchronized (currentBadgeNumber) {
            currentBadgeNumber = newValue;
            focusBadgeItem();
        }
    }

    private int getCurrentBadgeNumber() {
        synchronized (currentBadgeNumber) {
            return currentBadgeNumber;
        }
    }

    /**
     * Guarded by the themes lock; every caller passes false, so themes are always appended.
     */
    private void addStoredThemeToList(StoredTheme storedTheme, boolean addToBeginning) {
        synchronized (themes) {
            if (addToBeginning) {
                themes.add(0, storedTheme);
            }
            else {
                themes.add(storedTheme);
            }
        }

    }

    private void clearThemes() {
        synchronized (themes) {
            themes.clear();
        }
    }

    /**
     * Retries ThemeService only when the last attempt stopped for lack of network.
     */
    @Subscribe
    public void handleNetworkConnectedEvent(NetworkStateReceiver.NetworkConnectedEvent event) {
        if (isInMainActivity && hasGotStuckAtNetwork) {
            runThemeService();
        }
    }

    /**
     * The theme id is read from a static field of the event class, not from the event instance.
     * The timeout and dialog are stopped, the theme's files, stored images and database row are
     * removed, and an unverified result then triggers the alert and reloadThemes so the theme
     * leaves the pager.
     */
    @Subscribe
    public void handleInvalidEvent(WearDataLayerUtils.InvalidThemeEvent event) {
        if (timer.isRunning()) {
            timer.stop();
        }
        dialog.dismiss();
        ExternalFileUtils.cleanTheme(WearDataLayerUtils.InvalidThemeEvent.themeId);
        QueryManager.sharedManager().deleteAllStoredImagesWithThemeId(WearDataLayerUtils.InvalidThemeEvent.themeId);
        StoredTheme storedTheme = QueryManager.sharedManager().queryThemeWithId(WearDataLayerUtils.InvalidThemeEvent.themeId);
        if (storedTheme != null) {
            DatabaseHelper.sharedHelper().delete(storedTheme);
        }
        ThemeService.ThemeServiceResult eventResult = new ThemeService.ThemeServiceResult();
        eventResult.verifiedResult = false;
        finishRunningThemeService(eventResult);
    }

}
