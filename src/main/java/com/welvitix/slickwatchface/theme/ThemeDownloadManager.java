/*
 * Fetches the theme list through RequestUtils, stores the raw JSON string in shared preferences
 * and first copies each listed theme's checksum onto the matching database row. The download
 * callback sets isDownloadingSuccess and then calls notifyResult, which hands that flag to the
 * listener. The static readers parse the stored JSON back into StoredTheme objects, sorted by
 * ascending id.
 */
package com.welvitix.slickwatchface.theme;

import android.util.Log;

import com.welvitix.slickwatchface.GenericListener;
import com.welvitix.slickwatchface.RequestUtils;
import com.welvitix.slickwatchface.database.DatabaseHelper;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.utils.Lists;
import com.welvitix.slickwatchface.utils.ObjectParsingUtils;
import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeDownloadManager extends ThemeExecuteManager {

	private static final String TAG = "ThemeDownloadManager";

	private static final String LIST_THEME_KEY = "list_theme";

	/**
	 * Set inside the download callback just before notifyResult reads it, so the flag always
	 * matches the callback that fired.
	 */
	private boolean isDownloadingSuccess;
	private ThemeExecuteResultListener listener;

	/**
	 * The listener may be null, in which case notifyResult reports nothing.
	 */
	public ThemeDownloadManager(ThemeExecuteResultListener listener) {
		super();

		this.listener = listener;
	}

	@Override
	protected void doStuff() {

		Log.d(TAG, "Start downloading theme");

		RequestUtils.sharedUtils().getThemeList(new GenericListener<String>() {

			@Override
			public void onFailed() {
				isDownloadingSuccess = false;

				Log.d(TAG, "downloading failed");
				notifyResult();
			}

			@Override
			public void onSuccess(String responseData) {
				// The list is saved before the flag is set and the listener is told, so a listener
				// reading getPreferencesThemes on success is reading after the save call.
				saveListThemeToSharedPreferences(responseData);
				isDownloadingSuccess = true;

				Log.d(TAG, "downloading success");
				notifyResult();
			}
		});
	}

	@Override
	protected void notifyResult() {
		if (listener != null) {
			listener.executeFinished(this, isDownloadingSuccess, null);
		}
	}

	private void saveListThemeToSharedPreferences(String listThemeJsonString) {
		// parse here to update checkSum
		updateThemeChecksum(listThemeJsonString);
		SharedPreferencesUtils.sharedInstance().saveInfo(LIST_THEME_KEY,
				listThemeJsonString);
	}

	/**
	 * Updates only themes already in the database; listed themes with id 0 or with no stored row
	 * are skipped, not inserted. For listed ids 3, 0 and 7 with only 3 stored, only row 3 gets the
	 * new checksum.
	 */
	private void updateThemeChecksum(String listThemeJsonString) {
		List<StoredTheme> preferencesThemes = ObjectParsingUtils
				.parseListOfStoreThemeFromJSONObject(listThemeJsonString);

		for (StoredTheme preferenceTheme : preferencesThemes) {
			int id = preferenceTheme.getId();

			if (id != 0) {
				StoredTheme savedTheme = QueryManager.sharedManager()
						.queryThemeWithId(id);

				if (savedTheme != null) {
					savedTheme.checksum = preferenceTheme.checksum;
					DatabaseHelper.sharedHelper().save(savedTheme);
				}
			}
		}
	}

	/**
	 * Re-parses the stored JSON on every call and sorts by id, so stored ids 7 and 3 come back as
	 * 3, 7.
	 */
	public static List<StoredTheme> getPreferencesThemes() {
		String resultJsonString = SharedPreferencesUtils.sharedInstance()
				.getInfo(LIST_THEME_KEY, "");
		List<StoredTheme> result = ObjectParsingUtils
				.parseListOfStoreThemeFromJSONObject(resultJsonString);
		Collections.sort(result, new Comparator<StoredTheme>() {

			@Override
			public int compare(StoredTheme storedTheme1,
					StoredTheme storedTheme2) {
				return storedTheme1.getId() - storedTheme2.getId();
			}
		});

		return result;
	}

	/**
	 * Linear scan over a freshly parsed list; returns null when no theme has this id.
	 */
	public static StoredTheme getPreferencesTheme(int id) {
		List<StoredTheme> themes = getPreferencesThemes();

		if (Lists.size(themes) > 0) {
			for (StoredTheme theme : themes) {
				if (theme.id == id) {
					return theme;
				}
			}
		}

		return null;
	}
}
