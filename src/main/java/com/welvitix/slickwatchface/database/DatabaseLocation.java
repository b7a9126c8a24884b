/*
 * Searches city names in a prepackaged cities.db that SQLiteAssetHelper installs from the app's
 * assets. Returns a cursor of id, city and country for the matches.
 */
package com.welvitix.slickwatchface.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseLocation extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "cities.db";
    private static final int DATABASE_VERSION = 1;

    SQLiteDatabase db = null;

    public DatabaseLocation(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    public Cursor getCitiesByName(String inputText) {
        // The readable database opens on the first search and is reused by later calls.
        if (db == null) {
            db = getReadableDatabase();
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"_id", "city", "country"};

        qb.setTables("cities");

        Cursor c;
        // Empty or null input lists every city, sorted by name. Otherwise the text, quoted as an
        // SQL literal, matches anywhere in the name, so for par both Paris and Sparta match, with
        // Paris first.
        if (TextUtils.isEmpty(inputText)) {
            c = qb.query(db,sqlSelect, null, null,
                    null, null, "city");
        } else {
            // cities starting with the input are listed first
            c = qb.query(db,sqlSelect, "city like " + DatabaseUtils.sqlEscapeString("%" + inputText + "%"), null,
                    null, null, "CASE WHEN  city like " + DatabaseUtils.sqlEscapeString(inputText + "%") + " THEN 1 ELSE 2 END, city");
        }
        // The cursor is moved to its first row. With no matches that move fails, so callers must
        // check the count.
        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }


}
