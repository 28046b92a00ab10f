/*
 * Drives the Agpya and Bible screens under Robolectric from a signed-in Home and checks what they
 * read from and write to the content database. The helpers chain together: drawer builds a fresh
 * Home and clicks a drawer row, row and tap click list items, and shown lets queued work run
 * before returning the fragment on screen. newTestamentBook, chapter, page and line then walk down
 * to one TextView of a chapter's table. The home field is shared by every helper, so each test
 * must call drawer or john22 first. Verse tests reach John 2:2 through john22, then act on it
 * through menu, comment and john22Row.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Agpya and the Bible read from the content database, as a signed-in user opens them from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class BibleTest {

    /**
     * Text of the spinner's item at position 1; the star test expects the spinner to keep this
     * book selected after going back.
     */
    private static final String JOHN = "إنجيل يوحنا";
    /**
     * The verse as HolyBibleContent shows it, with its number as a prefix: table row 2 of the
     * chapter at list position 1 of the book at spinner position 1.
     */
    private static final String JOHN_2_2 = "2 ودعي أيضا يسوع وتلاميذه إلى العرس.";

    /**
     * Set by drawer; every other helper reads it, so it is null until drawer has run.
     */
    private Home home;

    /**
     * Lets queued main-thread work run through AppRun.idleUntil, with a condition that holds at
     * once, before asking AppRun which fragment Home shows.
     */
    private Fragment shown() {
        AppRun.idleUntil(() -> true);
        return AppRun.shown(home);
    }

    /**
     * Each call builds a new signed-in Home, dropping the earlier one. The tests use row 1 for
     * Agpya and row 2 for the Bible.
     */
    private Fragment drawer(int row) {
        home = AppRun.signedInHome();
        return row(row);
    }

    /**
     * Clicks with a null view and an id equal to the position, on the current home's drawer list,
     * so the state built so far is kept.
     */
    private Fragment row(int row) {
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, row, row);
        return shown();
    }

    /**
     * The list is looked up in the fragment shown at the moment of the call, so it must belong to
     * that screen.
     */
    private Fragment tap(int listId, int position) {
        ((ListView) shown().getView().findViewById(listId)).performItemClick(null, position, position);
        return shown();
    }

    /**
     * Unchecked cast: a view of another type fails with ClassCastException where the result is
     * assigned.
     */
    private <T extends View> T view(int id) {
        return (T) shown().getView().findViewById(id);
    }

    /** Drawer "Bible" → New Testament → the book chosen in the spinner: HolyBible with that book's chapters. */
    private ListView newTestamentBook(int book) {
        drawer(2).getView().findViewById(R.id.btn_New).performClick();
        Spinner books = view(R.id.sp_All);
        // The selection only takes effect in the list after shown() lets the spinner's listener
        // run.
        books.setSelection(book);
        shown();
        return view(R.id.listviewHoly);
    }

    /** Taps a chapter row of HolyBible's list: HolyBibleContent shows; gives the page on screen. */
    private Fragment chapter(ListView chapters, int position) {
        // The chapter opens from a click on the row's id_layout_book child, so the row is built
        // through the adapter and that child is clicked instead of calling performItemClick on the
        // list.
        chapters.getAdapter().getView(position, null, chapters).findViewById(R.id.id_layout_book).performClick();
        return page();
    }

    private Fragment page() {
        // Reads the pager's current index and asks MyPageAdapter for the fragment at that index.
        ViewPager pager = view(R.id.viewpagerHoly);
        return ((MyPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * Row 0 of the table holds the chapter heading (for example "إصحاح 2") and the rows after it
     * hold the verses; each TableRow's first child is the TextView.
     */
    private static TextView line(Fragment page, int row) {
        TableLayout table = (TableLayout) page.getView().findViewById(R.id.idHolyBibleTable);
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(0);
    }

    /** John 2:2 on its page, as the user opens it. */
    private TextView john22() {
        // Spinner position 1, chapter position 1 (chapter 2), table row 2 (verse 2).
        TextView verse = line(chapter(newTestamentBook(1), 1), 2);
        assertEquals(JOHN_2_2, verse.getText().toString());
        return verse;
    }

    /** Long-pressing a verse selects it and opens the verse's menu; runs the item with this id. */
    private void menu(TextView verse, int item) {
        // The whole text is selected before the action mode starts, so the menu item acts on the
        // full verse.
        verse.requestFocus();
        Selection.setSelection((Spannable) verse.getText(), 0, verse.getText().length());
        // The mode is started with the verse's own callback, and onActionItemClicked is called
        // directly. The tests use item 0 for copy, 1 for share, 2 for comment and 3 for mark.
        ActionMode mode = verse.startActionMode(verse.getCustomSelectionActionModeCallback());
        verse.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(item));
        AppRun.idleUntil(() -> true);
    }

    private void comment(TextView verse, String text) {
        // Item 2 opens a CustomDialogClass. Saving an empty text deletes the verse's row, as the
        // comment test shows.
        menu(verse, 2);
        CustomDialogClass dialog = (CustomDialogClass) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_comment)).setText(text);
        dialog.findViewById(R.id.btn_save).performClick();
        AppRun.idleUntil(() -> true);
    }

    /** The column's value in each of the verse's rows in the content database (John 2:2 sits on the page given chapter 3). */
    private List<String> john22Row(String column) {
        TestAdapter content = new TestAdapter(home).open();
        List<String> values = new ArrayList<String>();
        // The cursor closes at the end of the try, before finally closes the adapter. A verse with
        // no row gives an empty list.
        try (Cursor row = content.get_verse_comment(43, 3, 2)) {
            while (row.moveToNext()) {
                values.add(row.getString(row.getColumnIndex(column)));
            }
        } finally {
            content.close();
        }
        return values;
    }

    private List<String> popupTexts() {
        // The comment popup is a window of its own, so the texts come from every window the shadow
        // window manager holds except Home's decor view.
        ShadowWindowManagerImpl windows = Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
        List<String> texts = new ArrayList<String>();
        for (View window : windows.getViews()) {
            if (window != home.getWindow().getDecorView()) {
                texts.addAll(AppRun.texts(window));
            }
        }
        return texts;
    }

    @Test
    public void agpyaOpensThePrayerAtTheTappedSection() {
        ListView prayers = (ListView) drawer(1).getView().findViewById(R.id.listviewPray);
        // Agpya list: 7 prayers. Tapping position 1 opens a sub-list with 4 sections, and section
        // 2 opens AgpyaContent on a 4-page pager.
        assertEquals(7, prayers.getCount());
        assertEquals("صلاة الساعة الثالثة", prayers.getItemAtPosition(1));
        assertEquals(4, ((ListView) tap(R.id.listviewPray, 1).getView().findViewById(R.id.listview2Pray)).getCount());
        assertTrue(tap(R.id.listview2Pray, 2) instanceof AgpyaContent);
        ViewPager pager = view(R.id.viewpagerAgpya);
        assertEquals(4, pager.getAdapter().getCount());
        Fragment page = ((MyPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("إنجيل الساعة الثالثة من يوحنا", AppRun.texts(page.getView()).get(0));
    }

    @Test
    public void bibleOpensTheTappedChapterOfTheBookChosen() {
        ListView chapters = newTestamentBook(1);
        Spinner books = view(R.id.sp_All);
        // Two books in the spinner; the book at position 1 has 3 chapters.
        assertEquals(2, books.getCount());
        assertEquals("إنجيل متى", books.getItemAtPosition(0));
        assertEquals(3, chapters.getCount());
        Fragment page = chapter(chapters, 1);
        assertTrue(shown() instanceof HolyBibleContent);
        assertEquals("إصحاح 2", line(page, 0).getText().toString());
        assertEquals(JOHN_2_2, line(page, 2).getText().toString());
    }

    @Test
    public void theStarBookmarksTheChapterAndTheListStarsIt() {
        Fragment page = chapter(newTestamentBook(1), 1);
        View star = page.getView().findViewById(R.id.id_btn_bookmark);
        // The star shows the bookmark through its tag "goldfill". After popping back, only row 1
        // of the chapter list gets the gold background, and reopening the chapter still shows the
        // star filled.
        star.performClick();
        assertEquals("goldfill", star.getTag());
        home.getSupportFragmentManager().popBackStack();
        ListView chapters = (ListView) shown().getView().findViewById(R.id.listviewHoly);
        assertEquals(JOHN, ((Spinner) view(R.id.sp_All)).getSelectedItem());
        View starred = chapters.getAdapter().getView(1, null, chapters).findViewById(R.id.mark);
        View other = chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.mark);
        assertEquals(Color.parseColor("#d8c204"), ((ColorDrawable) starred.getBackground()).getColor());
        assertNull(other.getBackground());
        assertEquals("goldfill", chapter(chapters, 1).getView().findViewById(R.id.id_btn_bookmark).getTag());
    }

    @Test
    public void theVerseMenuCopiesAndSharesTheSelectedVerse() {
        TextView verse = john22();
        menu(verse, 0);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 0 copies the verse and toasts R.string.copied. Item 1 starts a chooser wrapping
        // ACTION_SEND whose text starts with the verse and a newline.
        assertEquals(JOHN_2_2, clipboard.getText().toString());
        assertEquals(home.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        menu(verse, 1);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(JOHN_2_2 + "\n"));
    }

    @Test
    public void aCommentIsInsertedUpdatedAndDeletedAndTheVerseShowsIt() {
        TextView verse = john22();
        // Saving on a verse with no comment inserts one row. Saving again replaces the text and
        // still leaves one row. Saving empty text removes the row, the verse's right-hand icon
        // (index 2 of getCompoundDrawables) and its click listener.
        comment(verse, "عرس قانا");
        assertEquals(Arrays.asList("عرس قانا"), john22Row("vc_comment"));
        assertNotNull(verse.getCompoundDrawables()[2]);
        // A click on a commented verse opens a popup window holding the comment.
        verse.performClick();
        AppRun.idleUntil(() -> true);
        assertTrue(popupTexts().contains("عرس قانا"));

        comment(verse, "أول آية");
        assertEquals(Arrays.asList("أول آية"), john22Row("vc_comment"));

        comment(verse, "");
        assertTrue(john22Row("vc_comment").isEmpty());
        assertNull(verse.getCompoundDrawables()[2]);
        assertEquals(null, shadowOf(verse).getOnClickListener());
    }

    @Test
    public void aMarkColoursTheVerseAndStaysWhenTheChapterOpensAgain() {
        TextView verse = john22();
        menu(verse, 3);
        // Item 3 opens an AlertDialog list. Its entry 1 colours the verse #85e085 and stores that
        // value in vc_color, so reopening the chapter paints the same background.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Color.parseColor("#85e085"), ((ColorDrawable) verse.getBackground()).getColor());
        assertEquals(Arrays.asList("#85e085"), john22Row("vc_color"));
        // popBackStack is asynchronous; shown() inside the next line runs it.
        home.getSupportFragmentManager().popBackStack();
        TextView again = line(chapter((ListView) shown().getView().findViewById(R.id.listviewHoly), 1), 2);
        assertEquals(Color.parseColor("#85e085"), ((ColorDrawable) again.getBackground()).getColor());
    }

    private ListView search(String words) {
        // The search field and button sit on the Bible fragment reached through drawer row 2.
        EditText field = drawer(2).getView().findViewById(R.id.id_searchBible);
        field.setText(words);
        ((Button) view(R.id.btn_searchBible)).performClick();
        assertTrue(shown() instanceof Search_Result);
        return view(R.id.list_search);
    }

    @Test
    public void searchFindsTheVersesAndOpensTheTappedOnesChapter() {
        ListView found = search("النور");
        assertEquals(3, found.getCount());
        // Each result ends with its reference; tapping result 2 opens chapter 1, where verse 5 is
        // the match.
        assertTrue(((String) found.getItemAtPosition(2)).endsWith("(يو 1 : 5)"));
        // A long press on a row offers to copy that row.
        found.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(found.getItemAtPosition(1), ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tap(R.id.list_search, 2);
        assertEquals("إصحاح 1", line(page(), 0).getText().toString());
        assertTrue(AppRun.texts(page().getView()).contains("5 والنور يضيء في الظلمة، والظلمة لم تدركه."));
    }

    @Test
    public void aSearchWithoutMatchShowsAnEmptyList() {
        // No match still sets an adapter, with 0 rows, and no toast.
        assertEquals(0, search("خروف").getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptySearchOnlyShowsTheToast() {
        // Empty text sets no adapter and only toasts R.string.insert_search_text.
        assertNull(search("").getAdapter());
        assertEquals(home.getString(R.string.insert_search_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsListTheCommentedVersesAndOpenTheirChapter() {
        comment(john22(), "عرس قانا");
        // row keeps the same Home, so the comment saved by john22 stays visible. Img_mark opens
        // BookComment, whose rows show the verse without its number followed by its reference.
        row(2).getView().findViewById(R.id.Img_mark).performClick();
        assertTrue(shown() instanceof BookComment);
        ListView comments = view(R.id.list_comment);
        assertEquals(1, comments.getCount());
        assertEquals("ودعي أيضا يسوع وتلاميذه إلى العرس.  (يو 2 : 2)", comments.getItemAtPosition(0));
        tap(R.id.list_comment, 0);
        assertEquals("إصحاح 2", line(page(), 0).getText().toString());
    }
}
