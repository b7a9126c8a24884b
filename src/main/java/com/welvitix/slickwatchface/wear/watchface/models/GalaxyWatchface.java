/*
 * Supplies the centre piece, the hour, minute and second hands, and the background for its theme.
 * Each getter asks the base class for files in one category with no tags. It returns the first
 * file's bitmap, or null when that category has no file for the dimmed state.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class GalaxyWatchface extends Watchface {

    public GalaxyWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
    }

    public Bitmap getCenter(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("center", null, isDimmed);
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

    /**
     * The second hand is loaded the same way as the other hands, from its own "second" category.
     */
    public Bitmap getSecond(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("second", null, isDimmed);
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }

    public Bitmap getBackground(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("bg", null, isDimmed);
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }
}
