/*
 * Creates the app's SQLite schema: an objects table keyed by id with a kind and JSON, three list
 * tables of id and added time, and a downloads table whose completed column defaults to 0. Any
 * version upgrade drops every table and recreates it, so stored data does not survive a version
 * change.
 */
package com.prinorix.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: stored objects (JSON by id), the favorites, recently watched and playlists
 * lists (ids with the time they were added) and the downloads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "prinorix.db";
    static final int DATABASE_VERSION = 1;

    static final String TABLE_OBJECTS = "objects";
    static final String TABLE_FAVORITES = "favorites";
    static final String TABLE_RECENT = "recently_watched";
    static final String TABLE_PLAYLISTS = "playlists";
    static final String TABLE_DOWNLOADS = "downloads";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_OBJECTS + " (id TEXT PRIMARY KEY, kind TEXT NOT NULL, json TEXT NOT NULL)");
        for (String list : new String[]{TABLE_FAVORITES, TABLE_RECENT, TABLE_PLAYLISTS}) {
            // The three lists share one shape. With id as the primary key, an id appears at most
            // once per list.
            db.execSQL("CREATE TABLE " + list + " (id TEXT PRIMARY KEY, added INTEGER NOT NULL)");
        }
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " (id TEXT PRIMARY KEY, json TEXT NOT NULL, url TEXT, path TEXT NOT NULL,"
                + " completed INTEGER NOT NULL DEFAULT 0, added INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard all stored content, download records included, instead of migrating it.
        for (String table : new String[]{TABLE_OBJECTS, TABLE_FAVORITES, TABLE_RECENT, TABLE_PLAYLISTS, TABLE_DOWNLOADS}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
