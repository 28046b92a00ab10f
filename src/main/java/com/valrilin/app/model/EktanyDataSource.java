/*
 * Serves as the read and write layer for EktanyItem rows in a table whose name is given at
 * construction, so one class can back several tables with the same columns. After open sets the
 * writable database, insert writes one item, selectAll returns all rows newest publish_date first,
 * and selectOne fetches the first row for an exact publish date. clearAll empties the whole table.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.EktanyItem;

import java.util.ArrayList;
import java.util.List;

public class EktanyDataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Concatenated straight into each SQL string, because "?" placeholders can bind values but not
     * table names; it must name an existing table with the expected columns.
     */
    private String tableName;

    public EktanyDataSource(Context context, String TableName) {
        dbHelper = new DatabaseHelper(context);
        tableName = TableName;
    }

    public void open() {
        try{
            database = dbHelper.getWritableDatabase();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(EktanyItem info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("photo", info.getPhoto());
        cv.put("video", info.getVideo());
        cv.put("create_at", info.getCreatedAt());
        cv.put("publish_date", info.getPublishDate());

        // Returns the new row id, or -1 when SQLite rejects the row.
        return database.insert(tableName, null, cv);
    }
    public EktanyItem[] selectAll() {
        // Sorts by publish_date descending using SQLite's comparison of the stored values; for
        // text this is character by character, so the newest date comes first only if the dates
        // are written in a consistently sortable form.
        String sql = "SELECT * FROM "+tableName + "  ORDER BY "+"publish_date" +" DESC";
        Cursor c = database.rawQuery(sql, null);

        int idIndex = c.getColumnIndex("id");
        int photoIndex = c.getColumnIndex("photo");
        int videoIndex = c.getColumnIndex("video");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");

        List<EktanyItem> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // The constructor takes photo before video, then publish date before creation
                // time; keep this order in step with EktanyItem.
                list.add(new EktanyItem(
                                c.getInt(idIndex),
                                c.getString(titleIndex),
                                c.getString(contentIndex),
                                c.getString(photoIndex),
                                c.getString(videoIndex),
                                c.getString(publishDateIndex),
                                c.getString(createAtIndex)
                        )
                );
            } while(c.moveToNext());
        }
        c.close();
        // Converts to an array sized from the list, so an empty table yields a zero-length array.
        return  list.toArray(new EktanyItem[list.size()]);
    }


    /**
     * Only the first row with this exact publish_date is used; extra matches are ignored and no
     * match returns null.
     */
    public EktanyItem selectOne(String date) {
        String selectQuery = "SELECT * FROM " + tableName +
                " WHERE publish_date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int idIndex = c.getColumnIndex("id");
        int photoIndex = c.getColumnIndex("photo");
        int videoIndex = c.getColumnIndex("video");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");

        EktanyItem ektanyItem = null;
        if(c!=null && c.moveToFirst()){
            ektanyItem = new EktanyItem(c.getInt(idIndex), c.getString(titleIndex),
                    c.getString(contentIndex), c.getString(photoIndex), c.getString(videoIndex),
                    c.getString(publishDateIndex), c.getString(createAtIndex));
        }
        c.close();

        return ektanyItem;
    }

    /**
     * Deletes all rows of the configured table.
     */
    public void clearAll() {
        database.delete(tableName, null, null);
    }

}
