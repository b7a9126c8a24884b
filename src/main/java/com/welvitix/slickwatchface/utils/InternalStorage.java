package com.welvitix.slickwatchface.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.welvitix.slickwatchface.wear.utils.BitmapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class InternalStorage {
	public static final String THEMES_BASE_DIRECTORY_NAME = "themes";
	public static String saveBitmap(Context context, String baseDirectoryPath, String filePath, Bitmap bitmapImage) {
		ContextWrapper cw = new ContextWrapper(context);
		// app-private base directory
		File directory = cw.getDir(baseDirectoryPath, Context.MODE_PRIVATE);
		// file inside the base directory
		File mypath = new File(directory, filePath);
		// Canonical paths resolve "..", so a name like "../x" cannot write outside the base
		// directory. The base path is still returned on rejection.
		if (!isInsideDirectory(directory, mypath)) {
			Timber.e("saveBitmap: path outside of base directory: " + filePath);
			return directory.getAbsolutePath();
		}
		// if file directories don't exist yet, create them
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
			// A failed write gives null, so the caller does not take the image as saved.
			e.printStackTrace();
			return null;
		}
		return directory.getAbsolutePath();
	}

	/**
	 * The trailing separator stops a sibling directory whose name merely begins with the base name
	 * from passing. An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public static Bitmap loadBitmap(Context context, String baseDirectoryPath, String filePath) {
		ContextWrapper cw = new ContextWrapper(context);
		// app-private base directory
		File directory = cw.getDir(baseDirectoryPath, Context.MODE_PRIVATE);
		// file inside the base directory
		File mypath = new File(directory, filePath);

		return BitmapBuilder.buildBitmap(mypath);
	}

    public static File[] getFiles(Context context, String baseDirectoryName, String path) {
		File[] files;
		File base = context.getDir(baseDirectoryName, Context.MODE_PRIVATE);
		File file = new File(base, path);

		// listFiles returns null for a missing path or a plain file. An empty array lets callers
		// loop without checks.
		if ((files = file.listFiles()) == null) {
			files = new File[0];
		}
		return files;
	}

	public static void cleanFiles(Context context, String baseDirectoryName, String path) {
		File[] files = getFiles(context, baseDirectoryName, path);
		for (File file : files) {
			// Children go first because File.delete fails on a non-empty directory.
			if (file.isDirectory()) {
				cleanFiles(context, baseDirectoryName, path + "/" + file.getName());
			}
			Timber.d("deleting " + file.getName());
			file.delete();
		}
	}

	public static void listFiles(Context context, String baseDirectoryName, String path, String printPrefix) {
		File[] files = getFiles(context, baseDirectoryName, path);
		for (File file : files) {
			Timber.d(printPrefix + file.getName());
			if (file.isDirectory()) {
				// The prefix grows with each level, e.g. "STORAGE: 12/" for the files of theme 12.
				listFiles(context, baseDirectoryName, path + "/" + file.getName(), (printPrefix + file.getName() + "/"));
			}
		}
	}
}
