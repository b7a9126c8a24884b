/*
 * Chooses per-hour text colors, a background and a weather icon character code for its theme. The
 * text colors come from fixed maps keyed by the day/afternoon/night key, and dimmed mode always
 * gives white. getWeatherASCII turns a weather name and an hour into a one-letter code. It looks
 * for a mapping key whose underscore-separated parts include both the weather name and the
 * day/night key.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GoatYearWatchface extends Watchface {

    /**
     * Keys are tags joined with "_". Keys containing both "day" and "night" match at either time,
     * so "day_night_lightrain" covers light rain at any hour.
     */
    private static final HashMap<String, String> weatherASCIIMapping = new HashMap<>();
    /**
     * Both maps are keyed by "morning", "afternoon" and "night". Any other key from
     * dayAfternoonNightKey makes the getters below return null.
     */
    private static final HashMap<String, String> hourTextColorMap;
    private static final HashMap<String, String> dateTextColorMap;

    static {
        weatherASCIIMapping.put("day_clearsky", "a");
        weatherASCIIMapping.put("day_night_snow", "b");
        weatherASCIIMapping.put("day_night_lightrain", "c");
        weatherASCIIMapping.put("day_night_thunderstorm", "d");
        weatherASCIIMapping.put("day_fewclouds", "e");
        weatherASCIIMapping.put("night_fewclouds", "f");
        weatherASCIIMapping.put("day_night_wind", "g");
        weatherASCIIMapping.put("night_clearsky", "h");
        weatherASCIIMapping.put("day_mist", "i");
        weatherASCIIMapping.put("night_mist", "j");
        weatherASCIIMapping.put("day_night_showerrain", "k");
        weatherASCIIMapping.put("day_night_scatteredclouds", "l");

        hourTextColorMap = new HashMap<String, String>();
        hourTextColorMap.put("morning", "#08c5bd");
        hourTextColorMap.put("afternoon", "#c58907");
        hourTextColorMap.put("night", "#006ccb");

        dateTextColorMap = new HashMap<String, String>();
        dateTextColorMap.put("morning", "#87765c");
        dateTextColorMap.put("afternoon", "#709842");
        dateTextColorMap.put("night", "#7d51cd");
    }

    public GoatYearWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
    }

    public String getHourTextColor(int hour, boolean isDimmed){
        // In dimmed mode the hour is ignored and white is returned.
        return (isDimmed)?"#ffffff":hourTextColorMap.get(dayAfternoonNightKey(hour));
    }

    public String getDateTextColor(int hour, boolean isDimmed){
        return (isDimmed)?"#ffffff":dateTextColorMap.get(dayAfternoonNightKey(hour));
    }

    public Bitmap getBackground(int hour, boolean isDimmed) {
        //get day,afternoon or night
        List<String> tags = Arrays.asList(dayAfternoonNightKey(hour));
        Bitmap b = null;

        List<File> files;
        // Dimmed backgrounds are chosen without the time tag.
        if (isDimmed) {
            files = getAssetFiles("bg", null, isDimmed);
        } else {
            files = getAssetFiles("bg", tags, isDimmed);
        }

        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }

    /*
    Returns appropriate weather icon ascii code based on given weather and time of day
     */
    public String getWeatherASCII(String weatherName, int hour) {
        List<String> tags = Arrays.asList(weatherName, dayNightKey(hour));
        // HashMap iteration order is unspecified. With the keys shown, when the time tag is "day"
        // or "night", each weather and time pair matches at most one key, so the order does not
        // change the result.
        for (String key : weatherASCIIMapping.keySet()) {
            boolean found = true;
            // Splits on underscore or dot, so "day_night_wind" becomes day, night and wind.
            List<String> keyTags = Arrays.asList(key.split("[_.]"));
            if (found && tags != null) {
                for (String tag : tags) {
                    // Every tag must be among the key's parts. For example, "wind" at night gives
                    // the tags wind and night; "day_night_wind" holds both, so "g" is returned.
                    if (!keyTags.contains(tag)) {
                        found = false;
                        break;
                    }
                }
            }
            if (found) {
                return weatherASCIIMapping.get(key);
            }
        }
        // When no key holds both tags, such as for an unrecognised weather name, the code for
        // "day_clearsky" is returned.
        return "a";
    }
}
