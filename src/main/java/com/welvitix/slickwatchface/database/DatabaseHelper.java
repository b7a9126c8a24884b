/*
 * Owns the app's single ORMLite SQLite database. One lazily built instance opens it with the
 * pregenerated table config, creates a table per listed model class, and adds missing columns when
 * the version changes. save and delete find a DAO per model class through a class-name cache. save
 * also fills in a UUID key and a timestamp before an insert-or-update. Each public method prints
 * and swallows SQLException, so callers get no failure signal.
 */
package com.welvitix.slickwatchface.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.WatchfaceApplication;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static DatabaseHelper sharedHelper;

    public static final String DB_NAME = "watchface.db";
    private static final int DB_VERSION = 4;

    /**
     * Starts equal to the current version and changes only when onUpgrade runs. It then holds the
     * on-disk version, such as 2 for a file upgraded from version 2.
     */
    public static int OLD_DB_VERSION = DB_VERSION;

    /* Cached dao objects */
    Map<String, Dao<Object, Integer>> nameToDaoMap = new HashMap<>();

    /**
     * Construct a new helper for SQLite's use.
     */
    private DatabaseHelper() {
        super(WatchfaceApplication.getContext(), DB_NAME, null, DB_VERSION, R.raw.ormlite_config);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper.
     */
    public static synchronized DatabaseHelper sharedHelper() {
        if (sharedHelper == null) {
            sharedHelper = new DatabaseHelper();
        }
        return sharedHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        /* Create all the tables based on our model classes. */
        for (Class<?> classType : DatabaseConfigUtils.classes) {
            try {
                // A failed table is printed and skipped, and the loop goes on to the next class.
                TableUtils.createTable(connectionSource, classType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The cases have no break, so every step from the stored version upward runs in order. A
        // version-1 file gets all seven columns, a version-2 file six, and a version-3 file three.
        switch (oldVersion) {
            case 1:
                alterTable(StoredTheme.class, "checksum", DataTypeMapping.STRING);
            case 2:
                alterTable(StoredTheme.class, "sku", DataTypeMapping.STRING);
                alterTable(StoredTheme.class, "enabled", DataTypeMapping.INTEGER);
                alterTable(StoredTheme.class, "preview", DataTypeMapping.STRING);
            case 3:
                alterTable(StoredTheme.class, "api", DataTypeMapping.INTEGER);
                alterTable(StoredTheme.class, "updatedAt", DataTypeMapping.DOUBLE);
                alterTable(StoredImage.class, "updatedAt", DataTypeMapping.DOUBLE);
        }
        OLD_DB_VERSION = oldVersion;
    }

    public void save(StoredModel storedModel) {
        try {
            // A model without a key gets a random UUID, so it is inserted rather than matched to
            // an existing row.
            if (TextUtils.isEmpty(storedModel.localId)) {
                storedModel.localId = UUID.randomUUID().toString();
            }
            // A missing or non-positive timestamp becomes now in whole seconds: 1,234,567 ms
            // divides to 1234 and is stored as 1234.0.
            if (storedModel.updatedAt == null || storedModel.updatedAt <= 0) {
                storedModel.updatedAt = (double) (Calendar.getInstance().getTimeInMillis() / 1000L);
            }
            Dao<Object, Integer> dao = daoForObject(storedModel);
            // createOrUpdate matches on localId, the id field of StoredModel, and inserts when no
            // row has that key.
            dao.createOrUpdate(storedModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(Object storedModel) {
        try {
            Dao<Object, Integer> dao = daoForObject(storedModel);
            int effectRows = dao.delete(storedModel);

            Log.d("DB","Delete " + effectRows + "rows of " + storedModel.getClass().getName());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one DAO per class name in nameToDaoMap. A lookup error passes to the caller, which
     * prints it.
     */
    private Dao<Object, Integer> daoForObject(Object dataObject) throws SQLException {
        Dao<Object, Integer> dao = nameToDaoMap.get(dataObject.getClass().getName());
        if (dao == null) {
            try {
                dao = (Dao<Object, Integer>) getDao(dataObject.getClass());
            } catch (SQLException e) {
                throw e;
            }
            nameToDaoMap.put(dataObject.getClass().getName(), dao);
        }
        return dao;
    }

    /**
     * Adds one column: for sku with VARCHAR the statement reads ALTER TABLE `<table>` ADD COLUMN
     * sku VARCHAR;. A failure, such as the column already existing, is printed and ignored, so
     * later columns are still added.
     */
    public void alterTable(Class<?> tableClass, String columnName, String columnType) {
        try {
            Dao<Object, Integer> dao = (Dao<Object, Integer>) getDao(tableClass);
            String tableName = DatabaseConfigUtils.getTableName(tableClass);
            String sql = String.format(ALTER_TABLE_FORMAT, tableName, columnName, columnType);
            dao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static final String ALTER_TABLE_FORMAT = "ALTER TABLE `%s` ADD COLUMN %s %s;";

    /**
     * SQLite declared types for added columns. BOOLEAN and INTEGER both map to INTEGER.
     */
    private static class DataTypeMapping {
        public static final String BOOLEAN = "INTEGER";
        public static final String STRING = "VARCHAR";
        public static final String INTEGER = "INTEGER";
        public static final String DOUBLE = "REAL";
    }
}
