/*
 * Shows one chapter as a table of centred rows, one per line of the passed text, and lets the user
 * bookmark the chapter and copy, share, comment on or colour single verses. newInstance stores the
 * text, book id, chapter and a screen name as arguments, and onCreateView reads them back. For
 * each line that starts with a digit, Get_Comment loads that verse's stored comment and colour.
 * The selection menu from CustomSelectionActionMode writes changes through the static
 * MainActivity.mDbHelper, and bookmarks are kept in the default SharedPreferences under separate
 * key pairs for book ids up to 39 and above 39.
 */
package com.alravik.app;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilin.app.util.Utils;
import com.tooltip.Tooltip;

public class MyFragment extends Fragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    public static final String EXTRA_content = "content";
    public static final String EXTRA_book_id = "book_id";
    public static final String EXTRA_chapter = "chapter";
    public static final String EXTRA_Activity = "S_Activity";
    /**
     * Filled from the arguments in onCreateView; the bookmark listeners, the comment dialog and
     * the colour picker all key their data on this pair.
     */
    int book_id = 0;
    int chapter = 0;
    String S_Activity="";
    View rootView;
    /**
     * Public static, so it is shared by every instance; code outside this class sets it, and the
     * comment dialog's dismiss listener reads it and then resets it to "no_comment".
     */
    public static String comment="no_comment";
    /**
     * Comment text read by the dismiss listener when comment equals "comment", and shown in that
     * verse's tooltip.
     */
    public static String comment_text="";
    /**
     * Set in onCreateView; the bookmark listeners write through the single editor taken from these
     * preferences.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Packs all four values into the fragment's arguments, so they are available to onCreateView
     * when the fragment is recreated.
     */
    public static final MyFragment newInstance(String message,int book_id,int chapter,String S_Activity)
    {
        MyFragment f = new MyFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_content, message);
        bdl.putInt(EXTRA_book_id, book_id);
        bdl.putInt(EXTRA_chapter, chapter);
        bdl.putString(EXTRA_Activity, S_Activity);
        f.setArguments(bdl);

       return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here, so the fragment has to be built through newInstance
        // or given an equivalent arguments Bundle.
        String message = getArguments().getString(EXTRA_content);
        book_id = getArguments().getInt(EXTRA_book_id);
        chapter = getArguments().getInt(EXTRA_chapter);
        Log.e("book_id",String.valueOf(chapter));
         S_Activity = getArguments().getString(EXTRA_Activity);
        rootView = inflater.inflate(R.layout.activity_my_fragment, container, false);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = settings.edit();

        // S_Activity must be non-null. For "Agpya" the bookmark button is only made invisible; its
        // listener below is still attached.
        if(S_Activity.equals("Agpya")){
            ImageButton bookmarkButton = (ImageButton)rootView.findViewById(R.id.id_btn_bookmark);
            bookmarkButton.setVisibility(View.INVISIBLE);
        }

        ((ImageButton)rootView.findViewById(R.id.id_btn_bookmark)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The button's tag acts as its toggle state, so the layout must give it a tag.
                // "gold" means not bookmarked, and any other tag value is handled as bookmarked.
                if(((ImageButton)rootView.findViewById(R.id.id_btn_bookmark)).getTag().toString().equals("gold")) {
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setTag("goldfill");
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setImageResource(R.drawable.goldfill);
                    // Books 1 to 39 and books above 39 use separate key pairs, so one bookmark of
                    // each kind can exist at once. For example, book 5 chapter 3 writes book_id=5
                    // and chapter=3 and leaves book_id_new untouched.
                    if(book_id<=39){
                    editor.putInt("book_id", book_id);
                    editor.putInt("chapter", chapter);}
                    else{
                    editor.putInt("book_id_new", book_id);
                    editor.putInt("chapter_new", chapter);
                    }
                    // commit writes the change synchronously, so the bookmark check in
                    // onCreateView sees it the next time a view is built.
                    editor.commit();
                }
                else{
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setTag("gold");
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setImageResource(R.drawable.gold);
                    if(book_id<=39){
                    // Clearing a bookmark writes zeros instead of removing the keys, and zeros
                    // match no real book id in the check below.
                    editor.putInt("book_id", 0);
                    editor.putInt("chapter", 0);}
                    else{
                    editor.putInt("book_id_new",0);
                    editor.putInt("chapter_new",  0);
                    }
                    editor.commit();
                }
            }
        });
    /////////////bible text
        ////////////////table of bible

            TableLayout table = (TableLayout) rootView.findViewById(R.id.idHolyBibleTable);
            // Clears any rows left over from an earlier layout, so each line of text appears only
            // once.
            table.removeAllViews();
            // A message "Title\n1 text\n2 text" gives three rows. An empty message still gives one
            // empty line, so one empty row is added.
            String[] lines=message.split("\n");

        // Counts only the lines that start with a digit, so verse numbers run 1, 2, 3… and skip
        // heading lines. This count, not the digits written in the text, is what identifies a
        // verse in the database.
        int verse_id=1;
        for (int i = 0; i < lines.length; i++) {
            TextView txt_id = new TextView(getActivity());
            TableRow row_Title = new TableRow(getActivity());
            TextView txt_Title = new TextView(getActivity());

                // lines starting with a digit are verses
                if(!lines[i].isEmpty() && Character.isDigit(lines[i].charAt(0))) {

                    // Besides returning the comment, Get_Comment paints the stored background
                    // colour and the pen icon onto txt_Title as a side effect.
                    String comment = Get_Comment(book_id, chapter, verse_id,txt_Title);
                    // An empty result leaves the row with no click listener; any other result
                    // opens that text in a tooltip on click.
                    if (comment.equals(""))
                        comment_RemoveOnclick(txt_Title, comment);
                    else
                     comment_AddOnclick(txt_Title, comment);
                    // The verse number is stored as the tag, and the menu actions later read it
                    // back with Integer.parseInt. Heading rows get no tag and no custom menu, so
                    // those actions never run on them.
                    txt_Title.setTag(verse_id);
                    txt_Title.setTextIsSelectable(true);
                    // Replaces the system text-selection menu on verse rows only.
                    CustomSelectionActionMode(txt_Title);
                    verse_id++;

                }
            txt_Title.setText(lines[i]);
            txt_Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txt_Title.setHorizontalScrollBarEnabled(false);
            txt_Title.setPadding(10, 10, 10, 10);
            txt_Title.setGravity(Gravity.CENTER);
            // Width 0 with weight 0.45 sizes the text from the row's spare width instead of from
            // its content.
            txt_Title.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.45f));
            row_Title.addView(txt_Title);
            table.addView(row_Title, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));

            // Sets the button to its filled state when the stored pair for this book range equals
            // this book and chapter. The check depends only on book_id and chapter, so every pass
            // of the loop gives the same result.
            if(book_id<=39) {
                if (settings.getInt("book_id", 0) == book_id && settings.getInt("chapter", 0) == chapter) {
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setTag("goldfill");
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setImageResource(R.drawable.goldfill);
                }
            }
            else {
                if (settings.getInt("book_id_new", 0) == book_id && settings.getInt("chapter_new", 0) == chapter) {
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setTag("goldfill");
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setImageResource(R.drawable.goldfill);
                }
            }
        }


        return rootView;
    }


    //////////////////////Add OnClick of comment/////////////
    private  void comment_AddOnclick(final TextView txt_Title,final String comment) {

        txt_Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Tooltip tooltip = new Tooltip.Builder(txt_Title)
                        .setText(comment)
                        .setDismissOnClick(true)
                        .setTextSize(R.dimen.textSize_header)
                        .show();
            }
        });
    }
    //////////////////////remove OnClick of comment/////////////
    private  void comment_RemoveOnclick(final TextView txt_Title,final String comment) {

        // Clearing the listener means clicking the verse shows nothing.
        txt_Title.setOnClickListener(null);
    }
    //////////////////////select comment by book_id,chapter_id,verse_id/////////////
    private String Get_Comment(int book,int chapter,int verse,TextView txt_Title) {

        // The shared MainActivity.mDbHelper is replaced and reopened for every verse line, and
        // closed once the line's row is read. A failure is retried once with a fresh adapter, and
        // a second failure propagates.
        try {
            MainActivity.mDbHelper = new TestAdapter(getActivity());
            MainActivity.mDbHelper.open();
        } catch (Exception e) {
            MainActivity.mDbHelper = new TestAdapter(getActivity());
            MainActivity.mDbHelper.open();
        }

        Cursor userList;
        // The adapter was just reopened above and is closed at the end of this method, so the
        // cursor is only used in between.
        userList = MainActivity.mDbHelper.get_verse_comment(book, chapter, verse);
        userList.moveToFirst();
        String ComText="";
        // Reads only the first row that matches this book, chapter and verse.
        if (userList.getCount() > 0) {

            // An empty comment means the row only stores a highlight colour, so just the
            // background is set and an empty string is returned, which keeps the row from becoming
            // clickable.
            if(userList.getString(userList.getColumnIndex("vc_comment")).equals("")){
                txt_Title.setBackgroundColor(Color.parseColor(userList.getString(userList.getColumnIndex("vc_color"))));
                ComText="";
            }
            else {
                // A comment adds the pen icon on the right. The colour is applied only when
                // non-empty, because Color.parseColor rejects an empty string.
                txt_Title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pen, 0);
                if(!userList.getString(userList.getColumnIndex("vc_color")).equals(""))
                    txt_Title.setBackgroundColor(Color.parseColor(userList.getString(userList.getColumnIndex("vc_color"))));
                ComText=userList.getString(userList.getColumnIndex("vc_comment"));
            }
        }
        else
            ComText="";
        // Both the cursor and the shared adapter are closed, so later callers must open
        // MainActivity.mDbHelper again before using it.
        userList.close();
        MainActivity.mDbHelper.close();
        return ComText;
    }
    //////////////custom CustomSelectionActionMode///////////////////

    private void CustomSelectionActionMode(final TextView txt_verse) {

        // The callback is attached per verse and captures txt_verse, so every action works on that
        // row and on its tag.
        txt_verse.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                //remove unwanted items
                menu.removeItem(android.R.id.selectAll);
                // The system selection items are removed each time the menu is prepared, leaving
                // only the four items added in onCreateActionMode.
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.copy);
                menu.removeItem(android.R.id.shareText);
                return true;
            }

            //add few menu items
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Item ids 0 to 3 match the cases in onActionItemClicked: copy, share, comment,
                // and colour mark.
                menu.add(0, 0, 0, getString(R.string.copy));
                menu.add(1, 1, 1, getString(R.string.share));
                menu.add(2, 2, 2, getString(R.string.comment_string));
                menu.add(3, 3, 3, getString(R.string.mark));
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Ids other than 0 to 3 return false, so the system can handle them.
                boolean handled = true;
                switch (item.getItemId()) {
                    case 0:
                        try {

                            // Copies only the selected part of the verse, or the whole verse when
                            // the view is not focused; see Selected_Text.
                            CharSequence selected = Selected_Text(txt_verse);
                            Toast.makeText(getActivity(),  getString(R.string.copied), Toast.LENGTH_SHORT).show();
                            // Any exception, such as a missing context, is shown as a toast
                            // instead of crashing the menu.
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(selected);
                            mode.finish();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 1:
                        try {
                            CharSequence selected = Selected_Text(txt_verse);
                            // The share call runs only when Utils.checkIfConnectionOn returns
                            // true; otherwise nothing happens and no message is shown. Fixed text
                            // is appended to the selection before sharing.
                            if (Utils.checkIfConnectionOn( getActivity()))
                                Utils.shareAll(selected.toString()+"\nللأندرويد: https://goo.gl/tgnvEs\nللاّيفون: https://goo.gl/jvl0Xp",getActivity(),null);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        try {
                            // The dialog receives the verse number from the row's tag, so only
                            // tagged verse rows can reach this case.
                            CustomDialogClass commentDialog=new CustomDialogClass(getActivity(),book_id,chapter,Integer.parseInt(txt_verse.getTag().toString()));
                            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Reads the static comment and comment_text fields after the
                                    // dialog closes. "comment" adds the pen icon and tooltip,
                                    // "delete" removes both, and each then resets the flag so the
                                    // next dismissal does not repeat the change.
                                    if(comment.equals("comment")) {
                                        txt_verse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pen, 0);
                                        comment_AddOnclick(txt_verse,comment_text);
                                        comment="no_comment";
                                    }
                                    else if(comment.equals("delete")) {
                                        txt_verse.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                        comment_RemoveOnclick(txt_verse,comment_text);
                                        comment="no_comment";

                                    }
                                }
                            });
                            commentDialog.show();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        try {
                            // Opens a fresh shared adapter, retrying once with a new one if
                            // opening fails. The picker listeners below use this open adapter
                            // after the dialog is shown.
                            MainActivity.mDbHelper = new TestAdapter(getActivity());
                            MainActivity.mDbHelper.open();
                        } catch (Exception e) {
                            MainActivity.mDbHelper = new TestAdapter(getActivity());
                            MainActivity.mDbHelper.open();
                        }
                        // Chooses insert or update depending on whether a row already exists for
                        // this verse, so each verse has at most one row written through this path.
                        if (!Check_Existance(txt_verse)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.pick_color)
                                    .setItems(R.array.colors_array, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Cursor userList;
                                            // The choice index maps to a fixed colour: 0 gives
                                            // #ff8080, 1 gives #85e085, and any other index gives
                                            // #ffff00. A new row stores an empty comment, so
                                            // Get_Comment treats it as highlight only.
                                            if (which == 0) {
                                                txt_verse.setBackgroundColor(Color.parseColor("#ff8080"));
                                                userList = MainActivity.mDbHelper.insert_verse_comment(book_id, chapter, Integer.parseInt(txt_verse.getTag().toString()), "", "#ff8080");
                                            } else if (which == 1) {
                                                txt_verse.setBackgroundColor(Color.parseColor("#85e085"));
                                                userList = MainActivity.mDbHelper.insert_verse_comment(book_id, chapter, Integer.parseInt(txt_verse.getTag().toString()), "", "#85e085");
                                            } else {
                                                txt_verse.setBackgroundColor(Color.parseColor("#ffff00"));
                                                userList = MainActivity.mDbHelper.insert_verse_comment(book_id, chapter, Integer.parseInt(txt_verse.getTag().toString()), "", "#ffff00");
                                            }
                                            userList.moveToFirst();
                                        }

                                    });
                            builder.create();
                            builder.show();
                        }

                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.pick_color)
                                    .setItems(R.array.colors_array, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Cursor userList;
                                            // Reads the existing comment first and passes it to
                                            // the update, so a colour change keeps the verse's
                                            // comment text.
                                            userList = MainActivity.mDbHelper.get_verse_comment(book_id, chapter,Integer.parseInt(txt_verse.getTag().toString()));
                                            userList.moveToFirst();
                                            String Comment = userList.getString(userList.getColumnIndex("vc_comment"));
                                            if (which == 0) {
                                                txt_verse.setBackgroundColor(Color.parseColor("#ff8080"));
                                                userList = MainActivity.mDbHelper.update_verse_comment(book_id, chapter, Integer.parseInt(txt_verse.getTag().toString()), Comment, "#ff8080");
                                            } else if (which == 1) {
                                                txt_verse.setBackgroundColor(Color.parseColor("#85e085"));
                                                userList = MainActivity.mDbHelper.update_verse_comment(book_id, chapter, Integer.parseInt(txt_verse.getTag().toString()), Comment, "#85e085");
                                            } else {
                                                txt_verse.setBackgroundColor(Color.parseColor("#ffff00"));
                                                userList = MainActivity.mDbHelper.update_verse_comment(book_id, chapter, Integer.parseInt(txt_verse.getTag().toString()), Comment, "#ffff00");
                                            }
                                            userList.moveToFirst();
                                        }

                                    });
                            builder.create();
                            builder.show();
                        }

                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    ////////////////////Check if verse is Existed in data base?
    private boolean Check_Existance(TextView txt) {

        Cursor userList;
        // Uses the adapter opened by the caller, and the verse number comes from the row tag. For
        // example, a tag of 4 checks book_id, chapter and verse 4.
        userList = MainActivity.mDbHelper.get_verse_comment(book_id, chapter, Integer.parseInt(txt.getTag().toString()));
        userList.moveToFirst();
        if (userList.getCount() > 0) {
            return true;
        } else
            return false;
    }


    /////////////////////////Get the selected text////////////////
    private CharSequence Selected_Text(TextView txt_verse) {
        // The defaults cover the whole text and are used when the view has no focus.
        int min = 0;
        int max = txt_verse.getText().length();
        if (txt_verse.isFocused()) {
            final int selStart = txt_verse.getSelectionStart();
            final int selEnd = txt_verse.getSelectionEnd();
            // Orders the two ends and clamps them at 0. A backwards selection with start 12 and
            // end 5 gives the range 5 to 12. With no selection, both are -1 and the result is
            // empty.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }
        final CharSequence selected = txt_verse.getText().subSequence(min, max);
        return selected;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Fills any context menu registered on this fragment from the comment menu resource.
        getActivity().getMenuInflater().inflate(R.menu.comment, menu);
    }




    /**
     * Same gold/goldfill toggle as the listener in onCreateView, but it always writes the book_id
     * and chapter keys, whatever the book id.
     */
    private void OnClick_bookmark(){
        ((ImageButton)rootView.findViewById(R.id.id_btn_bookmark)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(((ImageButton)rootView.findViewById(R.id.id_btn_bookmark)).getTag().toString().equals("gold")) {
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setTag("goldfill");
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setImageResource(R.drawable.goldfill);
                    editor.putInt("book_id", book_id);
                    editor.putInt("chapter", chapter);
                    // Commits at once, as in onCreateView, so the saved bookmark is visible to the
                    // next check.
                    editor.commit();
                }
                else{
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setTag("gold");
                    ((ImageButton) rootView.findViewById(R.id.id_btn_bookmark)).setImageResource(R.drawable.gold);
                    editor.putInt("book_id", 0);
                    editor.putInt("chapter", 0);
                    editor.commit();
                }
            }
        });
    }
}
