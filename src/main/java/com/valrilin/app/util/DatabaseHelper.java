/*
 * Defines the app's SQLite schema: table-name constants plus one CREATE TABLE string per table,
 * mostly built from DataBaseConstants column names. onCreate executes the 18 strings on a new
 * database file. onUpgrade drops those same 18 tables and calls onCreate, so any version bump
 * rebuilds every table empty. Several content tables have a _history twin with identical columns,
 * while mailbox, eraf_noti and last_req have layouts of their own. Other code reaches the tables
 * through the public TABLE_ names.
 */
package com.valrilin.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns alravik.db. onCreate runs only when the file does not exist yet. onUpgrade runs when the
 * stored version is lower than DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's database directory. Changing it makes SQLiteOpenHelper build a
     * fresh file through onCreate, and nothing here deletes the old file.
     */
    private static final String DATABASE_NAME = "alravik.db";
    /**
     * Raising this is the only way an existing install picks up a changed CREATE string, and it
     * wipes all stored rows through onUpgrade. Lowering it routes to SQLiteOpenHelper's
     * onDowngrade, which this class does not override.
     */
    private static final int DATABASE_VERSION = 23;

    /**
     * The mailbox table is the one table not built from DataBaseConstants: it quotes its column
     * names and keys on _id. unique_id and title are NOT NULL, so an insert without them fails
     * with a constraint error, while is_read and is_deleted default to 0.
     */
    public static final String TABLE_MAILBOX = "mailbox";
    /**
     * esmaa holds create_at, title, content, publish_date, url and remove_date. esmaa_history
     * repeats the same columns in the same order.
     */
    public static final String TABLE_ESMA3 = "esmaa";
    /**
     * Same column list and order as esmaa, so a row read from one fits the other with identical
     * column keys.
     */
    public static final String TABLE_ESMA3_HISTORY = "esmaa_history";
    /**
     * shouf and shouf_history repeat the esmaa column set exactly.
     */
    public static final String TABLE_SHOUF = "shouf";
    public static final String TABLE_SHOUF_HISTORY = "shouf_history";
    /**
     * Holds only id, date and is_read, with is_read defaulting to 0 when an insert leaves it out.
     */
    public static final String TABLE_E3RAF_NOTIFICATION = "eraf_noti";
    /**
     * ektany and ektany_history put create_at after publish_date and end with photo. Code that
     * reads columns by position, rather than by name, must follow this order, not the one used by
     * the other tables.
     */
    public static final String TABLE_EKTANY = "ektany";
    public static final String TABLE_EKTANY_HISTORY = "ektany_history";
    /**
     * The widest table: header and content pairs, photo, video, publish_date, the ehfaz pair and
     * the traning pair, 13 columns counting id. The history twin matches it column for column.
     */
    public static final String TABLE_ESHBA3_B2ENGELK = "eshba_bengelk";
    public static final String TABLE_ESHBA3_B2ENGELK_HISTORY = "eshba_bengelk_history";
    /**
     * Same columns as esmaa (title, content, publish_date, url, remove_date) but with no history
     * twin.
     */
    public static final String TABLE_ESHBA3_BKNESTAK = "eshba_bknestak";
    /**
     * Adds quote beside url. The history twin repeats the same seven columns.
     */
    public static final String TABLE_ESHBA3_BLM3RFA = "eshba_blmarefa";
    public static final String TABLE_ESHBA3_BLM3RFA_HISTORY = "eshba_blmarefa_history";
    /**
     * Holds content, quote and feeling. feeling is declared INTEGER, unlike the TEXT data columns
     * of the other content tables.
     */
    public static final String TABLE_ETAMEN = "etamen";
    /**
     * Holds photo and remove_date but no url or video. There is no history twin.
     */
    public static final String TABLE_E3RAF = "eraf";
    /**
     * Holds photo and video. esal_history repeats the same columns.
     */
    public static final String TABLE_ES2AL = "esal";
    public static final String TABLE_ES2AL_HISTORY = "esal_history";
    /**
     * Holds moduel_Id, moduel and last_request. The schema puts no UNIQUE constraint on moduel_Id,
     * so keeping one row per module depends on the code that writes here.
     */
    public static final String TABLE_LAST_REQUEST = "last_req";

    // e7ba3 b3engelk
    private static final String ESHBA3_B2ENGELK_CREATE = "CREATE TABLE "
            + TABLE_ESHBA3_B2ENGELK + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE_HEADER + " TEXT ," +
            DataBaseConstants.KEY_CONTENT_HEADER + " TEXT ," +
            DataBaseConstants.KEY_TITLE_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_CONTENT_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT ," +
            DataBaseConstants.KEY_VIDEO + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_EHFAZ_TITLE + " TEXT ," +
            DataBaseConstants.KEY_EHFAZ_IMAGE + " TEXT ," +
            DataBaseConstants.KEY_TITLE_TRANING + " TEXT ," +
            DataBaseConstants.KEY_CONTENT_TRANING + " TEXT " +
            ");";


    //history
    private static final String ESHBA3_B2ENGELK_HISTORY_CREATE = "CREATE TABLE "
            + TABLE_ESHBA3_B2ENGELK_HISTORY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE_HEADER + " TEXT ," +
            DataBaseConstants.KEY_CONTENT_HEADER + " TEXT ," +
            DataBaseConstants.KEY_TITLE_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_CONTENT_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT ," +
            DataBaseConstants.KEY_VIDEO + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_EHFAZ_TITLE + " TEXT ," +
            DataBaseConstants.KEY_EHFAZ_IMAGE + " TEXT ," +
            DataBaseConstants.KEY_TITLE_TRANING + " TEXT ," +
            DataBaseConstants.KEY_CONTENT_TRANING + " TEXT " +
            ");";


    // mail box
    private static final String MAILBOX_CREATE = "CREATE TABLE "
            + TABLE_MAILBOX + " ("
            + "'_id' integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "'unique_id' text(255) NOT NULL, "
            + "'title' text(255) NOT NULL, "
            + "'message' text NULL, "
            + "'received_at' text(50) NULL, "
            + "'is_read' integer(1) NULL DEFAULT '0', "
            + "'is_deleted' integer(1) NULL DEFAULT '0'"
            + ");";

    //e7ba3 bkn e sstak
    private static final String ESHBA3_BKNESTAK_CREATE = "CREATE TABLE "
            + TABLE_ESHBA3_BKNESTAK + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT ," +
            DataBaseConstants.KEY_REMOVE_DATE + " TEXT" +
            ");";


    //m7tag ness e3raf
    private static final String E3RAF_CREATE = "CREATE TABLE "
            + TABLE_E3RAF + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT ," +
            DataBaseConstants.KEY_REMOVE_DATE + " TEXT " +
            ");";

    //e3raf notification
    private static final String E3RAF_NOTI_CREATE = "CREATE TABLE "
            + TABLE_E3RAF_NOTIFICATION + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_DATE + " TEXT ," +
            "'is_read' integer(1) NULL DEFAULT '0' " +
            ");";


    //hntamen ma3a gesm
    private static final String ETAMEN_CREATE = "CREATE TABLE "
            + TABLE_ETAMEN + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_QUOTE + " TEXT ," +
            DataBaseConstants.KEY_FEELING + " INTEGER " +
            ");";


    //e7ba3 blmarefa
    private static final String ESHBA3_BLMAREFA_CREATE = "CREATE TABLE "
            + TABLE_ESHBA3_BLM3RFA + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_QUOTE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT " +
            ");";

    //history
    private static final String ESHBA3_BLMAREFA_HISTORY_CREATE = "CREATE TABLE "
            + TABLE_ESHBA3_BLM3RFA_HISTORY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_QUOTE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT " +
            ");";

    //s7a feeek
    private static final String ES2al_CREATE = "CREATE TABLE "
            + TABLE_ES2AL + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT ," +
            DataBaseConstants.KEY_VIDEO + " TEXT " +
            ");";


    //history
    private static final String ES2al_HISTORY_CREATE = "CREATE TABLE "
            + TABLE_ES2AL_HISTORY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT ," +
            DataBaseConstants.KEY_VIDEO + " TEXT " +
            ");";


    //last request
    private static final String LAST_CONNECTION_CREATE = "CREATE TABLE "
            + TABLE_LAST_REQUEST + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_MODUEL_ID + " INTEGER ,"
            + DataBaseConstants.KEY_MODUEL + " TEXT ," +
            DataBaseConstants.KEY_lAST_REQUEST + " TEXT " +
            ");";

    //es3la features
    private static final String ESMA3_CREATE = "CREATE TABLE "
            + TABLE_ESMA3 + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT ," +
            DataBaseConstants.KEY_REMOVE_DATE + " TEXT " +
            ");";

    //history
    private static final String ESMA3_HISTORY_CREATE = "CREATE TABLE "
            + TABLE_ESMA3_HISTORY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT ," +
            DataBaseConstants.KEY_REMOVE_DATE + " TEXT " +
            ");";

    //es3el ftrat aktr mn mara
    private static final String SHOUF_CREATE = "CREATE TABLE "
            + TABLE_SHOUF + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT ," +
            DataBaseConstants.KEY_REMOVE_DATE + " TEXT " +
            ");";


    //es3la ftrat aktr mn mara
    private static final String SHOUF_HISTORY_CREATE = "CREATE TABLE "
            + TABLE_SHOUF_HISTORY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_CREATE_AT + " TEXT ,"
            + DataBaseConstants.KEY_TITLE + " TEXT ," +
            DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_El_lahn + " TEXT ," +
            DataBaseConstants.KEY_REMOVE_DATE + " TEXT " +
            ");";



    //lmlm ata
    private static final String EKTANHY_CREATE = "CREATE TABLE "
            + TABLE_EKTANY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_TITLE + " TEXT ,"
            + DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_VIDEO + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_CREATE_AT + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT  " +
            ");";


    //lmlm ata history
    private static final String EKTANHY_HISTORY_CREATE = "CREATE TABLE "
            + TABLE_EKTANY_HISTORY + " ("
            + DataBaseConstants.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + DataBaseConstants.KEY_TITLE + " TEXT ,"
            + DataBaseConstants.KEY_CONTENT + " TEXT ," +
            DataBaseConstants.KEY_VIDEO + " TEXT ," +
            DataBaseConstants.KEY_PUBLISH_DATE + " TEXT ," +
            DataBaseConstants.KEY_CREATE_AT + " TEXT ," +
            DataBaseConstants.KEY_PHOTO + " TEXT  " +
            ");";





    /**
     * Only records name and version. The file is opened, and onCreate or onUpgrade runs, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        // Passing a null CursorFactory makes queries return the framework's default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction. An exception from any execSQL rolls back
     * every table created so far and leaves the version unset, so the next open tries again from
     * scratch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another, so the order of these calls carries no dependency. Each is
        // a plain CREATE TABLE without IF NOT EXISTS, which throws if the table already exists;
        // that is why onUpgrade drops before calling this.
        db.execSQL(MAILBOX_CREATE);
        // Every KEY_ID column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses an id
        // after deletion and tracks the highest one in sqlite_sequence. For example, with rows 1
        // to 5 present, deleting row 5 still makes the next insert get id 6.
        db.execSQL(ESHBA3_B2ENGELK_CREATE);
        db.execSQL(ESHBA3_B2ENGELK_HISTORY_CREATE);
        db.execSQL(ESHBA3_BKNESTAK_CREATE);
        db.execSQL(ESHBA3_BLMAREFA_CREATE);
        db.execSQL(ESHBA3_BLMAREFA_HISTORY_CREATE);
        db.execSQL(ES2al_CREATE);
        db.execSQL(ES2al_HISTORY_CREATE);
        db.execSQL(E3RAF_CREATE);
        db.execSQL(E3RAF_NOTI_CREATE);
        db.execSQL(ETAMEN_CREATE);
        // last_req is created empty. Every module's timestamp starts absent after install or
        // upgrade, so reads must handle a query that finds no row.
        db.execSQL(LAST_CONNECTION_CREATE);
        db.execSQL(ESMA3_CREATE);
        db.execSQL(ESMA3_HISTORY_CREATE);
        db.execSQL(SHOUF_CREATE);
        db.execSQL(SHOUF_HISTORY_CREATE);
        // The ektany pair comes last. A new table needs its CREATE here, a TABLE_ constant, and a
        // matching drop in onUpgrade.
        db.execSQL(EKTANHY_CREATE);
        db.execSQL(EKTANHY_HISTORY_CREATE);


    }

    /**
     * oldVersion and newVersion are ignored, so moving from 22 to 23 or from 1 to 23 does the same
     * full drop and rebuild. Every stored row is lost, including mailbox messages and last_req
     * timestamps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop all tables and recreate them
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAILBOX);
        // IF EXISTS lets a database that lacks some of these tables still upgrade without error.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESHBA3_BKNESTAK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_E3RAF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_E3RAF_NOTIFICATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ETAMEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_REQUEST);

        // Each table created in onCreate needs a matching drop in this list. If one is missing,
        // the table survives and its CREATE TABLE in onCreate then throws, failing the whole
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESHBA3_B2ENGELK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESHBA3_B2ENGELK_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESHBA3_BLM3RFA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESHBA3_BLM3RFA_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ES2AL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ES2AL_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESMA3);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESMA3_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOUF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOUF_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EKTANY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EKTANY_HISTORY);

        // Runs inside the same transaction SQLiteOpenHelper opened for the upgrade, so a failure
        // while recreating tables also rolls back the drops and keeps the old version number.
        onCreate(db);
    }
}
