/*
 * Stores and reads theme image files in a "SlickWatchface" folder on external storage, with one
 * subfolder per theme id under "data" and a separate "temp" cache folder. saveImage encodes each
 * image with the theme id as a byte key, and getBitmapData decodes with that same key, so both
 * calls must use the same id. File names are taken from the last URL segment, and png, jpg and
 * jpeg suffixes become ".slickdata". The folder getters create their folders when missing, so even
 * lookups and cleanups can leave empty directories behind.
 */
package com.welvitix.slickwatchface.storage;

import android.os.Environment;

import com.google.android.gms.wearable.Asset;
import com.welvitix.slickwatchface.core.DataEncoder;
import com.welvitix.slickwatchface.utils.Lists;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class ExternalFileUtils {

    public static File getFilePathFromExternalStorage() {
        File dic = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SlickWatchface");

        if (!dic.exists()) {
            dic.mkdirs();
        }

        return dic;
    }

    /**
     * dataFolderWithThemeId creates the folder first, so the exists check passes even for an
     * unknown id. Only plain files are removed before the folder delete, and the result of that
     * delete is not checked.
     */
    public static void cleanTheme(int themeId) {
        String parentPath = dataFolderWithThemeId(themeId);
        File parent = new File(parentPath);
        if (parent.exists()) {
            for (File child : parent.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                }
            }

            parent.delete();
        }
    }

    /**
     * For example, ".../img/bg.png" gives "bg.slickdata". The match is case-sensitive and anchored
     * at the end, so "bg.PNG" and "bg.gif" keep their names.
     */
    public static String getShortNameFromUrl(String url) {
        String result = getShortNameWithoutReplacingRegex(url);
        String regex = "\\.(png|jpg|jpeg)$";
        result = result.replaceAll(regex, ".slickdata");
        return result;
    }

    public static String getShortNameWithoutReplacingRegex(String url) {
        // split drops trailing empty parts, so "a/b/" gives "b", and a string with no slash is
        // returned whole.
        String[] urlComponents = url.split("/");
        String result = urlComponents[urlComponents.length - 1];
        return result;
    }

    private static String getDataFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SlickWatchface/data";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.toString();
    }

    /**
     * Has a side effect: it creates ".../SlickWatchface/data/<themeId>" if that folder is missing.
     * For example, 7 gives ".../data/7".
     */
    public static String dataFolderWithThemeId(int themeId) {
        String root = getDataFolder();
        String result = root + "/" + themeId;

        File file = new File(result);
        if (!file.exists()) {
            file.mkdirs();
        }

        return result;
    }

    public static File fileWithThemeIdAndShortName(int themeId, String shortName) {
        File dataFolder = new File(dataFolderWithThemeId(themeId));
        File result = new File(dataFolder, shortName);
        return result;
    }

    public static File getDiskCacheFolder() {
        File dic = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SlickWatchface/temp");

        if (!dic.exists()) {
            dic.mkdirs();
        }

        return dic;
    }

    /**
     * Returns the SHA-256 string of the raw, unencoded image, or "" when writing fails; callers
     * treat "" as failure. The key is the theme id cast to a byte, so ids 7 and 263 share the same
     * key.
     */
    public static String saveImage(byte[] imageData, int themeId, String shortName) {
        File dataFolder = new File(dataFolderWithThemeId(themeId));
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        File file = new File(dataFolder, shortName);
        // Any existing file is removed first, so the new stream writes a fresh file.
        if (file.exists()) {
            file.delete();
        }

        String result = "";
        try (DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file))) {
            byte[] encryptedData = DataEncoder.encode(imageData, (byte)themeId);
            outputStream.write(encryptedData);
            outputStream.flush();
            outputStream.close();
            // The hash is taken only after the write and close succeed, so any exception before
            // this point leaves the result as "".
            result = HashUtils.getSHA256String(imageData);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * readFile(String) returns null on an IOException, such as a missing file, and that null is
     * passed straight on to decode.
     */
    public static byte[] getBitmapData(int themeId, String shortName) {
        File file = fileWithThemeIdAndShortName(themeId, shortName);
        byte[] result =  ExternalFileUtils.readFile(file.getAbsolutePath());
        result = DataEncoder.decode(result, (byte)themeId);
        return result;
    }

    /**
     * Returns absolute paths of plain files only. When there are none, it returns null, not an
     * empty array.
     */
    public static String[] getListFiles(File parentDirectory) {
        ArrayList<String> results = new ArrayList<String>();
        File[] files = parentDirectory.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                results.add(file.getAbsolutePath());
            }
        }
        String[] result = Lists.size(results)  == 0 ? null : results.toArray(new String[results.size()]);
        return result;
    }

    public static byte[] readFile(String file) {
        try {
            return readFile(new File(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The finally block closes the file on every path, including when the size check throws.
     */
    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // A 3,000,000,000-byte file casts to a negative int, which differs from the long, so
            // it is rejected.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * The folder is created just before it is deleted, so the result reports whether the delete
     * worked, not whether the folder existed.
     */
    public static boolean cleanFolderWithThemeId(int themeId) {
        String fullPath = dataFolderWithThemeId(themeId);

        File file = new File(fullPath);
        return deleteDirectory(file);
    }

    /**
     * Deletes children depth-first, then the path itself. The return value is only the outcome of
     * that last delete. A path that exists but cannot be listed, such as a plain file, returns
     * true and is not deleted.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    public static File[] getFiles(int themeId) {
        String fullPath = dataFolderWithThemeId(themeId);
        File file = new File(fullPath);
        // The folder was just created by dataFolderWithThemeId, so the empty array is returned
        // only if that creation failed.
        if (file.exists()) {
            return file.listFiles();
        } else {
            return new File[0];
        }
    }

    /**
     * For each URL in list order, the raw file name is appended with the SHA-256 of that image's
     * decoded bytes, and the joined string is hashed. Reordering the list therefore changes the
     * checksum.
     */
    public static String getThemeChecksum(int themeId, List<String> urls) {
        StringBuffer buffer = new StringBuffer();
        for (String url : urls) {
            String shortName = getShortNameWithoutReplacingRegex(url);
            String longName = getShortNameFromUrl(url);
            byte[] bytes = getBitmapData(themeId, longName);
            // Reading stops at the first image that cannot be read, so the checksum covers only
            // the images before it. An empty list, or a first image that is missing, hashes the
            // empty string.
            if (bytes == null) break;
            buffer.append(shortName + HashUtils.getSHA256String(bytes));
        }

        String result = HashUtils.getSHA256String(buffer.toString());
        return result;
    }

    /**
     * Sends the stored bytes as they are, still encoded; they are not decoded. Null when the file
     * is missing or unreadable.
     */
    public static Asset getAsset(int themeId, String fullName) {
        File file = ExternalFileUtils.fileWithThemeIdAndShortName(themeId, fullName);
        byte[] bytes = ExternalFileUtils.readFile(file.getAbsolutePath());
        return bytes == null ? null : Asset.createFromBytes(bytes);
    }
}
