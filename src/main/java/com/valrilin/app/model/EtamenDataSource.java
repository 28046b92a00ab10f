/*
 * Stores and reads EtamenItem records in the fixed etamen table, returning either all rows or only
 * those with a given feeling value. open() must run first, because it alone sets the database
 * handle that insert, selectAll, selectGroup and clearAll use. close() closes the helper when
 * done.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.EtamenItem;

import java.util.ArrayList;
import java.util.List;

public class EtamenDataSource {
	 // Database fields
	  private SQLiteDatabase database;
	  private DatabaseHelper dbHelper;

	  public EtamenDataSource(Context context) {
	    dbHelper = new DatabaseHelper(context);
	  }
	  /**
	   * A failure is printed and swallowed, so the handle keeps its earlier value, which is null
	   * before the first successful open.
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

	  public long insert(EtamenItem info) {
		    ContentValues cv = new ContentValues();
		    cv.put("quote", info.getQuote());
		    cv.put("content", info.getContent());
		    // The feeling id is stored in the feeling column, the value that selectGroup later
		    // filters on.
		    cv.put("feeling", info.getFeelingId());
		    cv.put("create_at", info.getCreatedAt());
		    // Returns the new row id, or -1 when SQLite rejects the row.
		    return database.insert("etamen", null, cv);
	  }	  
	  public EtamenItem[] selectAll() {	
		    String[] columns = {"id","quote","content","create_at","feeling"};
		    // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
		    Cursor c=database.query("etamen",columns , null, null, null, null, null);
		    int id =c.getColumnIndex("id");
		    int quote =c.getColumnIndex("quote");
		    int content =c.getColumnIndex("content");
		    int feeling =c.getColumnIndex("feeling");
		    int create_at =c.getColumnIndex("create_at");
		    List<EtamenItem> list=new ArrayList<EtamenItem>();
		    if (c.moveToFirst()) {
				do {
					// The constructor takes content before feeling and quote, which is not the
					// order of the columns array above.
					list.add(new EtamenItem(c.getInt(id), c.getString(content),c.getInt(feeling),c.getString(quote),c.getString(create_at)));
				} while (c.moveToNext());
			}		
		    c.close();
		    return list.toArray(new EtamenItem[list.size()]);
	  }	
	  public EtamenItem[] selectGroup(int user_feeling) {		
		    String selectQuery="SELECT * FROM etamen WHERE feeling=?";
		    // The feeling is bound as a text argument; for example, 3 is passed as "3".
		    Cursor c=database.rawQuery(selectQuery, new String[]{""+user_feeling});
		    int id =c.getColumnIndex("id");
		    int quote =c.getColumnIndex("quote");
		    int content =c.getColumnIndex("content");
		    int feeling =c.getColumnIndex("feeling");
		    int create_at =c.getColumnIndex("create_at");
		    List<EtamenItem> list=new ArrayList<EtamenItem>();
		    // When no row matches, the result is an empty array.
		    if (c.moveToFirst()) {
				do {
					list.add(new EtamenItem(c.getInt(id), c.getString(content),c.getInt(feeling),c.getString(quote),c.getString(create_at)));
				} while (c.moveToNext());
			}		
		    c.close();
		    return list.toArray(new EtamenItem[list.size()]);
	  }	  
		public void clearAll(){
			// Unlike the other methods here, a failed delete is printed instead of being thrown to
			// the caller.
			try {
				database.delete("etamen", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
}
