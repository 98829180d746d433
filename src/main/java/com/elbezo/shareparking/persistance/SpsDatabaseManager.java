/*
 * Keeps one SpsDatabase helper and counts the open calls that have no matching close yet. The
 * first open gets the writable database, later opens return that same object, and the close that
 * brings the count to zero closes it. Every method is synchronized, so the count stays right
 * across threads.
 */
package com.elbezo.shareparking.persistance;

import android.database.sqlite.SQLiteDatabase;

import com.elbezo.shareparking.MyApplication;

/**
 * Shares one open SpsDatabase between its users: openDatabase and closeDatabase come in pairs,
 * and the database is closed when the last user closes it.
 */
public class SpsDatabaseManager {
    private static SpsDatabaseManager instance;

    private final SpsDatabase helper;
    /**
     * The number of openDatabase calls not yet matched by closeDatabase.
     */
    private int openCount;
    private SQLiteDatabase database;

    private SpsDatabaseManager(SpsDatabase helper) {
        this.helper = helper;
    }

    public static synchronized SpsDatabaseManager getInstance() {
        if (instance == null) {
            instance = new SpsDatabaseManager(new SpsDatabase(MyApplication.getAppContext()));
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Example: open, open, then close leaves the count at 1 with the database open. One more
        // close brings it to 0 and closes it.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // A close when the count is already 0 is ignored, so an extra close cannot make the count
        // negative.
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }
}
