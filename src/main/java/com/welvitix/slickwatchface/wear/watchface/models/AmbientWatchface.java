/*
 * Picks bitmaps for an analog face: dial, hour hand, minute hand, background and weather icon.
 * Each getter asks the base class for asset files in a category such as "clock" or "bg",
 * optionally filtered by tags, and loads one of them. Each getter returns null when no file
 * matches.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AmbientWatchface extends Watchface {

    public AmbientWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
    }

    public Bitmap getClock(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("clock", null, isDimmed);
        // Only the first listed file is used.
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }

    public Bitmap getHour(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("hour", null, isDimmed);
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }

    public Bitmap getMinute(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("minute", null, isDimmed);
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }

    public Bitmap getBackground(int hour, boolean isDimmed) {
        //get day,afternoon or night
        List<String> tags = Arrays.asList(dayAfternoonNightKey(hour));
        Bitmap b = null;

        List<File> files;
        // In dimmed mode the time-of-day tag is dropped, so any dimmed background file can be
        // chosen.
        if (isDimmed) {
            files = getAssetFiles("bg", null, isDimmed);
        } else {
            files = getAssetFiles("bg", tags, isDimmed);
        }

        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }

    public Bitmap getWeatherIcon(String weatherName, int hour, boolean isDimmed) {
        List<String> tags = Arrays.asList(dayNightKey(hour), weatherName);
        Bitmap b = null;

        List<File> files = getAssetFiles("ico", tags, isDimmed);
        if (files.size() > 0) {
            // Picks a random index. Math.random() is in [0,1), so with 3 files the product is
            // below 3 and truncates to 0, 1 or 2.
            b = getBitmap(files.get((int) ((Math.random()) * files.size())));
        }
        return b;
    }
}
