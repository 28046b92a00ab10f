/*
 * Holds the column names that DatabaseHelper splices into its CREATE TABLE strings, plus int id
 * constants kept alongside them. Renaming a column here changes the schema of every table built
 * from it. Existing installs keep the old column name until DatabaseHelper's version is raised and
 * onUpgrade rebuilds the tables.
 */
package com.valrilin.app.util;

public class DataBaseConstants {

    //Table columns name
    public static final String KEY_ID = "id";
    public static final String KEY_CREATE_AT = "create_at";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TITLE_HEADER = "title_header";
    public static final String KEY_CONTENT_HEADER = "content_header";
    public static final String KEY_TITLE_CONTENT = "title_content";
    public static final String KEY_CONTENT_CONTENT = "content_content";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_PUBLISH_DATE = "publish_date";
    public static final String KEY_EHFAZ_TITLE = "ehfaz_title";
    public static final String KEY_EHFAZ_IMAGE = "ehfaz_image";
    public static final String KEY_TITLE_TRANING = "title_traning";
    public static final String KEY_CONTENT_TRANING = "content_traning";
    /**
     * Maps to the column url. The esmaa, shouf, eshba_bknestak and eshba_blmarefa tables use it,
     * and so do the history twins that esmaa, shouf and eshba_blmarefa have.
     */
    public static final String KEY_El_lahn = "url";
    public static final String KEY_REMOVE_DATE = "remove_date";
    public static final String KEY_QUOTE = "quote";
    public static final String KEY_FEELING = "feeling";
    public static final String KEY_lAST_REQUEST = "last_request";
    public static final String KEY_MODUEL = "moduel";
    /**
     * Used as an INTEGER column in last_req, next to the TEXT moduel column. SQLite matches column
     * names without regard to case, so moduel_Id and moduel_id name the same column.
     */
    public static final String KEY_MODUEL_ID = "moduel_Id";
    public static final String KEY_DATE = "date";

    //esma3
    public static final int Esma3_ID = 6;

    //shouf
    public static final int SHOUF_ID = 6;

    //lowghn
    public static final int Ektany_ID = 7;

    //Es7ba3 b3engelk
    public static final int B2engelk_ID = 0;

    //Es7ba3 bkneesstk
    public static final int Bknestak_ID = 1;

    //eshba3 blm3rfa
    public static final int Blm3rfa_ID = 2;

    //hntamen gm3a
    public static final int Etmn_ID = 3;

    //m7tag ness e3raf
    public static final int E3raf_ID = 4;

    //s7a feeek
    public static final int Es2al_ID = 5;

}
