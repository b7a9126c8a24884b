package com.welvitix.slickwatchface.wear.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvitix.slickwatchface.core.DataEncoder;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Used to load Bitmap from file, optionally decoding encoded file data first.
 */
public class BitmapBuilder {

    /**
     * Builds a Bitmap from the given File.
     *
     * @param file File containing the bitmap data
     * @return Bitmap object for the given file, or null if the file is not found
     */
    public static Bitmap buildBitmap(File file) {
        Bitmap bitmap = null;
        // The result is null both when the file is missing and when BitmapFactory cannot decode
        // its contents. The stream is closed either way.
        try (FileInputStream fis = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Use this for encoded files only; a theme id of 0 means the file is not encoded.
     * If file is not encoded, call buildBitmap(file) instead
     */
    public static Bitmap buildEncodedBitmap(File file, int theme_id) {
        // 0 is THEME_ID_UNKNOWN and marks a plain file. Other ids are cast to a byte, so ids that
        // differ by 256 (for example 1 and 257) decode the same way.
        if (theme_id == 0) {
            return buildBitmap(file);
        } else {
            byte[] enc = ExternalFileUtils.readFile(file.getAbsolutePath());
            byte[] dec = DataEncoder.decode(enc, (byte) theme_id);
            return BitmapFactory.decodeByteArray(dec, 0, dec.length);
        }
    }
}
