/*
 * Checks DBHelper's clearOldCash and clearAll on rows written straight into the cash and
 * lastmodified tables, with one row in each table per url. urls reads a table's url column sorted
 * by url, so the expected lists are in alphabetical order.
 */
package ru.synovia.cash;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.synovia.AppTest;

import static org.junit.Assert.assertEquals;

public class DBHelperTest extends AppTest {
    @Test
    public void clearOldCashDropsTimesOlderThanTenMinutesAndClearAllEmptiesBoth() {
        DBHelper helper = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        // baseRequest stores epoch seconds; baseRequestLM stores the server's Last-Modified date.
        put(db, "old", String.valueOf(now - 700));
        // 700 s is past the ten-minute limit of 600 s and 60 s is within it, so old goes and fresh
        // stays.
        put(db, "fresh", String.valueOf(now - 60));
        // An HTTP date is not epoch seconds, and the test expects clearOldCash to keep such rows.
        put(db, "http", "Mon, 1 Jan 2018 00:00:00 GMT");

        helper.clearOldCash();
        // Both tables lose the same url.
        assertEquals(Arrays.asList("fresh", "http"), urls(db, DBHelper.TABLE_CASH));
        assertEquals(Arrays.asList("fresh", "http"), urls(db, DBHelper.TABLE_LASTMODIFIED));

        helper.clearAll();
        assertEquals(0, urls(db, DBHelper.TABLE_CASH).size() + urls(db, DBHelper.TABLE_LASTMODIFIED).size());
    }

    private static void put(SQLiteDatabase db, String url, String time) {
        ContentValues cash = new ContentValues();
        cash.put("url", url);
        // The data column just holds the url, serialized; only the time column matters to
        // clearOldCash.
        cash.put("data", DBUtils.toString(url));
        db.insert(DBHelper.TABLE_CASH, null, cash);
        ContentValues lastModified = new ContentValues();
        lastModified.put("url", url);
        lastModified.put("time", time);
        db.insert(DBHelper.TABLE_LASTMODIFIED, null, lastModified);
    }

    private static List<String> urls(SQLiteDatabase db, String table) {
        List<String> urls = new ArrayList<>();
        // Ordering by url gives a fixed order to compare against.
        Cursor cursor = db.query(table, new String[]{"url"}, null, null, null, null, "url");
        while (cursor.moveToNext())
            urls.add(cursor.getString(0));
        cursor.close();
        return urls;
    }
}
