/*
 * Keeps Eshba3BknestakItem rows in the fixed "eshba_bknestak" table, mapping title, body, url and
 * three dates to columns. Open must succeed before insert, selectAll or clearAll, since each one
 * uses the database field it sets. selectAll returns every row as an array ordered by remove_date,
 * newest first.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.Eshba3BknestakItem;

import java.util.ArrayList;
import java.util.List;

public class Eshba3BknestakDataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public Eshba3BknestakDataSource(Context context) {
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

    public long insert(Eshba3BknestakItem info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        // The item's body is stored in the "content" column, and selectAll reads it back from that
        // column.
        cv.put("content", info.getBody());
        cv.put("url", info.getUrl());
        cv.put("create_at", info.getCreatedAt());
        cv.put("publish_date", info.getPublishDate());
        cv.put("remove_date", info.getRemoveDate());

        // Returns the new row id, or -1 when the insert fails.
        return database.insert("eshba_bknestak", null, cv);
    }
    public Eshba3BknestakItem[] selectAll() {
        // Unlike the other sources, this one sorts by remove_date descending, as SQLite compares
        // the stored values.
        String sql = "SELECT * FROM eshba_bknestak  ORDER BY "+"remove_date"+" DESC";
        Cursor c = database.rawQuery(sql, null);

        int idIndex = c.getColumnIndex("id");
        // elLahnIndex holds the position of the "url" column.
        int elLahnIndex = c.getColumnIndex("url");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");
        int removeDateIndex = c.getColumnIndex("remove_date");

        List<Eshba3BknestakItem> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // The constructor order is id, title, content, url, publish date, creation time,
                // then remove date.
                list.add(new Eshba3BknestakItem(
                                c.getInt(idIndex),
                                c.getString(titleIndex),
                                c.getString(contentIndex),
                                c.getString(elLahnIndex),
                                c.getString(publishDateIndex),
                                c.getString(createAtIndex),
                                c.getString(removeDateIndex)
                        )
                );
            } while(c.moveToNext());
        }
        c.close();
        return  list.toArray(new Eshba3BknestakItem[list.size()]);
    }

    /**
     * Removes every row of the table.
     */
    public void clearAll() {
        database.delete("eshba_bknestak", null, null);
    }

}
