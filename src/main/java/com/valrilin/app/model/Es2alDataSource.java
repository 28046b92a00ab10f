/*
 * Saves and loads Es2alItem rows in a table named by the caller, so the same code can serve any
 * table with this column layout. Open must succeed first, because every other method uses the
 * database it sets. Reads look up column positions by name, walk the cursor into items and close
 * it; selectAll sorts newest publish_date first and returns an array, while selectOne returns the
 * first exact date match or null.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.Es2alItem;

import java.util.ArrayList;
import java.util.List;

public class Es2alDataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Joined into the SQL text rather than bound, because identifiers cannot be passed as "?"
     * arguments.
     */
    private String tableName;

    public Es2alDataSource(Context context, String TableName) {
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

    public long insert(Es2alItem info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("video", info.getVideo());
        cv.put("create_at", info.getCreatedAt());
        cv.put("publish_date", info.getPublishDate());
        cv.put("photo", info.getPhoto());

        // Gives the new row id, or -1 if the insert fails.
        return database.insert(tableName, null, cv);
    }

    public Es2alItem[] selectAll() {
        // Descending order on publish_date follows SQLite's comparison of the stored values, so
        // with text dates the order depends on their written form.
        String sql = "SELECT * FROM " + tableName + "  ORDER BY " + "publish_date" + " DESC";
        Cursor c = database.rawQuery(sql, null);

        int idIndex = c.getColumnIndex("id");
        int videoIndex = c.getColumnIndex("video");
        int photoIndex = c.getColumnIndex("photo");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");

        List<Es2alItem> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // Es2alItem's constructor takes video, publish date and creation time before
                // photo, which comes last; a reordering here would silently swap fields of the
                // same String type.
                list.add(new Es2alItem(
                                c.getInt(idIndex),
                                c.getString(titleIndex),
                                c.getString(contentIndex),
                                c.getString(videoIndex),
                                c.getString(publishDateIndex),
                                c.getString(createAtIndex),
                                c.getString(photoIndex)
                        )
                );
            } while (c.moveToNext());
        }
        c.close();
        // An empty result becomes a zero-length array rather than null.
        return list.toArray(new Es2alItem[list.size()]);
    }

    /**
     * Matches publish_date exactly and builds an item only from the first row; returns null when
     * nothing matches.
     */
    public Es2alItem selectOne(String date) {
        String selectQuery = "SELECT * FROM " + tableName +
                " WHERE publish_date=?";
        Cursor c = database.rawQuery(selectQuery, new String[]{date});

        int idIndex = c.getColumnIndex("id");
        int videoIndex = c.getColumnIndex("video");
        int photoIndex = c.getColumnIndex("photo");
        int titleIndex = c.getColumnIndex("title");
        int contentIndex = c.getColumnIndex("content");
        int publishDateIndex = c.getColumnIndex("publish_date");
        int createAtIndex = c.getColumnIndex("create_at");

        Es2alItem es2alItem = null;
        if (c != null && c.moveToFirst()) {
            es2alItem = new Es2alItem(c.getInt(idIndex), c.getString(titleIndex),
                    c.getString(contentIndex), c.getString(videoIndex),
                    c.getString(publishDateIndex), c.getString(createAtIndex),
                    c.getString(photoIndex));
        }
        c.close();

        return es2alItem;
    }

    /**
     * A null where clause removes every row in the configured table.
     */
    public void clearAll() {
        database.delete(tableName, null, null);
    }

}
