/*
 * Supplies the center, hour, minute, second and background bitmaps for the galaxy layout. Every
 * getter follows one pattern: it queries getAssetFiles with a fixed prefix, no key tokens and the
 * dimmed flag, then converts the first result with getBitmap. An empty list yields null, so a
 * caller drawing these images has to allow for a missing one.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class GalaxyWatchface extends Watchface {

    public GalaxyWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    public Bitmap getCenter(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("center", null, enabledDimmedScreen);
        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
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
     * The dimmed flag is passed through here too; if no "second" asset matches in that mode, the
     * method returns null rather than falling back to the normal image.
     */
    public Bitmap getSecond(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("second", null, enabledDimmedScreen);
        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
    }

    public Bitmap getBackground(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("bg", null, enabledDimmedScreen);
        if(files.size() > 0) {
            bitmap = getBitmap(files.get(0));
        }

        return bitmap;
    }
}
