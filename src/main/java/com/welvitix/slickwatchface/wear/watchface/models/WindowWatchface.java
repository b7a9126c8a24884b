/*
 * Serves the Window theme's images through the Watchface filter: fixed circle images, a background
 * picked by weather condition, and a weather icon picked by condition and by day or night. Each
 * getter returns null when no file matches.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WindowWatchface extends Watchface {

    public WindowWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    public Bitmap getCircleTop(boolean dimmed) {
        List<File> assets = getAssetFiles("circletop", null, false);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }

    public Bitmap getCircleBottom(boolean dimmed) {
        List<File> assets = getAssetFiles("circlebottom", null, false);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }

    public Bitmap getBackground(String condition, boolean dimmed) {
        List<File> assets;
        // When dimmed, the condition is ignored and any "dimmed" background qualifies; otherwise
        // the file must carry the condition token and no "dimmed" token.
        if (dimmed) {
            assets = getAssetFiles("bg", null, true);
        } else {
            List<String> keywords = Arrays.asList(condition);
            assets = getAssetFiles("bg", keywords, false);
        }

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }

    public Bitmap getWeatherIcon(String condition, int hour, boolean dimmed) {
        List<String> keywords = Arrays.asList(dayNightKey(hour), condition);
        List<File> assets = getAssetFiles("ico", keywords, dimmed);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            // Picks a random match; Math.random() stays below 1, so with 3 matches the index is 0,
            // 1 or 2.
            bitmap = getBitmap(assets.get((int) (Math.random() * assets.size())));
        }

        return bitmap;
    }

}
