/*
 * Opens the app's SQLite database through one lazily created helper and defines its schema: a
 * single table keyed by a text id.
 */
package com.pelvavo.ishow.repository.local.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvavo.ishow.ShowApplication;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "ChatTable";

    private static final String DB_NAME = "ishow.db";
    private static final int DB_VERSION = 1;

    private static DataBaseHelper dataBaseHelper;

    /**
     * The helper holds the application context and lives for the process, so every caller shares
     * the database object it caches.
     */
    public static SQLiteDatabase getDataBase() {
        if (dataBaseHelper == null){
            dataBaseHelper = new DataBaseHelper();
        }

        return dataBaseHelper.getReadableDatabase();
    }

    private DataBaseHelper() {
        super(ShowApplication.getApplication(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "create table if not exists " +
                TABLE_NAME + " (id text primary key)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Raising DB_VERSION triggers this on existing installs; the table is dropped and
        // recreated, so every stored row is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
