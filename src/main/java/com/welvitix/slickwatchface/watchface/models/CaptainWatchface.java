/*
 * Supplies the hour hand, minute hand and background bitmaps for the captain layout. Each lookup
 * uses only a fixed prefix and the dimmed flag, with no time or weather tokens, and returns the
 * first matching asset's bitmap, or null when none exists.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class CaptainWatchface extends Watchface {

    public CaptainWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    public Bitmap getHour(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("hour", null, enabledDimmedScreen);
        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
    }

    public Bitmap getMinute(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("minute", null, enabledDimmedScreen);
        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
    }

    /**
     * The background does not change with the hour or the weather in this layout, unlike the
     * ambient and cyan models.
     */
    public Bitmap getBackground(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("bg", null, enabledDimmedScreen);
        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
    }
}
