/*
 * Opens city.db at version 1 through SQLiteOpenHelper. onCreate runs only when the database has no
 * schema yet, and creates the city table. In that table each row points to the row one level up
 * through parent_id.
 */
package com.elbezo.shareparking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local city database (provinces, cities and districts). DatabaseInitializer copies the
 * shipped file from the assets under the same name; without one the table starts empty.
 */
public class CityDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "city.db";
    /**
     * onUpgrade is empty, so raising this version leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public CityDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // column order is the one CityDao reads: id, name, level, parent_id
        db.execSQL("create table if not exists city (id integer primary key, name text, level integer, parent_id integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
