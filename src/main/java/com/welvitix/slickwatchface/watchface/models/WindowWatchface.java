package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The "Window" Watchface
 *
 */
public class WindowWatchface extends Watchface {

    /**
     * {@code Constructor} for the WindowWatchface
     *
     * @param context Context used to get the list of asset (bitmap) files
     * @param themeID used to load a different "theme" for the watch face
     */
    public WindowWatchface(Context context, int themeID) {
        super(context, themeID);
    }

    /**
     * Returns the bitmap used as the top circle for the "Window" watch face.
     * The normal mode bitmap is used in ambient mode too.
     *
     * @param inAmbient not used
     *
     * @return bitmap for the top circle
     */
    public Bitmap getCircleTop(boolean inAmbient) {
        Bitmap ret = null;
        // Always asks for the normal, non-dimmed file whatever inAmbient is, and only the first
        // match is used.
        List<File> files = getAssetFiles("circletop", null, false);
        if (files.size() > 0) {
            ret = getBitmap(files.get(0));
        }
        return ret;
    }

    /**
     * Returns the bitmap used as the bottom circle for the "Window" watch face.
     * The normal mode bitmap is used in ambient mode too.
     *
     * @param inAmbient not used
     *
     * @return bitmap for the bottom circle
     */
    public Bitmap getCircleBottom(boolean inAmbient) {
        Bitmap ret = null;
        // As in getCircleTop, the non-dimmed file is used in both modes and only the first match
        // counts.
        List<File> files = getAssetFiles("circlebottom", null, false);
        if (files.size() > 0) {
            ret = getBitmap(files.get(0));
        }
        return ret;
    }

    /**
     * Returns the background bitmap for the "Window" watch face in normal and ambient mode.
     *
     * @param weatherName the {@link String} object for the weather name used to find the correct
     *                    bitmap file
     * @param inAmbient indication of whether or not ambient mode should be used
     *
     * @return background bitmap
     */
    public Bitmap getBackground(String weatherName, boolean inAmbient) {
        Bitmap ret = null;
        List<File> bg;
        if (inAmbient) {
            // Ambient backgrounds ignore the weather name: the first file headed "bg" that carries
            // "dimmed" is used.
            bg = getAssetFiles("bg", null, inAmbient);
        }
        else {
            // A null weatherName becomes a one-element list holding null, which no token list
            // contains, so nothing matches and null is returned.
            List<String> keys = Arrays.asList(weatherName);
            bg = getAssetFiles("bg", keys, inAmbient);
        }

        if (bg.size() > 0) {
            ret = getBitmap(bg.get(0));
        }
        return ret;
    }

    /**
     * Returns the bitmap used as the weather icon for the "Window" watch face in normal and
     * ambient mode. Multiple files can be used as the weather icon. If there are more than 1,
     * a random one is returned.
     *
     * @param weatherName the {@link String} object for the weather name used to find the correct
     *                    bitmap file
     * @param hour the hour (in 24 hr) to use for finding the correct icon
     * @param inAmbient indication of whether or not ambient mode should be used
     *
     * @return weather icon bitmap
     */
    public Bitmap getWeatherIcon(String weatherName, int hour, boolean inAmbient) {
        // Both tokens must appear in the file name. For example, hour 20 with "rain" needs both
        // "night" and "rain".
        List<String> weather = Arrays.asList(dayNightKey(hour), weatherName);
        Bitmap ret = null;
        List<File> weatherIcons = getAssetFiles("ico", weather, inAmbient);

        if (weatherIcons.size() > 0) {
            // Math.random() is in [0, 1), so index stays within 0..size-1. Each call may pick a
            // different icon.
            int index = (int) (Math.random() * weatherIcons.size());
            ret = getBitmap(weatherIcons.get(index));
        }

        return ret;
    }
}
