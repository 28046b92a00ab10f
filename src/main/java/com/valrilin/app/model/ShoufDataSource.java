/*
 * Stores and reads ShoufItem records in one SQLite table whose name is passed to the constructor.
 * open() obtains the writable database and must come before insert, selectAll or clearAll, since
 * only open() sets the handle they use. close() closes the helper afterwards.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.ShoufItem;

import java.util.ArrayList;
import java.util.List;

public class ShoufDataSource {
	 // Database fields
	  private SQLiteDatabase database;
	  private DatabaseHelper dbHelper;
	  private String tableName;
	  public ShoufDataSource(Context context, String TableName) {
		    dbHelper = new DatabaseHelper(context);
		    tableName=TableName;
	  }
	  /**
	   * An exception here is printed and swallowed, so the handle keeps its earlier value, which
	   * is null before the first successful open.
	   */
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

	  /**
	   * The body is written to the content column. The call returns the new row id, or -1 when
	   * SQLite rejects the row.
	   */
	  public long insert(ShoufItem info) {
		    ContentValues cv = new ContentValues();
		    cv.put("title", info.getTitle());
		    cv.put("content", info.getBody());
		    cv.put("url", info.getUrl());
		    cv.put("create_at", info.getCreatedAt());
		    cv.put("publish_date", info.getPublishDate());
		    cv.put("remove_date", info.getRemoveDate());
		    return database.insert(tableName, null, cv);
	  }	  
	  public ShoufItem[] selectAll() {
			// Rows with the largest remove_date value come first.
			String sql="SELECT * FROM "+tableName+"  ORDER BY remove_date DESC";
		    Cursor c=database.rawQuery(sql,null);
		    int id =c.getColumnIndex("id");
		    int url =c.getColumnIndex("url");
		    int title =c.getColumnIndex("title");
		    int content =c.getColumnIndex("content");
		    int publish_date =c.getColumnIndex("publish_date");
		    int create_at =c.getColumnIndex("create_at");
		    int remove_date =c.getColumnIndex("remove_date");
		    List<ShoufItem> list=new ArrayList<ShoufItem>();
		    // When the table has no rows, moveToFirst returns false and the method returns a
		    // zero-length array.
		    if (c.moveToFirst()) {
				do {
					list.add(new ShoufItem(c.getInt(id), c.getString(title),c.getString(content),c.getString(url),c.getString(publish_date),c.getString(create_at),c.getString(remove_date)));
				} while (c.moveToNext());
			}		
		    c.close();
		    return list.toArray(new ShoufItem[list.size()]);
	  }	
		public void clearAll(){
			// Passing no where clause deletes every row in the table.
			database.delete(tableName, null , null);
		}  
}
