/*
 * Supplies bitmaps for the ambient face: clock, hour and minute hands, background and weather
 * icon. Each getter asks the inherited getAssetFiles for a prefix, optional key tokens and the
 * dimmed flag, turns the chosen file into a Bitmap with getBitmap, and returns null when the list
 * is empty.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AmbientWatchface extends Watchface {

    public AmbientWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    /**
     * Uses the first file listed for "clock". The dimmed flag is passed on to the lookup rather
     * than handled here.
     */
    public Bitmap getClock(boolean enabledDimmedScreen) {
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("clock", null, enabledDimmedScreen);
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
     * In dimmed mode the hour is ignored and the lookup uses the plain "bg" prefix. Otherwise it
     * is narrowed by the single token dayAfternoonNightKey derives from the hour.
     */
    public Bitmap getBackground(int hour, boolean enabledDimmedScreen) {
        List<String> key = Arrays.asList(
                dayAfternoonNightKey(hour));
        Bitmap bitmap = null;
        List<File> files;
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

    public Bitmap getWeatherIcon(String weather, int hour, boolean enabledDimmedScreen) {
        List<String> key = Arrays.asList(
                dayNightKey(hour), weather);
        Bitmap bitmap = null;
        List<File> files = getAssetFiles("ico", key, enabledDimmedScreen);
        if(files.size() > 0) {
            // Math.random() lies in [0, 1), so with 3 matches the index is 0, 1 or 2 and never out
            // of range; successive calls may return different icons for the same weather.
            bitmap = getBitmap(files.get((int)(Math.random() * files.size())));
        }

        return bitmap;
    }
}
