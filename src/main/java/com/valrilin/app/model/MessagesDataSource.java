/*
 * Keeps a local SQLite mailbox of server messages and records in private shared preferences when
 * it last synced. creatMessagesFromJSON inserts each message whose server id is not yet stored, at
 * most once per calendar day unless forced, and then stamps the sync time. The read methods turn
 * rows into Message objects through cursorToMessage. Deleting only blanks a row and flags it, so
 * its unique_id stays in the table and a later sync will not add it again. open() must be called
 * before any database method.
 */
package com.valrilin.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.beans.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Order matters here. cursorToMessage reads positions 0 to 6 in exactly this sequence, and the
	 * SELECT * queries rely on the table declaring its columns in the same order.
	 */
	private String[] allColumns = {"_id","unique_id","title","message","received_at","is_read","is_deleted"};
	private DatabaseHelper dbHelper;
	//SharedPrefs
	private static final String PREF_NAME = "Mailbox";
	private static final String SYNC_KEY = "lastSyncTime";
	// Shared Preferences
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	public MessagesDataSource(Context context) {
		// Any failure is printed, which leaves the helper or the preferences unset.
		try {
			dbHelper = new DatabaseHelper(context);
			pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor = pref.edit();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	public void creatMessagesFromJSON(JSONArray JSONmessages, Boolean forceSync)
			throws JSONException {
		long uniqueId = 0;
		JSONObject messageObj = null;
		String receivedAtstr = null;
		// The default sync time of 0 falls in 1970, so the first call imports even without
		// forceSync.
		if (forceSync || !isSyncedToday()) {
			// All inserts share one transaction, which setTransactionSuccessful and endTransaction
			// below commit together.
			database.beginTransaction();
			for (int i = 0; i < JSONmessages.length(); i++) {

				try {
					messageObj = JSONmessages.getJSONObject(i);
					receivedAtstr = messageObj.getString("updated_at");
					uniqueId = messageObj.getLong("id");
					// Server ids already present in unique_id are skipped, so a repeated or forced
					// sync adds no duplicates.
					if (!checkifMessageExists(uniqueId)) {
						ContentValues values = new ContentValues();
						values.put("unique_id", uniqueId);
						values.put("title",
								messageObj.getString("title"));
						values.put("message",
								messageObj.getString("body"));
						values.put("received_at",
								receivedAtstr);
						values.put("is_read", false);
						values.put("is_deleted", false);

						database.insert("mailbox",
								null, values);
					}
				} catch (JSONException e) {
					// A message missing its title or body is stored with that field empty. One whose
					// own id (read after its date) was not read is skipped, as uniqueId and
					// receivedAtstr still hold the previous message's; so is one already stored.
					if (messageObj != JSONmessages.opt(i) || uniqueId != messageObj.optLong("id", -1) || checkifMessageExists(uniqueId))
						continue;
					ContentValues values = new ContentValues();
					values.put("unique_id", uniqueId);
					values.put("title",
							messageObj.optString("title"));
					values.put("message", messageObj.optString("body"));
					values.put("received_at",
							receivedAtstr);
					values.put("is_read", false);
					values.put("is_deleted", false);

					database.insert("mailbox",
							null, values);
				}

			}

			database.setTransactionSuccessful();
			database.endTransaction();

			// The sync time is stamped only after the transaction has ended.
			setSyncMessagesDate();
		}
	}
	public void update(Message message){		

		ContentValues values = new ContentValues();
		values.put("title", message.getTitle());
		values.put("message", message.getMessage());
		// unique_id is not written, so the row keeps its server id.
		values.put("received_at", message.getReceivedAt().toString());
		values.put("is_read", message.getIsRead());
		values.put("is_deleted", message.getIsDeleted());

		database.update("mailbox", 
				values, 
				"_id = ?",
				new String[]{String.valueOf(message.getId())});
	}	
	/**
	 * The row stays in the table with is_deleted set and its text cleared, and the passed object
	 * is changed as well.
	 */
	public void delete(Message message){
		message.setTitle("");
		message.setMessage("");
		message.setIsDeleted(true);
		update(message);
	}	
	public List<Message> getAllMessages() {
		List<Message> messages = new ArrayList<Message>();
		// Soft-deleted rows are left out. On an empty result the cursor is after the last row at
		// once, so the method returns an empty list.
		String sql="SELECT * FROM mailbox WHERE is_deleted != 1 ORDER BY received_at DESC";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message message = cursorToMessage(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return messages;
	}
	public Message byId(int id){
		Cursor cursor = database.query("mailbox",
				allColumns, "_id=" + id, null, null, null,
				null);

		Message message=null;
		cursor.moveToFirst();
		// Returns null when no row has that _id.
		if (!cursor.isAfterLast()) {
			message = cursorToMessage(cursor);
		}
		// make sure to close the cursor
		cursor.close();
		return message;
	}
	public Boolean checkifMessageExists(long key) {
		String sql="SELECT * FROM mailbox WHERE unique_id="+key;
		Cursor cursor = database.rawQuery(sql, null);
		int count = cursor.getCount();
		// make sure to close the cursor
		cursor.close();
		if (count > 0)				
			return true;
		else
			return false;
	}

	public int getUnreadMessages(){
		// Counts rows that are neither deleted nor read.
		String sql="SELECT * FROM mailbox WHERE is_deleted != 1 AND is_read != 1";
		Cursor cursor = database.rawQuery(sql, null);
		int count = cursor.getCount();
		// make sure to close the cursor
		cursor.close();
		return count;

	}
	private void setSyncMessagesDate() {
		editor.putLong(SYNC_KEY, new Date().getTime());
		// commit writes synchronously, so the stamp is saved before this method returns.
		editor.commit();
	}
	private Boolean isSyncedToday() {
		Calendar today = Calendar.getInstance();

		Calendar lastSync = Calendar.getInstance();
		lastSync.setTimeInMillis(pref.getLong(SYNC_KEY, 0));
		// Compares the calendar year and day of year in the default time zone. For example, a sync
		// at 23:50 and a check at 00:10 the next day fall on different days, so another sync runs.
		if (today.get(Calendar.YEAR) == lastSync.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == lastSync
				.get(Calendar.DAY_OF_YEAR))
			return true;
		else
			return false;
	}
	private Message cursorToMessage(Cursor cursor) {
		Message message = new Message();
		message.setId(cursor.getLong(0));
		message.setUniqueId(cursor.getLong(1));
		message.setTitle(cursor.getString(2));
		message.setMessage(cursor.getString(3));
		message.setReceivedAt(cursor.getString(4));
		// Flags are read back as integers, and only 1 counts as true.
		message.setIsRead(cursor.getInt(5)==1?true:false);
		message.setIsDeleted(cursor.getInt(6)==1?true:false);
		return message;
	}
}
