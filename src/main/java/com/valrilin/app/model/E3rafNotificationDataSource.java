/*
 * Records, per date, whether an "eraf_noti" notification entry has been read, storing a date and a
 * read flag in SQLite. Open must succeed before insert, selectOne or clearAll, since each one uses
 * the database field that open sets.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.E3rafNotificationItem;

public class E3rafNotificationDataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public E3rafNotificationDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() {
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(E3rafNotificationItem e3rafNotificationItem)  {
        ContentValues cv = new ContentValues();
        cv.put("date", e3rafNotificationItem.getDate());
        // ContentValues stores the boolean as an integer, so true becomes 1 and false becomes 0 in
        // the table.
        cv.put("is_read", e3rafNotificationItem.isRead());

        return  database.insert("eraf_noti", null, cv);
    }

    /**
     * Returns the first row whose date equals the argument exactly, or null when none exists. A
     * null result therefore means no record for that date.
     */
    public E3rafNotificationItem selectOne(String date) {
        String selectQuery = "SELECT * FROM eraf_noti" +
                " WHERE date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int dateIndex = c.getColumnIndex("date");
        int isReadIndex = c.getColumnIndex("is_read");

        E3rafNotificationItem e3rafNotificationItem = null;
        if(c!=null && c.moveToFirst()){
            // Only a stored 1 reads back as true; any other integer, such as 0, reads back as
            // false.
            e3rafNotificationItem = new E3rafNotificationItem(c.getString(dateIndex),
                    c.getInt(isReadIndex)==1);
        }
        c.close();

        return e3rafNotificationItem;
    }

    /**
     * Removes every notification row, since the where clause is null.
     */
    public void clearAll() {
        database.delete("eraf_noti", null, null);
    }

}
