/*
 * Supplies the goat-year background plus values for the text drawn with it: a one-letter weather
 * code, and hex colors for the hour and date text. The weather code comes from a static table
 * whose keys list every token an entry covers. The colors come from maps keyed by morning,
 * afternoon or night, and dimmed mode uses plain white.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GoatYearWatchface extends Watchface {

    /**
     * Keys are tokens joined by underscores, and a "day_night_" prefix marks an entry shared by
     * both periods. Each weather name appears either once with both tokens or once per period, so
     * an ordinary weather name matches exactly one entry.
     */
    private static final HashMap<String, String> weatherASCIIMapping;
    /**
     * Hex color strings keyed by period names. If dayAfternoonNightKey returns a token outside
     * these keys, get returns null.
     */
    private static final HashMap<String, String> hourTextColorMap;
    private static final HashMap<String, String> dateTextColorMap;

    static {
        weatherASCIIMapping = new HashMap<>();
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

        hourTextColorMap = new HashMap<>();
        hourTextColorMap.put("morning", "#08c5bd");
        hourTextColorMap.put("afternoon", "#c58907");
        hourTextColorMap.put("night", "#006ccb");

        dateTextColorMap = new HashMap<>();
        dateTextColorMap.put("morning", "#87765c");
        dateTextColorMap.put("afternoon", "#709842");
        dateTextColorMap.put("night", "#7d51cd");
    }

    public GoatYearWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    public Bitmap getBackground(int hour, boolean enabledDimmedScreen) {
        List<String> key = Arrays.asList(
                dayAfternoonNightKey(hour));
        Bitmap bitmap = null;
        List<File> files;
        if(enabledDimmedScreen) {
            files = getAssetFiles("bg", null, enabledDimmedScreen);
        } else {
            files = getAssetFiles("bg", key, enabledDimmedScreen);
        }

        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
    }

    /**
     * An entry matches when both the weather and the day/night token are among its underscore- or
     * dot-split parts. For example ("mist", "night") matches only night_mist, giving "j".
     */
    public String getWeatherASCII(String weather, int hour){
        List<String> key = Arrays.asList(
                weather, dayNightKey(hour));
        // HashMap iteration order is unspecified, so if a key ever matched two entries, the entry
        // returned would be arbitrary.
        for (String keyEntry : weatherASCIIMapping.keySet()){
            // Splitting on "[_.]" turns "day_night_lightrain" into [day, night, lightrain], so
            // lightrain matches it by day or by night.
            List<String> keys = Arrays.asList(keyEntry.split("[_.]"));

            boolean match = true;
            if (match && key != null) {
                for (String token : key) {
                    if (!keys.contains(token)) {
                        match = false;
                        break;
                    }
                }
            }

            if (match) {
                return weatherASCIIMapping.get(keyEntry);
            }

        }

        // With no match, for example for an unlisted weather name such as "hail", the code stored
        // for day_clearsky is returned whatever the hour.
        return "a";
    }

    public String getHourTextColor(int hour, boolean enabledDimmedScreen) {
        // In dimmed mode every period gets white. Otherwise, for the "afternoon" period, the hour
        // text color is "#c58907".
        return enabledDimmedScreen ? "#ffffff" : hourTextColorMap.get(dayAfternoonNightKey(hour));
    }

    public String getDateTextColor(int hour, boolean enabledDimmedScreen) {
        return enabledDimmedScreen ? "#ffffff" : dateTextColorMap.get(dayAfternoonNightKey(hour));
    }
}
