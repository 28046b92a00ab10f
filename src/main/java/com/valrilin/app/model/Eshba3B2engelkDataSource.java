/*
 * Persists Eshba3B2engelkItem records, each with header, content and training sections plus ehfaz
 * title and image, in a table chosen by the caller. The flow matches the other data sources: open
 * sets a writable database, then insert, selectAll, selectOne or clearAll act on it, and close
 * releases it. Unlike those sources, insert and clearAll catch every exception themselves, so
 * failures there do not reach the caller. selectAll returns rows newest publish_date first as an
 * array.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.Eshba3B2engelkItem;

import java.util.ArrayList;
import java.util.List;

public class Eshba3B2engelkDataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Inserted into the SQL text by concatenation, since table names cannot be bound as query
     * arguments.
     */
    private String tableName;

    public Eshba3B2engelkDataSource(Context context, String TableName) {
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

    public long insert(Eshba3B2engelkItem info) {
        // The try covers building the values as well as the insert, so even a null database field
        // ends up in the catch.
        try {
            ContentValues cv = new ContentValues();
            cv.put("title_header", info.getTitleHeader());
            cv.put("content_header", info.getContentHeader());
            cv.put("title_content", info.getTitleContent());
            cv.put("content_content", info.getContentContent());
            cv.put("title_traning", info.getTitleTraning());
            cv.put("content_traning", info.getContentTraning());
            cv.put("publish_date", info.getPublishDate());
            cv.put("create_at", info.getCreatedAt());
            cv.put("ehfaz_title", info.getEhfazTitle());
            cv.put("ehfaz_image", info.getEhfazImage());

            // A normal insert returns the row id, or -1 when SQLite rejects the row.
            return database.insert(tableName, null, cv);
        }catch (Exception e){
            // Any thrown exception gives 0 instead, so callers see 0 for an exception and -1 for a
            // rejected insert.
            return 0;
        }
    }

    public Eshba3B2engelkItem[] selectAll() {
        // Sorts on publish_date in descending order as SQLite compares the stored values, so the
        // first element has the highest date value.
        String sql = "SELECT * FROM " + tableName + "  ORDER BY " + "publish_date" + " DESC";
        Cursor c = database.rawQuery(sql, null);

        // Eleven columns are looked up by name; each must exist in the table, since a missing one
        // gives index -1.
        int idIndex = c.getColumnIndex("id");
        int titleHeaderIndex = c.getColumnIndex("title_header");
        int contentHeaderIndex = c.getColumnIndex("content_header");
        int titleContentIndex = c.getColumnIndex("title_content");
        int contentContentIndex = c.getColumnIndex("content_content");
        int titleTraningIndex = c.getColumnIndex("title_traning");
        int contentTraningIndex = c.getColumnIndex("content_traning");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");
        int ehfazTitleIndex = c.getColumnIndex("ehfaz_title");
        int ehfazImageIndex = c.getColumnIndex("ehfaz_image");

        List<Eshba3B2engelkItem> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // Arguments go in constructor order: id, the three title/content pairs, publish
                // date, creation time, then ehfaz title and image.
                list.add(new Eshba3B2engelkItem(
                                c.getInt(idIndex),
                                c.getString(titleHeaderIndex),
                                c.getString(contentHeaderIndex),
                                c.getString(titleContentIndex),
                                c.getString(contentContentIndex),
                                c.getString(titleTraningIndex),
                                c.getString(contentTraningIndex),
                                c.getString(publishDateIndex),
                                c.getString(createAtIndex),
                                c.getString(ehfazTitleIndex),
                                c.getString(ehfazImageIndex)
                        )
                );
            } while (c.moveToNext());
        }
        c.close();
        // An empty table yields a zero-length array.
        return list.toArray(new Eshba3B2engelkItem[list.size()]);
    }

    public void clearAll() {
        // Errors are swallowed, so the caller cannot tell whether the rows were actually deleted.
        try { database.delete(tableName, null, null);   }catch (Exception e){}

    }

    /**
     * Builds an item only from the first row whose publish_date equals the argument; returns null
     * if none matches. Unlike insert, exceptions here reach the caller.
     */
    public Eshba3B2engelkItem selectOne(String date) {
        String selectQuery = "SELECT * FROM " + tableName +
                " WHERE publish_date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int idIndex = c.getColumnIndex("id");
        int titleHeaderIndex = c.getColumnIndex("title_header");
        int contentHeaderIndex = c.getColumnIndex("content_header");
        int titleContentIndex = c.getColumnIndex("title_content");
        int contentContentIndex = c.getColumnIndex("content_content");
        int titleTraningIndex = c.getColumnIndex("title_traning");
        int contentTraningIndex = c.getColumnIndex("content_traning");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");
        int ehfazTitleIndex = c.getColumnIndex("ehfaz_title");
        int ehfazImageIndex = c.getColumnIndex("ehfaz_image");

        Eshba3B2engelkItem eshba3B2engelkItem = null;
        if (c != null && c.moveToFirst()) {
            eshba3B2engelkItem = new Eshba3B2engelkItem(
                    c.getInt(idIndex),
                    c.getString(titleHeaderIndex),
                    c.getString(contentHeaderIndex),
                    c.getString(titleContentIndex),
                    c.getString(contentContentIndex),
                    c.getString(titleTraningIndex),
                    c.getString(contentTraningIndex),
                    c.getString(publishDateIndex),
                    c.getString(createAtIndex),
                    c.getString(ehfazTitleIndex),
                    c.getString(ehfazImageIndex));
        }
        c.close();

        return eshba3B2engelkItem;
    }


}
