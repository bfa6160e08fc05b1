/*
 * Singleton over one SQLite table of message ids: insertRead marks an id as read, and
 * queryReadStatus reports whether that id has a row.
 */
package com.pelvavo.ishow.repository.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 记录已读的消息 id（表 ChatTable）
 */
public class ChatDAO {
    private static ChatDAO instance;

    public static ChatDAO getInstance() {
        if (instance == null) {
            instance = new ChatDAO();
        }
        return instance;
    }

    public void insertRead(String id) {
        if (id == null) return;
        ContentValues values = new ContentValues();
        values.put("id", id);
        // With CONFLICT_IGNORE, an insert that would break a table constraint, such as a repeated
        // unique id, is dropped without an error.
        DataBaseHelper.getDataBase().insertWithOnConflict(DataBaseHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean queryReadStatus(String id) {
        if (id == null) return false;
        Cursor cursor = DataBaseHelper.getDataBase().rawQuery(
                "select id from " + DataBaseHelper.TABLE_NAME + " where id = ?", new String[]{id});
        try {
            // True when at least one row matches; the finally block closes the cursor either way.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
