/*
 * Serves the Tron theme's images through the Watchface filter, decoding the first file that
 * matches. Hour images are picked by the hour number, while the minute, second and background
 * images each come from one fixed category. Every getter passes its dimmed flag through and
 * returns null when no file matches.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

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
     * In 12-hour mode the hour is folded into 1..12, so 0 and 12 both become 12 and 15 becomes 3;
     * in 24-hour mode it stays as given. The number is matched as a whole file-name token, so 1
     * never matches a file tagged 12.
     */
    public Bitmap getHour(int hour, boolean twentyFourHour, boolean dimmed) {
        if (!twentyFourHour) {
            if (hour % 12 == 0) {
                hour = 12;
            } else {
                hour = hour % 12;
            }
        }
        List<String> keywords = Arrays.asList(String.valueOf(hour));
        List<File> assets = getAssetFiles("img", keywords, dimmed);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }

    public Bitmap getMinute(boolean dimmed) {
        List<File> assets = getAssetFiles("minute", null, dimmed);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }

    public Bitmap getSecond(boolean dimmed) {
        List<File> assets = getAssetFiles("second", null, dimmed);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }

    public Bitmap getBackground(boolean dimmed) {
        List<File> assets = getAssetFiles("bg", null, dimmed);

        Bitmap bitmap = null;
        if (assets.size() > 0) {
            bitmap = getBitmap(assets.get(0));
        }

        return bitmap;
    }
}
