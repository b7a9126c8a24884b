/*
 * Stores the chosen theme, weather and time format for the watch face in one private
 * SharedPreferences file and reads them back with fixed defaults. The class is a lazily created
 * singleton: setApplicationContext must run before getInstance, because getInstance returns null
 * while no context is set. Every getter and update reopens the preferences through the static
 * context. Each update method commits synchronously and returns the commit result.
 */
package com.welvitix.slickwatchface.watchface;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class WatchfaceManager {

    /**
     * Time format codes. In this class UNKNOWN serves only as the value updateTimeFormatSettings
     * rejects; it is never returned as a default.
     */
    public static final int TIME_FORMAT_UNKNOWN = -1;
    public static final int TIME_FORMAT_12H = 0;
    public static final int TIME_FORMAT_24H = 1;

    /**
     * Layout codes are stored as ints and read back by WatchfaceBuilder's switches, so renumbering
     * an existing value would make saved themes open a different layout.
     */
    public static final int THEME_LAYOUT_UNKNOWN = -1;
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


    /**
     * Defaults returned when nothing is stored. The weather default is an ordinary weather name
     * rather than a marker value, so callers cannot tell "never set" from "clear sky".
     */
    public static final int THEME_ID_UNKNOWN = 0;
    public static final String THEME_NAME_UNKNOWN = "unknown";
    public static final String WEATHER_NAME_UNKNOWN = "clearsky";

    /**
     * Name of the preferences file; the keys below name entries inside that file.
     */
    public static final String SHARED_PREFERENCES_KEY = "WatchfaceApp";
    public static final String THEME_ID_PREFERENCE_KEY = "theme_id";
    public static final String THEME_LAYOUT_PREFERENCE_KEY = "theme_layout";
    public static final String THEME_NAME_PREFERENCE_KEY = "theme_name";
    public static final String WEATHER_NAME_PREFERENCE_KEY = "weather_name";
    public static final String TIME_FORMAT_PREFERENCE_KEY = "time_format";

    private static WatchfaceManager mWatchfaceManager;
    /**
     * Held in a static field for as long as the class is loaded, so an application context is the
     * kind that fits here.
     */
    private static Context mContext;

    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    /**
     * Returns null until a context has been set. Once created, the same instance is returned even
     * if setApplicationContext is called again, but its methods always use the current mContext.
     */
    public static WatchfaceManager getInstance() {
        if(mWatchfaceManager==null && mContext!=null) {
            mWatchfaceManager = new WatchfaceManager();
        }

        return mWatchfaceManager;
    }

    private WatchfaceManager() {
        // The constructor runs only when the singleton is first created, so the debug tree is
        // planted once rather than on every getInstance call.
        Timber.plant(new Timber.DebugTree());
    }
    /*****************************************************************
     * Public methods
     *****************************************************************/

    public int getThemeID() {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);

        return preferences.getInt(THEME_ID_PREFERENCE_KEY, THEME_ID_UNKNOWN);
    }

    /**
     * Returns THEME_LAYOUT_UNKNOWN (-1) if no theme was saved, which WatchfaceBuilder maps to
     * Shine.
     */
    public int getThemeLayout() {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);

        return preferences.getInt(THEME_LAYOUT_PREFERENCE_KEY, THEME_LAYOUT_UNKNOWN);
    }

    public String getThemeName() {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);

        return preferences.getString(THEME_NAME_PREFERENCE_KEY, THEME_NAME_UNKNOWN);
    }

    public String getWeatherName() {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.getString(WEATHER_NAME_PREFERENCE_KEY, WEATHER_NAME_UNKNOWN);
    }

    /**
     * Defaults to 12-hour rather than TIME_FORMAT_UNKNOWN, so a caller always receives one of the
     * two real formats unless another value was stored.
     */
    public int getTimeFormat() {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(TIME_FORMAT_PREFERENCE_KEY, TIME_FORMAT_12H);
    }

    /**
     * Puts layout, ID and name into one editor, so they are written in a single commit. commit
     * blocks until the write finishes and returns false if it fails.
     */
    public boolean updateThemeSettings(int themeID, int themeLayout, String themeName) {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

        sharedPreferencesEditor.putInt(THEME_LAYOUT_PREFERENCE_KEY, themeLayout);
        sharedPreferencesEditor.putInt(THEME_ID_PREFERENCE_KEY, themeID);
        sharedPreferencesEditor.putString(THEME_NAME_PREFERENCE_KEY, themeName);
        return sharedPreferencesEditor.commit();
    }

    public boolean updateWeatherSettings(String weatherName) {
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

        sharedPreferencesEditor.putString(WEATHER_NAME_PREFERENCE_KEY, weatherName);
        return sharedPreferencesEditor.commit();
    }

    /**
     * Rejects only TIME_FORMAT_UNKNOWN (-1) and returns false without touching storage; any other
     * int, for example 5, is stored as is.
     */
    public boolean updateTimeFormatSettings(int timeFormat) {
        if(timeFormat != TIME_FORMAT_UNKNOWN) {
            SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

            sharedPreferencesEditor.putInt(TIME_FORMAT_PREFERENCE_KEY, timeFormat);
            return sharedPreferencesEditor.commit();
        } else {
            return false;
        }

    }
}
