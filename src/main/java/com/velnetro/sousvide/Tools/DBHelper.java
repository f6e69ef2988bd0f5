/*
 * Creates the local SQLite store for Bluetooth devices: a single table holding an integer id, a
 * BLE address and a BLE name.
 */
package com.velnetro.sousvide.Tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private String Name;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Name = name;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The table takes the database name given to the constructor, and SQLiteOpenHelper runs
        // onCreate only when the database file is first made.
        sqLiteDatabase.execSQL("CREATE TABLE "+ this.Name +"(" +
                "id INTEGER PRIMARY KEY NOT NULL , " +
                "BleAddress VARCHAR NOT NULL , " +
                "BleName VARCHAR NOT NULL" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
