/*
 * Loads the background bitmap for a digital theme: the first "bg" asset for the dimmed state, or
 * null when there is none.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class DigitalWatchface extends Watchface {

    public DigitalWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
    }

    public Bitmap getBackground(boolean isDimmed) {
        Bitmap b = null;
        List<File> files = getAssetFiles("bg", null, isDimmed);
        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }
}
