/*
 * Holds one theme's image files and turns them into bitmaps. The constructor lists the theme's
 * files once, and getAssetFiles filters that list by the category token that starts each file name
 * and by required and forbidden keyword tokens. getBitmap decodes a chosen file and keeps it in a
 * size-limited cache. The dimmed flag decides whether files tagged "dimmed" are required or
 * excluded.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.wear.utils.BitmapBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The model of the watchface that parses all resource files of a theme.
 */
public class Watchface {
    private static final String TAG = "Watchface";
    protected static final String DIMMED_KEYWORD = "dimmed";
    private int themeID;
    private List<File> allAssetFiles;

    // Bitmap cache limited to 4 MB
    private LruCache<String, Bitmap> cachedBitmap;

    public Watchface(Context context, int themeID) {
        this.themeID = themeID;
        allAssetFiles = Arrays.asList(ExternalFileUtils.getFiles(this.themeID));

        // sizeOf counts each bitmap's pixel bytes, so 4194304 (4 x 1024 x 1024) is a byte budget,
        // and the least recently used bitmaps are evicted once it is exceeded.
        cachedBitmap = new LruCache<String, Bitmap>(4194304) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Dimmed requests need the "dimmed" token plus every keyword and exclude nothing; other
     * requests need the keywords and reject any file carrying "dimmed". Null keywords add no
     * requirement beyond the dimmed rule.
     */
    public final List<File> getAssetFiles(String category, List<String> keywords, boolean dimmed) {
        if (dimmed) {
            List<String> kw = new ArrayList<String>();
            kw.add(DIMMED_KEYWORD);
            if (keywords != null) {
                for (String k : keywords) {
                    kw.add(k);
                }
            }
            return getAssetFiles(category, kw, null);
        } else {
            List<String> noKw = Arrays.asList(DIMMED_KEYWORD);
            return getAssetFiles(category, keywords, noKw);
        }
    }

    private final List<File> getAssetFiles(String category, List<String> keywordsToInclude, List<String> keywordsToExclude) {
        List<File> assets = new ArrayList<File>();
        for (File file : allAssetFiles) {
            // Names split on underscores and dots, so "img_dimmed_12.png" gives img, dimmed, 12
            // and png. The first token is the category, compared ignoring case, while keywords
            // must match a token exactly, case included.
            List<String> stringList = Arrays.asList(file.getName().split("[_.]"));
            if (stringList.get(0).equalsIgnoreCase(category)) {
                // Check if contains keywordsToExclude
                boolean include = true;
                if (keywordsToExclude != null) {
                    for (String excluded : keywordsToExclude) {
                        if (stringList.contains(excluded)) {
                            include = false;
                            break;
                        }
                    }
                }
                // Check for keywordToInclude
                if (include && keywordsToInclude != null) {
                    for (String kw : keywordsToInclude) {
                        if (!stringList.contains(kw)) {
                            include = false;
                            break;
                        }
                    }
                }
                if (include) {
                    assets.add(file);
                }
            }
        }
        // Matches keep the order of the constructor's file list; the result is empty rather than
        // null when nothing matches.
        return assets;
    }

    public final Bitmap getBitmap(File file) {
        // The cache key is the file name; a file that is neither cached nor present on disk yields
        // null and leaves the cache unchanged.
        String key = file.getName();
        Bitmap bitmap = cachedBitmap.get(key);

        if (bitmap == null && file.exists()) {
            bitmap = BitmapBuilder.buildEncodedBitmap(file, themeID);
            cachedBitmap.put(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Hours 6 to 17 give "day"; every other value, 18 included, gives "night".
     */
    protected static String dayNightKey(int hour) {
        if (hour >= 6 && hour < 18) {
            return "day";
        } else {
            return "night";
        }
    }

    /**
     * 6 to 11 give "morning", 12 to 17 "afternoon", and anything else, such as 3 or 22, "night".
     */
    protected static String dayAfternoonNightKey(int hour) {
        if (hour >= 6 && hour < 12) {
            return "morning";
        } else if (hour >= 12 && hour < 18) {
            return "afternoon";
        } else {
            return "night";
        }
    }

}
