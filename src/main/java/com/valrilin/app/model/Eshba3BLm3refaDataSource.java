/*
 * Reads and writes Eshba3Blm3rfaItem rows, each with title, content, url, quote and dates, in a
 * table whose name the caller supplies. Open must succeed first to set the database that every
 * other method uses. selectAll returns all rows newest publish_date first as an array, selectOne
 * returns the first row for an exact publish date or null, and clearAll empties the table.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.Eshba3Blm3rfaItem;

import java.util.ArrayList;
import java.util.List;

public class Eshba3BLm3refaDataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Concatenated into each statement because SQL placeholders only bind values, not table names.
     */
    private String tableName;

    public Eshba3BLm3refaDataSource(Context context, String TableName) {
        dbHelper = new DatabaseHelper(context);
        tableName = TableName;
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

    public long insert(Eshba3Blm3rfaItem info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("url", info.getUrl());
        cv.put("quote", info.getQuote());
        cv.put("publish_date", info.getPublishDate());
        cv.put("create_at", info.getCreatedAt());

        // Returns the inserted row id, or -1 on failure. Column order in ContentValues does not
        // matter, only the names.
        return database.insert(tableName, null, cv);
    }

    public Eshba3Blm3rfaItem[] selectAll() {
        // Descending sort on publish_date uses SQLite's comparison of the stored values, so text
        // dates order correctly only when written in a sortable form.
        String sql = "SELECT * FROM " + tableName + "  ORDER BY " + "publish_date" + " DESC";
        Cursor c = database.rawQuery(sql, null);

        int idIndex = c.getColumnIndex("id");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int urlIndex = c.getColumnIndex("url");
        int quoteIndex = c.getColumnIndex("quote");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");

        List<Eshba3Blm3rfaItem> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // The constructor takes quote before url, the reverse of the order insert uses, so
                // these two arguments must not be swapped.
                list.add(new Eshba3Blm3rfaItem(
                                c.getInt(idIndex),
                                c.getString(titleIndex),
                                c.getString(contentIndex),
                                c.getString(quoteIndex),
                                c.getString(urlIndex),
                                c.getString(publishDateIndex),
                                c.getString(createAtIndex)
                        )
                );
            } while (c.moveToNext());
        }
        c.close();
        // Sized from the list, so no rows give a zero-length array.
        return list.toArray(new Eshba3Blm3rfaItem[list.size()]);
    }

    /**
     * Deletes every row of the configured table.
     */
    public void clearAll() {
        database.delete(tableName, null, null);
    }

    /**
     * Only the first exact publish_date match is used; any extra matches are ignored and no match
     * returns null.
     */
    public Eshba3Blm3rfaItem selectOne(String date) {
        String selectQuery = "SELECT * FROM " + tableName +
                " WHERE publish_date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int idIndex = c.getColumnIndex("id");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int urlIndex = c.getColumnIndex("url");
        int quoteIndex = c.getColumnIndex("quote");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");

        Eshba3Blm3rfaItem eshba3Blm3rfaItem = null;
        if (c != null && c.moveToFirst()) {
            eshba3Blm3rfaItem = new Eshba3Blm3rfaItem(
                    c.getInt(idIndex),
                    c.getString(titleIndex),
                    c.getString(contentIndex),
                    c.getString(quoteIndex),
                    c.getString(urlIndex),
                    c.getString(publishDateIndex),
                    c.getString(createAtIndex)
            );
        }
        c.close();

        return eshba3Blm3rfaItem;
    }


}
