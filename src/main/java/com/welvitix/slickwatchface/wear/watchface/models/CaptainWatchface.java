/*
 * Supplies the hour hand, minute hand and background bitmaps for its theme. Each is the first
 * asset file the base class lists for that category and dimmed state, or null if there is none.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class CaptainWatchface extends Watchface {

    public CaptainWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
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

    public Bitmap getBackground(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("bg", null, isDimmed);
        // No tags are passed, so the background does not vary with time or weather.
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }
}
