/*
 * Holds shared constants for the watch face and the phone side: numeric codes for 24-hour mode and
 * screen shape, data paths and keys for messages between the devices, an image file-extension
 * pattern with its replacement, and folder paths under one root folder. The private constructor
 * keeps the class from being instantiated.
 */
package com.welvitix.slickwatchface;

public class Constants {
    private Constants() {}

    public static final int SETTINGS_24H_MODE_DISABLED = 0;
    public static final int SETTINGS_24H_MODE_ENABLED = 1;

    public static final byte WEAR_SHAPE_ROUND = 0;
    public static final byte WEAR_SHAPE_SQUARE = 1;
    
    public static final String START_ACTIVITY_PATH = "/start/MainActivity";
    
    /**
     * Anchored with $ and case-sensitive, so it matches only a trailing lowercase .png, .jpg or
     * .jpeg, not .PNG.
     */
    public static final String IMAGE_EXT_REGEX = "\\.(png|jpg|jpeg)$";
    public static final String IMAGE_EXT_REPLACEMENT = ".slickdata";
    public static final String DEFAULT_CHECKSUM = "ValidMD5";
    
    //Communication between watchface and phone keys definition
    public static final String SETTINGS_WEATHER_KEY = "settings_weather";
    public static final String SETTINGS_PATH = "/SETTINGS";
    public static final String SETTINGS_ENABLE_24H_MODE_KEY = "enable_24h_mode";
    
    public static final String WEAR_SHAPE_PATH = "/WEAR_SHAPE";

    public static final String SYNC_PROGRESS_PATH = "/THEME_PROGRESS";
    
    public static final String THEME_PATH = "/THEME";
    public static final String THEME_LAYOUT_KEY = "theme_layout";
    public static final String THEME_NAME_KEY = "theme_name";
    public static final String THEME_ID_KEY = "theme_id";
    public static final String THEME_FILES_KEY = "theme_files";
    
    public static final String TIME_KEY = "time";
    
    //File system paths
    public static final String ROOT_FOLDER = "/SlickWatchface";
    /**
     * Built from ROOT_FOLDER, so this resolves to /SlickWatchface/temp and moves with the root.
     */
    public static final String CACHE_FOLDER = ROOT_FOLDER + "/temp";
    public static final String DATA_FOLDER = ROOT_FOLDER + "/data";
    public static final String THEMES_BASE_DIRECTORY_NAME = "themes";
}
