/*
 * Keeps the metering on/off flag and the queue of metered path segments in one SQLite database,
 * reached through a process-wide singleton. The state table holds a single row with id 1 that
 * setMetringState overwrites and getMetringState reads. Path items are inserted with acknowledged
 * 0 and read back by getCurrentPathItemsToUpload in insertion order.
 * updateCurrentPathItemAcknowledgedForArray marks them, and deleteAllCurrentPathItems clears them
 * all at once. A schema version change drops both tables, so any queued items are lost.
 */
package com.obvalin.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.metering.datastructure.CurrentPathItem;

import java.util.ArrayList;

/**
 * Metering database: the metering state ("on"/"off") and the metered path items waiting for
 * upload.
 */
public class DatabaseMM extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "metering.db";
    /**
     * Raising this makes onUpgrade drop and recreate both tables, losing the stored state and
     * every unsent item.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_STATE = "metering_state";
    private static final String TABLE_PATH = "current_path";
    /**
     * Shared by all callers; it is built from the application context, so holding it keeps no
     * Activity alive.
     */
    private static DatabaseMM instance;

    private DatabaseMM(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so two threads making the first call at the same time can't create two helpers.
     */
    public static synchronized DatabaseMM getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseMM(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id here is a fixed key; this class only ever writes row 1.
        db.execSQL("CREATE TABLE " + TABLE_STATE + " (id INTEGER PRIMARY KEY, state TEXT)");
        // AUTOINCREMENT keeps ids rising and never reuses them, even after
        // deleteAllCurrentPathItems, so ordering by id stays insertion order. Flags are stored as
        // INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE_PATH + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " google_path INTEGER, s_lat REAL, s_lng REAL, d_lat REAL, d_lng REAL,"
                + " timestamp INTEGER, accuracy REAL, altitude REAL, speed REAL, is_mock INTEGER,"
                + " is_high_accuracy INTEGER, internet_available INTEGER, battery_level INTEGER,"
                + " acknowledged INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATH);
        onCreate(db);
    }

    /**
     * "off" until setMetringState has been called.
     */
    public String getMetringState() {
        Cursor cursor = getReadableDatabase().query(TABLE_STATE, new String[]{"state"}, "id = ?",
                new String[]{"1"}, null, null, null);
        try {
            // With no row yet, as on a fresh install, the result is "off". The cursor is closed in
            // finally even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : "off";
        } finally {
            cursor.close();
        }
    }

    public void setMetringState(String state) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("state", state);
        // CONFLICT_REPLACE turns a second insert on id 1 into an overwrite, so these writes never
        // add a second row.
        getWritableDatabase().insertWithOnConflict(TABLE_STATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the item as not yet acknowledged and returns its new row id.
     */
    public long insertCurrentPathItem(CurrentPathItem item) {
        ContentValues values = new ContentValues();
        values.put("google_path", item.googlePath);
        values.put("s_lat", item.sLatLng.latitude);
        values.put("s_lng", item.sLatLng.longitude);
        values.put("d_lat", item.dLatLng.latitude);
        values.put("d_lng", item.dLatLng.longitude);
        values.put("timestamp", item.colTimestamp);
        values.put("accuracy", item.colAccuracy);
        values.put("altitude", item.colAltitude);
        values.put("speed", item.colSpeed);
        values.put("is_mock", item.colIsMock);
        values.put("is_high_accuracy", item.colIsHighAccuracy);
        values.put("internet_available", item.colInternetAvailable);
        values.put("battery_level", item.colBatteryLevels);
        // insert returns -1 on failure, and that -1 is then both stored in item.id and returned.
        item.id = getWritableDatabase().insert(TABLE_PATH, null, values);
        return item.id;
    }

    /**
     * Items not yet acknowledged, oldest first.
     */
    public ArrayList<CurrentPathItem> getCurrentPathItemsToUpload() {
        ArrayList<CurrentPathItem> items = new ArrayList<>();
        // Only rows with acknowledged 0 match, so items given a non-zero value by
        // updateCurrentPathItemAcknowledgedForArray drop out of later results.
        Cursor cursor = getReadableDatabase().query(TABLE_PATH, null, "acknowledged = ?",
                new String[]{"0"}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                CurrentPathItem item = new CurrentPathItem();
                // Columns are looked up by name, so a change in column order does no harm; a
                // misspelled name throws IllegalArgumentException.
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                item.googlePath = cursor.getInt(cursor.getColumnIndexOrThrow("google_path"));
                item.sLatLng = new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("s_lat")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("s_lng")));
                item.dLatLng = new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("d_lat")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("d_lng")));
                item.colTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                item.colAccuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
                item.colAltitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"));
                item.colSpeed = cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
                item.colIsMock = cursor.getInt(cursor.getColumnIndexOrThrow("is_mock"));
                item.colIsHighAccuracy = cursor.getInt(cursor.getColumnIndexOrThrow("is_high_accuracy"));
                item.colInternetAvailable = cursor.getInt(cursor.getColumnIndexOrThrow("internet_available"));
                item.colBatteryLevels = cursor.getInt(cursor.getColumnIndexOrThrow("battery_level"));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Sets the acknowledged flag of the given items in one transaction.
     */
    public void updateCurrentPathItemAcknowledgedForArray(ArrayList<Long> ids, int acknowledged) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("acknowledged", acknowledged);
        // One transaction makes the batch all-or-nothing: if any update throws, endTransaction
        // runs without setTransactionSuccessful and rolls back every earlier update in the loop.
        // Ids with no row change nothing, and an empty list commits an empty transaction.
        db.beginTransaction();
        try {
            for (Long id : ids) {
                db.update(TABLE_PATH, values, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAllCurrentPathItems() {
        // Removes every row whatever its acknowledged value, including items not yet uploaded.
        getWritableDatabase().delete(TABLE_PATH, null, null);
    }
}
