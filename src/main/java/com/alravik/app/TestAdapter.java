package com.alravik.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The content database: the books, chapters and verses of the Bible, the Agpya prayers and their
 * sections, and the user's verse comments and colour marks. It lives in its own file, bible.db,
 * apart from alravik.db. The file is built from assets/content.sql the first time it is needed,
 * so the comments stored in it survive later starts.
 */
public class TestAdapter {

	private static final String DATABASE_NAME = "bible.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CONTENT_FILE = "content.sql";

	private final Context mContext;
	private final DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public TestAdapter(Context context) {
		mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}

	/**
	 * Builds bible.db from assets/content.sql when the file does not exist yet. An existing file
	 * is left as it is.
	 */
	public TestAdapter createDatabase() throws SQLException {
		mDbHelper.getWritableDatabase();
		mDbHelper.close();
		return this;
	}

	/**
	 * Call before any query. A missing database file is built first.
	 */
	public TestAdapter open() throws SQLException {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/////////////////////////////////// Agpya

	/**
	 * All prayer hours in their order. Column: pray_name_ar.
	 */
	public Cursor get_pray_name() {
		return mDb.rawQuery("SELECT pray_id, pray_name_ar FROM pray ORDER BY pray_id", null);
	}

	/**
	 * The sections of the prayer hour with this Arabic name, in their order. Columns: pra_title,
	 * pra_text.
	 */
	public Cursor get_pray_content(String pray_name) {
		return mDb.rawQuery("SELECT c.pra_id, c.pra_title, c.pra_text FROM pray_content c"
				+ " INNER JOIN pray p ON p.pray_id = c.pray_id"
				+ " WHERE p.pray_name_ar = ? ORDER BY c.pra_id", new String[] { pray_name });
	}

	/////////////////////////////////// Bible

	/**
	 * The book names of one testament in book order: type 1 the Old Testament, 2 the New. Column:
	 * name.
	 */
	public Cursor get_Names(int type) {
		return mDb.rawQuery("SELECT bid, name FROM book WHERE type = ? ORDER BY bid",
				new String[] { String.valueOf(type) });
	}

	/**
	 * The book with this name. Columns: bid, name, number (its chapter count).
	 */
	public Cursor get_Specific_Books(String book_name) {
		return mDb.rawQuery("SELECT bid, name, number FROM book WHERE name = ?",
				new String[] { book_name });
	}

	/**
	 * Every verse of the book with this name, by chapter and verse. The whole book is returned,
	 * because HolyBibleContent makes one page per chapter and then shows the page at position (the
	 * zero-based chapter index). Columns: book_id, chapter, verse (the verse number) and Verse
	 * (the verse text); the two names differ only in case.
	 */
	public Cursor get_Specific_Book_of(String book_name, int position) {
		return mDb.rawQuery("SELECT v.book_id AS book_id, v.chapter AS chapter, v.verse AS verse, v.text AS Verse"
				+ " FROM chapter_verse v INNER JOIN book b ON b.bid = v.book_id"
				+ " WHERE b.name = ? ORDER BY v.chapter, v.verse", new String[] { book_name });
	}

	/**
	 * Verses whose text holds search_text, in book order. Columns: text, abbreviation, chapter,
	 * verse, name (the book name).
	 */
	public Cursor get_Bible_Search(String search_text) {
		return mDb.rawQuery("SELECT b.name AS name, b.abbreviation AS abbreviation, v.book_id AS book_id,"
				+ " v.chapter AS chapter, v.verse AS verse, v.text AS text"
				+ " FROM chapter_verse v INNER JOIN book b ON b.bid = v.book_id"
				+ " WHERE v.text LIKE '%' || ? || '%' ORDER BY v.book_id, v.chapter, v.verse",
				new String[] { search_text });
	}

	/**
	 * The verses that carry a comment or a colour mark, in book order. HolyBibleContent gives each
	 * verse page its chapter plus one, and that number is what verse_comment holds, so the verse is
	 * the one in chapter vc_chapter - 1. Columns: text (the verse text), abbreviation, chapter,
	 * verse, name (the book name), vc_comment, vc_color.
	 */
	public Cursor get_Bible_Comment() {
		return mDb.rawQuery("SELECT b.name AS name, b.abbreviation AS abbreviation, v.book_id AS book_id,"
				+ " v.chapter AS chapter, v.verse AS verse, v.text AS text, c.vc_comment AS vc_comment, c.vc_color AS vc_color"
				+ " FROM verse_comment c"
				+ " INNER JOIN chapter_verse v ON v.book_id = c.vc_book_id AND v.chapter = c.vc_chapter - 1 AND v.verse = c.vc_verse"
				+ " INNER JOIN book b ON b.bid = v.book_id"
				+ " ORDER BY v.book_id, v.chapter, v.verse", null);
	}

	/////////////////////////////////// verse comments and colour marks

	/**
	 * The comment row of one verse, empty when the verse has none. Columns: vc_comment, vc_color.
	 */
	public Cursor get_verse_comment(int book_id, int chapter, int verse) {
		return mDb.rawQuery("SELECT vc_id, vc_book_id, vc_chapter, vc_verse, vc_comment, vc_color FROM verse_comment"
				+ " WHERE vc_book_id = ? AND vc_chapter = ? AND vc_verse = ?",
				new String[] { String.valueOf(book_id), String.valueOf(chapter), String.valueOf(verse) });
	}

	/**
	 * Adds the row of a verse that has none yet and returns it, as get_verse_comment does.
	 */
	public Cursor insert_verse_comment(int book_id, int chapter, int verse, String comment, String color) {
		ContentValues cv = new ContentValues();
		cv.put("vc_book_id", book_id);
		cv.put("vc_chapter", chapter);
		cv.put("vc_verse", verse);
		cv.put("vc_comment", comment);
		cv.put("vc_color", color);
		mDb.insert("verse_comment", null, cv);
		return get_verse_comment(book_id, chapter, verse);
	}

	/**
	 * Sets both the comment and the colour of a verse's row and returns the row.
	 */
	public Cursor update_verse_comment(int book_id, int chapter, int verse, String comment, String color) {
		ContentValues cv = new ContentValues();
		cv.put("vc_comment", comment);
		cv.put("vc_color", color);
		mDb.update("verse_comment", cv, "vc_book_id = ? AND vc_chapter = ? AND vc_verse = ?",
				new String[] { String.valueOf(book_id), String.valueOf(chapter), String.valueOf(verse) });
		return get_verse_comment(book_id, chapter, verse);
	}

	/**
	 * Removes the comment of a verse. A colour mark on the verse stays, as it does on the screen;
	 * a row left with neither is deleted. Returns what is left of the row, usually nothing. The
	 * comment argument (the emptied text field) is not needed.
	 */
	public Cursor delete_verse_comment(int book_id, int chapter, int verse, String comment) {
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(chapter), String.valueOf(verse) };
		ContentValues cv = new ContentValues();
		cv.put("vc_comment", "");
		mDb.update("verse_comment", cv, "vc_book_id = ? AND vc_chapter = ? AND vc_verse = ?", args);
		mDb.delete("verse_comment", "vc_book_id = ? AND vc_chapter = ? AND vc_verse = ? AND vc_color = ''", args);
		return get_verse_comment(book_id, chapter, verse);
	}

	/**
	 * Owns bible.db. onCreate runs only when the file does not exist yet, and fills it from
	 * assets/content.sql inside the open transaction, so a failure leaves no half-built file.
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {

		private final Context mContext;

		DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// One statement per execSQL: a statement ends where a line ends with ';'. Lines
			// starting with "--" are comments.
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						mContext.getAssets().open(CONTENT_FILE), "UTF-8"));
				try {
					StringBuilder statement = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						if (statement.length() == 0 && (line.trim().length() == 0 || line.trim().startsWith("--")))
							continue;
						statement.append(line).append('\n');
						if (line.trim().endsWith(";")) {
							db.execSQL(statement.toString());
							statement.setLength(0);
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new SQLException("Unable to read " + CONTENT_FILE, e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
