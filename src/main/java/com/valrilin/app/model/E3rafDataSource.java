/*
 * Stores and reads rows of the "eraf" SQLite table, mapping each row to and from an E3rafItem with
 * title, content, photo, publish, remove and creation fields. Callers construct the source, call
 * open to obtain a writable database, then insert, query or clear, and finally close. All reads
 * follow the same path: run a query, look up column positions by name, walk the cursor building
 * items, then close the cursor. Lookups by publish date come in two forms: one returns every
 * matching row, the other only the first.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.E3rafItem;

import java.util.ArrayList;
import java.util.List;

public class E3rafDataSource {
    // Database fields
    private SQLiteDatabase database;
    /**
     * Each data source builds its own DatabaseHelper; the database field stays null until open
     * succeeds.
     */
    private DatabaseHelper dbHelper;

    public E3rafDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Must run before insert, select or clearAll. A failure is only printed, leaving database
     * null, so later calls on it would throw.
     */
    public void open() {
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes through the helper; call open again before issuing more queries on this instance.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Column names here must match those read back in the select methods. The returned value is
     * SQLiteDatabase.insert's new row id, or -1 when the insert fails.
     */
    public long insert(E3rafItem info)  {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("photo", info.getPhoto());
        cv.put("create_at", info.getCreatedAt());
        cv.put("publish_date", info.getPublishDate());
        cv.put("remove_date", info.getRemoveDate());

        return  database.insert("eraf", null, cv);
    }




    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
     */
    public List<E3rafItem> selectAll() {
        String sql = "SELECT * FROM eraf";
        Cursor c = database.rawQuery(sql, null);

        // getColumnIndex returns -1 for a name the table lacks, and reading with -1 fails, so
        // these names must track the schema.
        int idIndex = c.getColumnIndex("id");
        int photoIndex = c.getColumnIndex("photo");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishAtIndex = c.getColumnIndex("publish_date");
        int removeIndex = c.getColumnIndex("remove_date");
        int createAtIndex = c.getColumnIndex("create_at");

        List<E3rafItem> list = new ArrayList<>();
        // On an empty table moveToFirst is false and an empty list is returned, never null.
        if (c.moveToFirst()) {
            do {
                // Arguments follow the constructor's order (id, title, content, photo, publish,
                // remove, created), which differs from the order used in insert.
                list.add(new E3rafItem(
                                c.getInt(idIndex),
                                c.getString(titleIndex),
                                c.getString(contentIndex),
                                c.getString(photoIndex),
                                c.getString(publishAtIndex),
                                c.getString(removeIndex),
                                c.getString(createAtIndex)
                        )
                );
            } while(c.moveToNext());
        }
        // The cursor is closed before returning, so items are fully built from it first.
        c.close();
        return  list;
    }


    /**
     * Binds date through "?" so the value needs no quoting; returns every row whose publish_date
     * equals it exactly, or an empty list.
     */
    public List<E3rafItem> selectGroup(String date) {
        String selectQuery = "SELECT * FROM eraf" +
                " WHERE publish_date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int idIndex = c.getColumnIndex("id");
        int photoIndex = c.getColumnIndex("photo");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishAtIndex = c.getColumnIndex("publish_date");
        int removeIndex = c.getColumnIndex("remove_date");
        int createAtIndex = c.getColumnIndex("create_at");

        List<E3rafItem> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                list.add(new E3rafItem(
                                c.getInt(idIndex),
                                c.getString(titleIndex),
                                c.getString(contentIndex),
                                c.getString(photoIndex),
                                c.getString(publishAtIndex),
                                c.getString(removeIndex),
                                c.getString(createAtIndex)
                        )
                );
            } while(c.moveToNext());
        }
        c.close();
        return  list;
    }

    /**
     * Same query as selectGroup, but only the first matching row is turned into an item; with no
     * match it returns null.
     */
    public E3rafItem selectOne(String date) {
        String selectQuery = "SELECT * FROM eraf" +
                " WHERE publish_date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int idIndex = c.getColumnIndex("id");
        int photoIndex = c.getColumnIndex("photo");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishAtIndex = c.getColumnIndex("publish_date");
        int removeIndex = c.getColumnIndex("remove_date");
        int createAtIndex = c.getColumnIndex("create_at");

        E3rafItem e3rafItem = null;
        if(c!=null && c.moveToFirst()){
            e3rafItem = new E3rafItem(c.getInt(idIndex), c.getString(titleIndex),
                    c.getString(contentIndex), c.getString(photoIndex), c.getString(publishAtIndex),
                    c.getString(removeIndex), c.getString(createAtIndex));
        }
        c.close();

        return e3rafItem;
    }


    /**
     * A null where clause deletes every row of the table.
     */
    public void clearAll() {
        database.delete("eraf", null, null);
    }

}
