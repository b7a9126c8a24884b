/*
 * Supplies bitmaps for the tron layout: an image for the current hour number, plus minute, second
 * and background images that depend only on the dimmed flag. Each lookup returns the first
 * matching asset's bitmap, or null when none exists.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TronWatchface extends Watchface {

    public TronWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    /**
     * Converts to a 12-hour number unless 24-hour mode is on: 0 and 12 both become 12, 13 becomes
     * 1 and 23 becomes 11. In 24-hour mode the hour is used unchanged, so 0 stays 0. The number
     * becomes the only key token under the "img" prefix, and a number with no matching asset
     * yields null.
     */
    public Bitmap getHour(int hour, boolean enabled24h, boolean enabledDimmedScreen) {
        if(!enabled24h) {
            if(hour % 12 == 0) {
                hour = 12;
            } else {
                hour = hour % 12;
            }
        }

        List<String> key = Arrays.asList(
                String.valueOf(hour));
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("img", key, enabledDimmedScreen);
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
