/*
 * Runs the app's theme and image queries over the shared DatabaseHelper through one lazily created
 * manager. Lookups by name, id or url return the first matching row or null, and the list query
 * returns an empty list on error. SQLException therefore never reaches callers. saveThemeModel
 * decides whether a fetched theme is new, newer or already stored. On a version bump it clears old
 * image rows and files, and it reports through a mutable flag whether image download should start.
 * Batch delete runs the per-theme deletes inside one ORMLite batch call.
 */
package com.welvitix.slickwatchface.database;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welvitix.slickwatchface.models.MutableObject;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.utils.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * <p>
 * This class will query for different things that exist in the database. There should only be a single unique
 * instance of this, since it works through the shared {@link DatabaseHelper}. Uniqueness is enforced by
 * the static method sharedManager returning said instance.
 * <p>
 * Queries are generally written using the dao `queryBuilder` class.
 *
 */
public class QueryManager {
    private static QueryManager sharedManager;
    private DatabaseHelper databaseHelper;

    public static synchronized QueryManager sharedManager() {
        if (sharedManager == null) {
            sharedManager = new QueryManager();
        }

        return sharedManager;
    }

    private QueryManager() {
        databaseHelper = DatabaseHelper.sharedHelper();
    }

    /**
     * Falls back to an empty list on error, so callers can iterate without a null check.
     */
    private List<StoredTheme> queryAllThemes() {
        List<StoredTheme> storedThemesList;

        try {
            Dao<StoredTheme, Integer> themeModelDao = databaseHelper.getDao(StoredTheme.class);
            storedThemesList = themeModelDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            storedThemesList = new ArrayList<>();
        }
        return storedThemesList;
    }

    public List<StoredTheme> queryAllThemeModels() {
        return queryAllThemes();
    }

    /**
     * Matches the name column exactly. If several themes share a name, whichever row the query
     * returns first wins.
     */
    public StoredTheme queryThemeWithThemeName(String themeName) {
        StoredTheme queryResult = null;
        try {
            Dao<StoredTheme, Integer> storedThemeDao = databaseHelper.getDao(StoredTheme.class);
            QueryBuilder<StoredTheme, Integer> queryBuilder = storedThemeDao.queryBuilder();

            queryBuilder.where().eq("name", themeName);
            List<StoredTheme> queryResultList = queryBuilder.query();
            if (queryResultList.size() > 0) {
                queryResult = queryResultList.get(0);
            }
        } catch (SQLException e) {
            Log.d(getClass().getName(), "SQL QUERY ERROR", e);
        }
        return queryResult;
    }

    /**
     * Looks up by the integer id column, not the localId key, and returns null when the row is
     * absent or the query fails.
     */
    public StoredTheme queryThemeWithId(int id) {
        StoredTheme queryResult = null;
        try {
            Dao<StoredTheme, Integer> storedThemeDao = databaseHelper.getDao(StoredTheme.class);
            QueryBuilder<StoredTheme, Integer> queryBuilder = storedThemeDao.queryBuilder();
            queryBuilder.where().eq("id", id);

            List<StoredTheme> queryResultList = queryBuilder.query();
            if (queryResultList.size() > 0) {
                queryResult = queryResultList.get(0);
            }

        } catch (SQLException e) {
            Log.d(getClass().getName(), "SQL QUERY ERROR", e);
        }

        return queryResult;
    }

    /**
     * Outcomes, with the flag each sets. A name not yet stored is saved as given (true). A stored
     * version 2 meeting version 3 takes the new fields, restarts its count at 0, and loses its
     * image rows and theme files (true). An equal or lower version that is fully downloaded is
     * left alone (false). Anything else, such as the same version with 3 of 5 files, also sets
     * true so downloading starts again.
     */
    public void saveThemeModel(StoredTheme storedTheme, MutableObject<Boolean> shouldStartDownloadingImage) {
        // check if theme exists in database
        StoredTheme savedTheme = queryThemeWithThemeName( storedTheme.name);
        if (savedTheme == null) {
            databaseHelper.save(storedTheme);
        } else {
            int oldVersion = savedTheme.version;
            int newVersion = storedTheme.version;
            // check if we need to update theme
            if ( newVersion > oldVersion ) {
                savedTheme.updateFromTheme(storedTheme);
                // Reset after updateFromTheme, which copies the incoming count, because the old
                // files are about to be removed.
                savedTheme.numberOfDownloadedFiles = 0;
                databaseHelper.save(savedTheme);
                deleteAllStoredImagesWithThemeId(savedTheme.getId());
                ExternalFileUtils.cleanTheme(storedTheme.id);

            } else if (savedTheme.isDownloaded()) {
                shouldStartDownloadingImage.value = false;
                return;
            }
        }
        shouldStartDownloadingImage.value = true;
    }

    /**
     * Removes every image row whose themeId equals the given id. Errors are logged, not thrown.
     */
    public void deleteAllStoredImagesWithThemeId(int themeId) {
        try {
            Dao<StoredImage, Integer> storedImageDao = databaseHelper.getDao(StoredImage.class);
            DeleteBuilder<StoredImage, Integer> deleteBuilder = storedImageDao.deleteBuilder();
            deleteBuilder.where().eq("themeId", themeId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().getName(), "SQL QUERY ERROR", e);
        }
    }

    public void saveImage(String url, int themeId) {
        // Null or empty urls are skipped, so no image row is created for them.
        if (!TextUtils.isEmpty(url)) {
            StoredImage newModel = new StoredImage();
            newModel.url = url;
            newModel.themeId = themeId;
            databaseHelper.save(newModel);
        }
    }

    public StoredImage getImage(String url) {
        StoredImage queryResult = null;
        try {
            Dao<StoredImage, Integer> storedImageDao = databaseHelper.getDao(StoredImage.class);
            QueryBuilder<StoredImage, Integer> queryBuilder = storedImageDao.queryBuilder();
            queryBuilder.where().eq("url", url);
            List<StoredImage> queryResultList = queryBuilder.query();

            if (queryResultList.size() > 0) {
                queryResult = queryResultList.get(0);
            }
        } catch (SQLException e) {
            Log.d(getClass().getName(), "SQL QUERY ERROR", e);
        }
        return queryResult;
    }

    /**
     * Wraps all the deletes in one Dao.callBatchTasks call. Any exception from it is printed and
     * dropped.
     */
    public void batchDeleteThemes(final List<StoredTheme> listThemes) {
        try {
            Dao<StoredTheme, Integer> storedThemeDao = databaseHelper.getDao(StoredTheme.class);
            storedThemeDao.callBatchTasks(
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            deleteThemes(listThemes);
                            return null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteThemes(List<StoredTheme> listThemes) {
        if (!Lists.isEmpty(listThemes)) {
            for(StoredTheme theme : listThemes) {
                deleteTheme(theme);
            }
        }
    }

    /**
     * Deletes by the integer id, so every row sharing that id is removed. A failure is logged
     * without stopping the remaining themes.
     */
    private void deleteTheme(StoredTheme theme) {
        try {
            Dao<StoredTheme, Integer> storedThemeDao = databaseHelper.getDao(StoredTheme.class);
            DeleteBuilder<StoredTheme, Integer> deleteBuilder = storedThemeDao.deleteBuilder();
            deleteBuilder.where().eq("id", theme.getId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().getName(), "SQL QUERY ERROR", e);
        }
    }
}
