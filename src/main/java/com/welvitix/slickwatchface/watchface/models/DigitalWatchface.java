/*
 * Supplies the background bitmap for both digital layouts: the first "bg" asset for the given
 * dimmed flag, or null when none is found. Time and weather play no part.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class DigitalWatchface extends Watchface {

    public DigitalWatchface(Context context, int themeID) {
        super(context, themeID);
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
