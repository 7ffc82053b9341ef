/*
 * Stores objects and id lists in SQLite tables named by DatabaseHelper. Values go in as bound
 * arguments, while table names are joined into the SQL text. Readers of a list join it to the
 * objects table, so only ids whose object was saved are counted or returned. parse turns stored
 * JSON back into a content object, or into null.
 */
package com.prinorix.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import timber.log.Timber;

/**
 * Keeps content objects as JSON by id (with their kind, the object type name) and the lists of
 * ids (favorites, recently watched, playlists) that point at them, newest first.
 */
public class ObjectStorage {
    /**
     * Each list is a table name, and the list argument of the methods below is put straight into
     * the SQL, so it must be one of these three.
     */
    public static final String LIST_FAVORITES = DatabaseHelper.TABLE_FAVORITES;
    public static final String LIST_RECENT = DatabaseHelper.TABLE_RECENT;
    public static final String LIST_PLAYLISTS = DatabaseHelper.TABLE_PLAYLISTS;

    private final DatabaseHelper dbHelper;
    private final Gson gson = CODESObjectTypeAdapterFactory.GSON;

    public ObjectStorage(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void save(CODESContentObject object) {
        // INSERT OR REPLACE makes a save that conflicts with a row on a unique key overwrite that
        // row instead of failing.
        dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + DatabaseHelper.TABLE_OBJECTS
                        + " (id, kind, json) VALUES (?, ?, ?)",
                new Object[]{object.getId(), object.getType().getTypename(), gson.toJson(object)});
    }

    public Optional<CODESContentObject> load(String id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT json FROM " + DatabaseHelper.TABLE_OBJECTS + " WHERE id = ?", new String[]{id})) {
            // Empty both when no row has this id and when the stored JSON cannot be read as a
            // content object.
            return cursor.moveToFirst() ? Optional.ofNullable(parse(cursor.getString(0))) : Optional.empty();
        }
    }

    public void addToList(String list, String id) {
        // The added time orders the list; replacing the row for an id refreshes that time, which
        // moves the id back to the front.
        dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + list + " (id, added) VALUES (?, ?)",
                new Object[]{id, System.currentTimeMillis()});
    }

    public void removeFromList(String list, String id) {
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + list + " WHERE id = ?", new Object[]{id});
    }

    public boolean isInList(String list, String id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + list + " WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst();
        }
    }

    public void clearList(String list) {
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + list);
    }

    /**
     * @return How many ids of the list have a stored object.
     */
    public int countList(String list) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + list + " l JOIN "
                + DatabaseHelper.TABLE_OBJECTS + " o ON o.id = l.id", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * @return Up to count stored objects of the list from startIndex on, newest first.
     */
    public List<CODESContentObject> loadList(String list, int startIndex, int count) {
        final List<CODESContentObject> objects = new ArrayList<>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // rowid settles the order of ids added in the same millisecond; LIMIT and OFFSET take
        // count and startIndex as bound arguments.
        try (Cursor cursor = db.rawQuery("SELECT o.json FROM " + list + " l JOIN " + DatabaseHelper.TABLE_OBJECTS
                        + " o ON o.id = l.id ORDER BY l.added DESC, l.rowid DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(count), String.valueOf(startIndex)})) {
            while (cursor.moveToNext()) {
                CODESContentObject object = parse(cursor.getString(0));
                // Unreadable rows are skipped, so a page can hold fewer than count objects while
                // countList still counts those rows.
                if (object != null) objects.add(object);
            }
        }
        return objects;
    }

    private CODESContentObject parse(String json) {
        try {
            CODESObject object = gson.fromJson(json, CODESObject.class);
            // A stored object that reads back as some other CODESObject type is treated like
            // unreadable JSON.
            return object instanceof CODESContentObject ? (CODESContentObject) object : null;
        } catch (RuntimeException e) {
            Timber.w(e, "unreadable stored object");
            return null;
        }
    }
}
