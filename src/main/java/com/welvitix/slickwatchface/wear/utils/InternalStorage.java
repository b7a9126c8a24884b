package com.welvitix.slickwatchface.wear.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import timber.log.Timber;

/**
 * Saves, loads, lists and deletes files under app-private directories obtained from
 * Context.getDir.
 */
public class InternalStorage {

    public static String saveBitmap(Context context, String folder, String name, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context);
        // path to /data/data/<package>/app_<folder>
        File directory = cw.getDir(folder, Context.MODE_PRIVATE);
        File mypath = new File(directory, name);

        // The name may contain subfolders, for example "icons/a.png", so the parent can be deeper
        // than the getDir directory.
        if (!mypath.getParentFile().exists()) {
            mypath.getParentFile().mkdirs();
        }

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream;
            // it gives false when the write fails
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write gives null, so a caller does not take the image as saved.
            return null;
        }
        // This is the folder path, not the path of the saved file.
        return directory.getAbsolutePath();
    }


    public static Bitmap loadBitmap(Context context, String folder, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        // path to /data/data/<package>/app_<folder>
        File directory = cw.getDir(folder, Context.MODE_PRIVATE);
        File f = new File(directory, name);

        return BitmapBuilder.buildBitmap(f);
    }

    /**
     * Returns a list of all files and directories at /data/data/<package>/app_<folder>/<path>
     */
    public static File[] getFiles(Context context, String folder, String path) {
        File directory = context.getDir(folder, Context.MODE_PRIVATE);
        File dir = new File(directory, path);
        File[] result = dir.listFiles();
        // listFiles returns null when the path does not exist or is not a directory; an empty
        // array lets callers loop without a check.
        if (result == null) {
            result = new File[0];
        }
        return result;
    }

    /**
     * Clean up /data/data/<package>/app_<folder>/<path>
     */
    public static void cleanFiles(Context context, String folder, String path) {
        File dir[] = getFiles(context, folder, path);

        for (File f : dir) {
            if (f.isDirectory()) {
                // Recurse first so the directory is empty before it is deleted, because
                // File.delete fails on a non-empty directory. The starting directory itself is
                // kept.
                cleanFiles(context, folder, (path + "/" + f.getName()));
            }
            Timber.d("deleting " + f.getName());
            f.delete();
        }
    }

    /**
     * Logs all files under the given path recursively
     */
    public static void listFiles(Context context, String folder, String path, String prefix) {
        File dir[] = getFiles(context, folder, path);

        for (File f : dir) {
            Timber.d(prefix + f.getName());

            if (f.isDirectory()) {
                // The prefix builds the relative path, for example "" then "img/" then "img/sub/".
                listFiles(context, folder, (path + "/" + f.getName()), prefix + f.getName() + "/");
            }
        }
    }
}
