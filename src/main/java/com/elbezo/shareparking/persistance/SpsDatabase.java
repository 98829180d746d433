/*
 * Opens sps.db at version 1. On the first open it creates cache_data_tab, with an autoincrement
 * key and five TEXT columns named by SpsContract.CacheDataColumns. Code reaches it through
 * SpsDatabaseManager, which shares one open connection.
 */
package com.elbezo.shareparking.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbezo.shareparking.persistance.SpsContract.CacheDataColumns;

/**
 * The app's local database; it holds the cache of request answers (cache_data_tab, columns in
 * SpsContract.CacheDataColumns).
 */
public class SpsDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sps.db";
    private static final int DATABASE_VERSION = 1;

    public SpsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value, the time included, is stored as TEXT. AUTOINCREMENT keeps _id from reusing
        // the ids of deleted rows.
        db.execSQL("CREATE TABLE cache_data_tab ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CacheDataColumns.DATA_NUMBER + " TEXT,"
                + CacheDataColumns.DATA_KEY + " TEXT,"
                + CacheDataColumns.DATA_COMMAND + " TEXT,"
                + CacheDataColumns.DATA_VALUE + " TEXT,"
                + CacheDataColumns.DATA_TIME + " TEXT)");
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves the cache table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
