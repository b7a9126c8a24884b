/*
 * Picks a background for its theme. When not dimmed, the background is filtered by the hour's
 * day/night key and by the weather name. In dimmed mode it is the first dimmed "bg" file, with no
 * tags. Returns null when nothing matches.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CyanWatchface extends Watchface {

    public CyanWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
    }

    public Bitmap getBackground(String weatherName, int hour, boolean isDimmed) {
        //get day/night combination
        List<String> tags = Arrays.asList(dayNightKey(hour), weatherName);
        Bitmap b = null;

        List<File> files;
        if (isDimmed) {
            files = getAssetFiles("bg", null, isDimmed);
        } else {
            files = getAssetFiles("bg", tags, isDimmed);
        }

        if (files.size() > 0) b = getBitmap(files.get(0));
        return b;
    }
}
