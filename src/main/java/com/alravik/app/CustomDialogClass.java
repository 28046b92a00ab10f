/*
 * A dialog that edits the comment stored for one verse, identified by book id, chapter and verse
 * number. On creation it opens the shared MainActivity.mDbHelper and fills the text box with any
 * stored comment. Save with text updates the existing row, keeping its color, or inserts a new
 * one. Save with an empty box deletes the row. The outcome is left in the static
 * MyFragment.comment and MyFragment.comment_text for other code to read after the dialog is
 * dismissed.
 */
package com.alravik.app;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class CustomDialogClass extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button Save;
    /**
     * These -1 defaults are always replaced by the constructor.
     */
    int book_id = -1;
    int chapter = -1;
    int verse = -1;
    /**
     * Holds the vc_color of an existing row once Check_Existance has run; it stays empty until
     * then.
     */
    String Color = "";

    public CustomDialogClass(Activity activity, int _book_id, int _chapter, int _verse) {
        super(activity);
        this.c = activity;
        book_id = _book_id;
        chapter = _chapter;
        verse = _verse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        Save = (Button) findViewById(R.id.btn_save);
        Save.setOnClickListener(this);
        try {
            // The shared static helper is replaced by a new TestAdapter bound to this dialog's
            // activity, so other code reading MainActivity.mDbHelper sees this instance from now
            // on.
            MainActivity.mDbHelper = new TestAdapter(c);
            MainActivity.mDbHelper.open();
        } catch (Exception e) {
            MainActivity.mDbHelper = new TestAdapter(c);
            MainActivity.mDbHelper.open();
        }
        Log.e("data", "Book ID : " + String.valueOf(book_id) + "\nChapter ID : " + String.valueOf(chapter) + "\nVerse ID : " + String.valueOf(verse));
        Cursor userList = MainActivity.mDbHelper.get_verse_comment(book_id, chapter, verse);
        userList.moveToFirst();
        // Only the first matching row is shown if the query returns several.
        if (userList.getCount() > 0) {
            ((EditText) findViewById(R.id.edit_comment)).setText(userList.getString(userList.getColumnIndex("vc_comment")));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:

                // Any non-empty text is saved, including whitespace only, and an empty box means
                // delete.
                if (((EditText) findViewById(R.id.edit_comment)).getText().toString().length() > 0) {
                    try {
                        MainActivity.mDbHelper = new TestAdapter(c);
                        MainActivity.mDbHelper.open();
                    } catch (Exception e) {
                        MainActivity.mDbHelper = new TestAdapter(c);
                        MainActivity.mDbHelper.open();
                    }
                    // Check_Existance must run before the update because it loads the row's
                    // current Color, which is written back unchanged; a new row gets an empty
                    // color.
                    if (Check_Existance()) {
                        Cursor user_List = MainActivity.mDbHelper.update_verse_comment(book_id, chapter, verse, ((EditText) findViewById(R.id.edit_comment)).getText().toString(), Color);
                        user_List.moveToFirst();
                    } else {
                        Cursor user_List = MainActivity.mDbHelper.insert_verse_comment(book_id, chapter, verse, ((EditText) findViewById(R.id.edit_comment)).getText().toString(), "");
                        user_List.moveToFirst();
                    }
                    MyFragment.comment = "comment";
                } else {
                    Cursor user_List = MainActivity.mDbHelper.delete_verse_comment(book_id, chapter, verse, ((EditText) findViewById(R.id.edit_comment)).getText().toString());
                    user_List.moveToFirst();
                    MyFragment.comment = "delete";
                }
                // comment_text is set in both branches, so after a delete it is the empty string.
                MyFragment.comment_text=((EditText) findViewById(R.id.edit_comment)).getText().toString();
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Returns whether a comment row exists for this verse and, as a side effect, copies its
     * vc_color into Color.
     */
    private boolean Check_Existance() {
        Cursor userList = MainActivity.mDbHelper.get_verse_comment(book_id, chapter, verse);
        userList.moveToFirst();
        if (userList.getCount() > 0) {
            Color = userList.getString(userList.getColumnIndex("vc_color"));
            return true;
        } else
            return false;
    }
}
