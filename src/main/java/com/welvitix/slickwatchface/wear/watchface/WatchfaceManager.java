/*
 * Keeps one shared instance that reads and writes the watch face's saved settings in the private
 * "WatchfaceApp" preferences: theme id, layout, theme name, weather name and time format. It also
 * reports the default display size. setApplicationContext must be called before getInstance, which
 * throws otherwise, and every method works through that static context. Each getter reads one key
 * with a fixed fallback. Each update commits synchronously and returns whether the write
 * succeeded.
 */
package com.welvitix.slickwatchface.wear.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import timber.log.Timber;

/**
 * Singleton manager class for watchface's data.
 */
public class WatchfaceManager {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static WatchfaceManager mWatchfaceManager;
    /**
     * Set through setApplicationContext. Every preference read and write goes through it.
     */
    private static Context mContext;


    /**
     * These values are stored under TIME_FORMAT_PREFERENCE_KEY. updateTimeFormatSettings refuses
     * -1.
     */
    public static final int TIME_FORMAT_12H = 0;
    public static final int TIME_FORMAT_24H = 1;
    public static final int TIME_FORMAT_UNKNOWN = -1;
    //theme_id and theme_layout are different.
    //theme_layout is the watchface class to use.
    public static final int THEME_ID_UNKNOWN = 0;

    /**
     * Layout codes are stored under THEME_LAYOUT_PREFERENCE_KEY. getThemeLayout returns -1 when
     * nothing has been saved.
     */
    public static final int THEME_LAYOUT_SHINE = 0;
    public static final int THEME_LAYOUT_WINDOW = 1;
    public static final int THEME_LAYOUT_AMBIENT = 2;
    public static final int THEME_LAYOUT_TRON = 3;
    public static final int THEME_LAYOUT_GALAXY = 4;
    public static final int THEME_LAYOUT_CAPTAIN = 5;
    public static final int THEME_LAYOUT_DIGITAL_CENTER = 6;
    public static final int THEME_LAYOUT_DIGITAL_TOP = 7;
    public static final int THEME_LAYOUT_CYAN = 8;
    public static final int THEME_LAYOUT_GOAT_YEAR = 9;
    public static final int THEME_LAYOUT_UNKNOWN = -1;

    /**
     * The name of the preferences file that every getter and update shares.
     */
    public static final String SHARED_PREFERENCES_KEY = "WatchfaceApp";
    public static final String THEME_LAYOUT_PREFERENCE_KEY = "theme_layout";
    public static final String THEME_ID_PREFERENCE_KEY = "theme_id";
    public static final String THEME_NAME_PREFERENCE_KEY = "theme_name";
    public static final String WEATHER_NAME_PREFERENCE_KEY = "weather_name";
    public static final String TIME_FORMAT_PREFERENCE_KEY = "time_format";

    public static final String THEME_NAME_UNKNOWN = "unknown";
    /**
     * The fallback for getWeatherName, so a weather that was never saved reads as "clearsky"
     * rather than as an unknown marker.
     */
    public static final String WEATHER_NAME_UNKNOWN = "clearsky";

    private WatchfaceManager() {
        // A debug log tree is planted only when the instance is built, which getInstance does only
        // while the cached field is null.
        Timber.plant(new Timber.DebugTree());
    }


    public static void setApplicationContext(Context applicationContext) {
        mContext = applicationContext;
    }

    public static WatchfaceManager getInstance() {
        // Checked on every call, before the instance is created or returned.
        if (null == mContext) {
            throw new IllegalStateException("Must provide application context via `setApplicationContext` before attempting to use this class.");
        }

        if (null == mWatchfaceManager) {
            mWatchfaceManager = new WatchfaceManager();
        }

        return mWatchfaceManager;
    }


    /**
     * Fills a new Point with the default display's size in pixels, as given by Display.getSize.
     */
    public Point getWidgetSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        return size;
    }

    /**
     * Return THEME_ID_UNKNOWN if not found.
     */
    public int getThemeID() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(THEME_ID_PREFERENCE_KEY, THEME_ID_UNKNOWN);
    }

    /**
     * Return THEME_LAYOUT_UNKNOWN if not found.
     */
    public int getThemeLayout() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(THEME_LAYOUT_PREFERENCE_KEY, THEME_LAYOUT_UNKNOWN);
    }

    /**
     * Returns THEME_NAME_UNKNOWN if not found
     */
    public String getThemeName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(THEME_NAME_PREFERENCE_KEY, THEME_NAME_UNKNOWN);
    }

    public String getWeatherName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(WEATHER_NAME_PREFERENCE_KEY, WEATHER_NAME_UNKNOWN);
    }

    public int getTimeFormat() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Unlike the layout, a missing time format falls back to 12-hour rather than to
        // TIME_FORMAT_UNKNOWN.
        return sharedPreferences.getInt(TIME_FORMAT_PREFERENCE_KEY, TIME_FORMAT_12H);
    }

    public boolean updateThemeSettings(int theme_id, int theme_layout, String theme_name) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // All three keys go into one editor, so the single commit below writes them together.
        sharedPreferencesEditor.putInt(THEME_LAYOUT_PREFERENCE_KEY, theme_layout);
        sharedPreferencesEditor.putInt(THEME_ID_PREFERENCE_KEY, theme_id);
        sharedPreferencesEditor.putString(THEME_NAME_PREFERENCE_KEY, theme_name);

        // commit writes synchronously and returns false if the write fails. That result is passed
        // back to the caller.
        return sharedPreferencesEditor.commit();
    }

    public boolean updateWeatherSettings(String weather_name) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putString(WEATHER_NAME_PREFERENCE_KEY, weather_name);
        return sharedPreferencesEditor.commit();
    }

    public boolean updateTimeFormatSettings(int timeFormat) {
        // The unknown marker is never stored. Any other value is saved as given, including values
        // other than 0 and 1.
        if (timeFormat == TIME_FORMAT_UNKNOWN) {
            return false;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putInt(TIME_FORMAT_PREFERENCE_KEY, timeFormat);
        return sharedPreferencesEditor.commit();
    }
}
