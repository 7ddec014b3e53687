/*
 * Keeps a per-channel SQLite cache of text data keyed by url, plus a second table recording when
 * each url was stored. Callers get the one shared instance through getHelper. clearOldCash drops
 * every url whose recorded time, read as epoch seconds, is more than ten minutes old, removing it
 * from both tables; clearAll empties both tables.
 */
package ru.synovia.cash;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import ru.synovia.utils.Settings;

import trikita.log.Log;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TABLE_CASH = "cash";
    /**
     * Neither table declares a key or uniqueness, so one url may occupy several rows, and a delete
     * by url removes them all.
     */
    private static final String TABLE_CASH_CREATE =
            "create table " + TABLE_CASH + " (" +
                    "data text," +
                    "url text" +
                    ");";

    public static final String TABLE_LASTMODIFIED = "lastmodified";
    private static final String TABLE_LASTMODIFIED_CREATE =
            "create table " + TABLE_LASTMODIFIED + " (" +
                    "time text," +
                    "url text" +
                    ");";

    private static DBHelper instance;

    /**
     * Creates the helper lazily, once per process; Context arguments on later calls are ignored.
     */
    public static synchronized DBHelper getHelper(Context cont) {
        if (instance == null)
            instance = new DBHelper(cont);
        return instance;
    }

    private DBHelper(Context context) {
        // The database name joins a fixed prefix with the channel id, so each channel gets its own
        // database; the schema version is 3.
        super(context, "Russia" + Settings.getIdChannel(context), null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("--- onCreate database ---");
        db.execSQL(TABLE_CASH_CREATE);
        db.execSQL(TABLE_LASTMODIFIED_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2) {
            db.execSQL(TABLE_CASH_CREATE);
            db.execSQL(TABLE_LASTMODIFIED_CREATE);
        }
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CASH, null, null);
        db.delete(TABLE_LASTMODIFIED, null, null);
    }

    public void clearOldCash() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_LASTMODIFIED, null, null, null, null, null, null);
        int timeInDB;
        // Cutoff in epoch seconds, ten minutes before now: at 1,000,000 s the cutoff is 999,400,
        // so a row stamped 999,300 is removed and one stamped 999,500 stays.
        int currentTime = (int) (new Date().getTime() / 1000 - 10 * 60);
        if (cursor.moveToFirst()) {
            int timeColIndex = cursor.getColumnIndex("time");
            int urlColIndex = cursor.getColumnIndex("url");
            do {
                try {
                    // Rows whose time is not an integer string fall into the empty catch and are
                    // left in place.
                    timeInDB = Integer.parseInt(cursor.getString(timeColIndex));
                    if (timeInDB < currentTime) {
                        String[] args = new String[]{cursor.getString(urlColIndex)};
                        db.delete(TABLE_LASTMODIFIED, "url = ?", args);
                        db.delete(TABLE_CASH, "url = ?", args);
                    }
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
