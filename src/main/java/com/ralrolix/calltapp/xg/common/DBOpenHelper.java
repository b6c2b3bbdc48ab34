/*
 * Creates the SQLite database that holds one row per displayed notification.
 */
package com.ralrolix.calltapp.xg.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已展示通知的数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "xg_notification.db";
    public static final String TABLE_NAME = "notification";

    public DBOpenHelper(Context context) {
        // This is schema version 1. onCreate runs only when the database file does not yet exist,
        // and raising this number calls onUpgrade, which changes nothing.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
                + " content TEXT, notificationActionType INTEGER, activity TEXT, update_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
