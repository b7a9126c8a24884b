package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.welvitix.slickwatchface.wear.utils.BitmapBuilder;
import com.welvitix.slickwatchface.utils.InternalStorage;
import com.welvitix.slickwatchface.watchface.widget.IWatchfaceWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for watch faces
 *
 *
 * @see IWatchfaceWidget
 */
public class Watchface implements IWatchfaceWidget {
    /**
     * Decoded bitmaps are keyed by file name alone, so file names must be unique within one theme
     * folder or one file's bitmap is returned for another.
     */
    private static final String TAG = Watchface.class.getSimpleName();

    /** Keyword used in the file name for "dimmed" bitmaps in ambient mode. */
    protected static final String DIMMED_KEYWORD = "dimmed";

    private LruCache<String, Bitmap> cachedBitmap;
    private Context context;
    private int themeID;
    /**
     * Filled in the constructor and again by setThemeID. Every lookup scans this list in the order
     * InternalStorage.getFiles returned it, and "first match" means first in that order.
     */
    private List<File> allAssetFiles;

    protected String weatherName;
    protected int timeFormat;

    /** {@code Constructor} for the Watchface
     *
     * @param context Context used to get the list of asset (bitmap) files
     * @param themeID used to load a different "theme" for the watch face
     */
    public Watchface(Context context, int themeID) {
        this.context = context;
        this.themeID = themeID;
        listAssetFiles();

        // The budget is 4 MiB (4,194,304) counted in bytes, because sizeOf reports each bitmap's
        // byte count. For example, a 320x320 ARGB_8888 bitmap is 409,600 bytes, so about ten fit.
        cachedBitmap = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Returns a list of {@link File} objects of the bitmap assets of the current theme.
     *
     * @param part head of the file name to use
     * @param keywords list of keywords for the bitmap file
     * @param inAmbient indication to return the ambient mode file (included "DIMMED" keyword)
     *
     * @return list of file objects matching the filter
     */
    public final List<File> getAssetFiles(String part, List<String> keywords, boolean inAmbient) {
        List<File> ret;
        // Ambient requests require the "dimmed" token on top of the caller's keywords. Normal
        // requests exclude any file carrying it, so every part needs separate normal and dimmed
        // files.
        if (inAmbient) {
            List<String> keys = new ArrayList<>();
            keys.add(DIMMED_KEYWORD);
            if (keywords != null) {
                for (String key : keywords) {
                    keys.add(key);
                }
            }
            ret = getAssetFiles(part, keys, null);
        }
        else {
            ret = getAssetFiles(
                    part,
                    keywords,
                    Arrays.asList(DIMMED_KEYWORD)
            );
        }
        return ret;
    }

    /**
     * Keeps files whose first name token equals match, ignoring case, that contain no exclude
     * token and every keyword token. Tokens come from splitting on '_' and '.', so
     * "ico_day_rain.png" gives [ico, day, rain, png]. Keyword and exclude checks are
     * case-sensitive whole-token matches. A null list skips its check.
     */
    private final List<File> getAssetFiles(String match, List<String> keywords,
                                           List<String> exclude) {
        List<File> ret = new ArrayList<>();
        List<String> split;
        boolean include;

        for (File f : allAssetFiles) {
            include = true;
            split = Arrays.asList(f.getName().split("[_.]"));

            if (!split.get(0).equalsIgnoreCase(match)) {
                include = false;
            }
            else if (exclude != null) {
                for (String key : exclude) {
                    if (split.contains(key)) {
                        include = false;
                        break;
                    }
                }
            }

            if (include && keywords != null) {
                for (String key : keywords) {
                    if (!split.contains(key)) {
                        include = false;
                        break;
                    }
                }
            }

            if (include) {
                ret.add(f);
            }
        }
        return ret;
    }

    /**
     * Returns a {@link Bitmap} object of the bitmap used in the watch face.
     * The bitmap is cached to speed up loading bitmaps for re-use.
     *
     * @param f the {@link File} object to the bitmap file
     * @return the bitmap of the file object
     */
    public final Bitmap getBitmap(File f) {
        String name = f.getName();
        Bitmap b = cachedBitmap.get(name);

        // A missing file returns null and nothing is cached, so the file is looked up again on the
        // next call.
        if (b == null && f.exists()) {
            b = BitmapBuilder.buildBitmap(f);
            cachedBitmap.put(name, b);
        }

        return b;
    }

    /**
     * Returns the keyword for the correct time of day
     *
     * @param hr the hour to use to determine the time of day
     * @return "day" keyword: 0600 - 1759; "night" keyword: 1800 - 0559
     */
    protected static String dayNightKey(int hr) {
        // Any hour outside 6..17, including negative or out-of-range values, maps to "night".
        return (hr >= 6 && hr < 18) ? "day" : "night";
    }

    /**
     * Returns the keyword for the correct time of day
     *
     * @param hr the hour to use to determine the time of day
     * @return "morning" keyword: 0600 - 1159; "afternoon" keyword: 1200 - 1759;
     *          "night" keyword: 1800 - 0559
     */
    protected static String dayAfternoonNightKey(int hr) {
        return (hr >= 6 && hr < 12) ? "morning" : (hr >= 12 && hr < 18) ? "afternoon" : "night";
    }

    @Override
    public void setThemeID(int id) {
        themeID = id;
        // Another theme has its own files; the old theme's bitmaps are dropped with its list.
        listAssetFiles();
        cachedBitmap.evictAll();
    }

    private void listAssetFiles() {
        allAssetFiles = Arrays.asList(InternalStorage.getFiles(
                context,
                "themes",
                String.valueOf(this.themeID) // theme id
        ));
    }

    @Override
    public void setAttributes(String weather, int timeFormat) {
        this.weatherName = weather;
        this.timeFormat = timeFormat;
    }
}
