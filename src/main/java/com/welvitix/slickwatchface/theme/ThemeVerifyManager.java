/*
 * Checks every stored theme, and for each one that is downloaded but flagged invalid, records its
 * id and deletes its files, its stored images and its database row. The report is then posted to
 * the main looper, where notifyResult passes true to the listener only when no theme was removed
 * in this run. Because execute calls resetStuff first, ids from earlier runs never affect the
 * result.
 */
package com.welvitix.slickwatchface.theme;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvitix.slickwatchface.database.DatabaseHelper;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeVerifyManager extends ThemeExecuteManager {

	private static final String TAG = "ThemeVerifyManager";

	private ThemeExecuteResultListener listener;

	/**
	 * Filled during doStuff and read in notifyResult; package-private.
	 */
	List<Integer> invalidThemeIds;

	public ThemeVerifyManager(ThemeExecuteResultListener listener) {
		this.listener = listener;

		invalidThemeIds = new ArrayList<Integer>();
	}

	@Override
	protected void doStuff() {

		Log.d(TAG, "Start verifying");

		List<StoredTheme> storedThemes = QueryManager.sharedManager().queryAllThemeModels();

		for (StoredTheme theme : storedThemes) {
			if (theme.isDownloaded() && theme.isInvalidTheme()) {
				Log.d(TAG, "Theme is invalid: " + theme.id);

				invalidThemeIds.add(theme.id);

				// Files and images go first, and the theme row last.
				ExternalFileUtils.cleanTheme(theme.id);
				QueryManager.sharedManager().deleteAllStoredImagesWithThemeId(theme.id);
				DatabaseHelper.sharedHelper().delete(theme);

				Log.d(TAG, "Deleted");
			}
		}

		notifyResultAsync();
	}

	private void notifyResultAsync() {

		Log.d(TAG, "Notify async");

		// Posting to the main looper makes the listener run on the main thread, whatever thread
		// doStuff ran on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "Notified already");
				notifyResult();
			}
		});

	}

	@Override
	protected void notifyResult() {
		synchronized (this) {
			if (listener != null) {
				// execute() empties the list through resetStuff before each run, so only this
				// run's ids count as failures here.
				listener.executeFinished(this, invalidThemeIds.isEmpty(), null);
			}
		}
	}

	@Override
	protected void resetStuff() {
		// Clearing here lets one instance be run repeatedly by the shared chain.
		invalidThemeIds.clear();
	}

}
