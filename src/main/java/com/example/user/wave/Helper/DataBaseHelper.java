/*
 * Creates the SQLite snore table of readings on first open, with an autoincrement _id, an integer
 * time and a real value. onUpgrade does nothing, so raising the version keeps the existing schema
 * and rows.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table snore(_id integer primary key autoincrement, time integer, value real)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
