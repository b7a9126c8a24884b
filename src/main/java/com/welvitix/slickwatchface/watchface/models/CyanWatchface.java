/*
 * Supplies one background bitmap that follows the weather and the day or night token derived from
 * the hour.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CyanWatchface extends Watchface {

    public CyanWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    public Bitmap getBackground(String weather, int hour, boolean enabledDimmedScreen) {
        List<String> key = Arrays.asList(
                dayNightKey(hour), weather);
        Bitmap bitmap = null;
        List<File> files;
        // Dimmed mode drops both tokens, so one plain "bg" asset serves every weather and hour;
        // the key built above is not used on this path.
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
}
