/*
 * Robolectric tests of the mailbox screen inside a signed-in Home: syncing with the server,
 * storing rows in the app's local mailbox table, marking rows read or deleted, falling back to
 * stored rows offline, and checking and sending composed messages. openMailbox opens drawer row 3
 * and waits in synced until the sync's progress dialog is gone; list lays the ListView out so its
 * rows exist as children, which row searches by text. Many tests compare what list shows with what
 * table reads from the database, so these helpers must run on the current Home.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrilin.app.model.MessagesDataSource;
import com.valrilin.app.util.DatabaseHelper;
import com.valrilin.app.util.SessionManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailboxTest {

    // the two welcome messages every new account holds on the server (stubs/server/data/mailbox.json)
    static final String FIRST = "أهلاً بك في الواحة";
    static final String SECOND = "كيف تستخدم صندوق الرسائل";

    /**
     * Reassigned by the notification test, which starts a new Home; the helpers read this field,
     * so they follow the replacement.
     */
    Home home;

    @Before
    public void setUp() {
        home = AppRun.signedInHome();
    }

    /** Opens the mailbox from the drawer and waits until the server's messages are listed. */
    ListView openMailbox() {
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        // Drawer position 3 is the mailbox; the child view at that index is passed as the clicked
        // view.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        synced();
        return list();
    }

    /** Waits until the mailbox's sync has ended (its progress dialog is dismissed on either path). */
    void synced() {
        // All three must hold at once: the mailbox is shown, the latest dialog is a
        // ProgressDialog, and that dialog is no longer showing.
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MailBoxActivity
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    ListView list() {
        // A fixed 480 by 800 measure and layout makes the ListView create its row views, so
        // getChildCount and getChildAt see rows.
        ListView list = (ListView) AppRun.shown(home).getView().findViewById(R.id.id_mailbox);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Only rows laid out within the 800-pixel height are searched. A missing title fails with an
     * AssertionError that lists every text in the list.
     */
    View row(String title) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title + " is not listed: " + AppRun.texts(list));
    }

    /**
     * Requires the row's background to be a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    static int color(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** The mailbox rows in the app's database: title, is_read, is_deleted. */
    String table() {
        // Each row prints as unique_id|title|is_read|is_deleted plus a newline, ordered by
        // unique_id. Counting rows with split("\n") drops the trailing empty piece, so two rows
        // give 2, but an empty table also gives 1. Try-with-resources closes the cursor before the
        // helper.
        StringBuilder out = new StringBuilder();
        try (DatabaseHelper db = new DatabaseHelper(home);
                Cursor c = db.getReadableDatabase().rawQuery("SELECT unique_id, title, is_read, is_deleted FROM mailbox ORDER BY unique_id", null)) {
            while (c.moveToNext()) {
                out.append(c.getLong(0)).append('|').append(c.getString(1)).append('|').append(c.getInt(2))
                        .append('|').append(c.getInt(3)).append('\n');
            }
        }
        return out.toString();
    }

    void refresh() {
        // Sends the refresh item straight to Home, as an action bar tap would, which starts a new
        // mailbox sync.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
    }

    @Test
    public void theMailboxListsTheServersMessagesAndARefreshAddsNoDuplicate() {
        ListView list = openMailbox();
        assertEquals(FIRST, ((com.valrilin.beans.Message) list.getItemAtPosition(0)).getTitle());
        assertEquals(SECOND, ((com.valrilin.beans.Message) list.getItemAtPosition(1)).getTitle());
        // Two rows in the table after the first sync show the server's two messages were each
        // stored once.
        assertEquals(2, table().split("\n").length);
        // unread rows are grey
        assertEquals(0xFFE6E6E6, color(row(FIRST)));

        // Toasts are cleared first, so a null latest toast afterwards shows the second sync raised
        // none. Two rows in both list and table show it added no duplicate.
        ShadowToast.reset();
        refresh();
        synced();
        assertEquals(2, list().getCount());
        assertEquals(2, table().split("\n").length);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoConnectionTheStoredMessagesShow() {
        openMailbox();
        ShadowToast.reset();
        // the mailbox's server can no longer be reached
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
            // Leaving for the home screen and opening the mailbox again starts a fresh sync while
            // the proxy is set.
            drawer.performItemClick(drawer.getChildAt(0), 0, 0);
            AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
            drawer.performItemClick(drawer.getChildAt(3), 3, 3);
            synced();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The failure toast together with two listed rows shows the list fell back on the rows
        // stored by the first sync.
        assertEquals(home.getString(R.string.fetch_messages_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list().getCount());
        row(FIRST);
        row(SECOND);
    }

    @Test
    public void withNoConnectionTheMailboxOpenedFromANotificationShowsTheStoredMessages() {
        openMailbox();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            // Home is started again through an intent with action "Mailbox" and a token extra, and
            // the new Home replaces the field so synced and list use it.
            home = (Home) AppRun.start(new Intent("Mailbox", null, home, Home.class).putExtra("token", "jordan"));
            synced();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(2, list().getCount());
    }

    @Test
    public void leavingTheMailboxBeforeTheReplyArrivesKeepsTheAppRunning() {
        openMailbox();
        // Refresh starts a sync; cancelling its dialog and moving to drawer row 0 leaves the
        // screen before the reply. The one-second sleep lets the reply arrive; the test passes if
        // MainActivity is still shown without a crash.
        refresh();
        // the user cancels the loading dialog and goes to the home screen before the reply arrives
        ShadowDialog.getLatestDialog().cancel();
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        AppRun.sleep(1000);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    @Test
    public void aSyncedMessageMissingAFieldIsStoredOnceOrSkipped() throws Exception {
        // The reply holds three entries: 9000000001 without a title, 9000000002 without a body and
        // 9000000003 without updated_at. Storing it twice must give exactly two rows: 9000000001
        // with an empty title, 9000000002 with title t, and no row for 9000000003.
        MessagesDataSource source = new MessagesDataSource(home);
        source.open();
        JSONArray reply = new JSONArray("[{\"id\": 9000000001, \"updated_at\": \"2026-01-03\", \"body\": \"b\"},"
                + " {\"id\": 9000000002, \"updated_at\": \"2026-01-02\", \"title\": \"t\"}, {\"id\": 9000000003, \"title\": \"no date\"}]");
        source.creatMessagesFromJSON(reply, true);
        source.creatMessagesFromJSON(reply, true);
        source.close();
        assertEquals("9000000001||0|0\n9000000002|t|0|0\n", table());
    }

    @Test
    public void tappingAMessageShowsItMarksItReadAndZooms() {
        openMailbox();
        // Opening SECOND must set its is_read to 1 in the table and leave FIRST at 0.
        row(SECOND).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof ShowMessageActivity);
        View screen = AppRun.shown(home).getView();
        TextView title = (TextView) screen.findViewById(R.id.message_title);
        TextView body = (TextView) screen.findViewById(R.id.message_content);
        assertEquals(SECOND, title.getText().toString());
        assertTrue(body.getText().toString().startsWith("تصلك في هذا الصندوق"));
        assertTrue(table().contains(SECOND + "|1|0"));
        assertTrue(table().contains(FIRST + "|0|0"));

        // Two zoom-ins raise the text size by 2 and one zoom-out lowers it by 1, ending at size +
        // 1, so each step changes getTextSize by one unit.
        float size = body.getTextSize();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        assertEquals(size + 2, body.getTextSize(), 0.01);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        assertEquals(size + 1, body.getTextSize(), 0.01);

        // back in the list the read message is told apart from the unread one
        home.getSupportFragmentManager().popBackStack();
        synced();
        assertEquals(0xFFFBF7D5, color(row(SECOND)));
        assertEquals(0xFFE6E6E6, color(row(FIRST)));
    }

    @Test
    public void aDeletedMessageLeavesTheListAndDoesNotComeBack() {
        openMailbox();
        // The remove icon lives inside the row and asks for confirmation with the delete_msg text;
        // the positive button performs the delete.
        row(FIRST).findViewById(R.id.remove_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.delete_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> list().getCount() == 1);
        assertFalse(AppRun.texts(list()).contains(FIRST));
        // After the delete the table holds a row with an empty stored title, is_read 0 and
        // is_deleted 1.
        assertTrue(table().contains("||0|1"));

        // A later sync must neither show FIRST again nor add a third row.
        refresh();
        synced();
        List<String> shown = AppRun.texts(list());
        assertFalse(shown.contains(FIRST));
        assertTrue(shown.contains(SECOND));
        assertEquals(2, table().split("\n").length);
    }

    /** Opens compose from the mailbox. */
    SendMessageActivity compose() {
        // Compose is reached only through the mailbox, so a full sync runs first.
        openMailbox();
        AppRun.shown(home).getView().findViewById(R.id.compose_message).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof SendMessageActivity);
        return (SendMessageActivity) AppRun.shown(home);
    }

    /**
     * type is a spinner position. Idling after setSelection lets the selection take effect before
     * the text is set. Toasts are cleared before the click, so the toast count afterwards covers
     * this send alone.
     */
    void send(SendMessageActivity screen, int type, String text) {
        View view = screen.getView();
        Spinner spinner = (Spinner) view.findViewById(R.id.select_message_type);
        spinner.setSelection(type);
        AppRun.idleUntil(() -> true);
        ((EditText) view.findViewById(R.id.create_message_content)).setText(text);
        ShadowToast.reset();
        view.findViewById(R.id.send_message).performClick();
    }

    @Test
    public void aSentMessageReachesTheServer() {
        // Position 1 with non-empty text is accepted and sent, ending in the message_sent toast.
        send(compose(), 1, "متى تبدأ دراسة الكتاب؟");
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingComposeBeforeTheReplyArrivesKeepsTheAppRunning() {
        SendMessageActivity screen = compose();
        Dialog before = ShadowDialog.getLatestDialog();
        send(screen, 1, "متى تبدأ دراسة الكتاب؟");
        // One task at a time until the sending dialog shows, so the reply is still to come.
        while (ShadowDialog.getLatestDialog() == before) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) AppRun.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The sending dialog is cancelled and compose is popped; the one-second sleep lets the
        // reply arrive after the screen is gone.
        ShadowDialog.getLatestDialog().cancel();
        home.getSupportFragmentManager().popBackStack();
        AppRun.sleep(1000);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MailBoxActivity);
    }

    @Test
    public void aMessageWithoutTypeOrTextIsRefused() {
        SendMessageActivity screen = compose();
        // Position 4 with text is refused with message_type, and position 0 with empty text with
        // message_length. Position 0 counts as a valid type, since the failure test sends with it.
        send(screen, 4, "نص");
        assertEquals(home.getString(R.string.message_type), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        send(screen, 0, "");
        assertEquals(home.getString(R.string.message_length), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // nothing was sent: no message_sent follows
        AppRun.sleep(1000);
        AppRun.idleUntil(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aRefusedSendShowsTheFailure() {
        SendMessageActivity screen = compose();
        // The stored session is replaced after compose is open, so the send uses a token the
        // server refuses, which should end in message_failed.
        new SessionManager(home).createLoginSession("nobody@test.example", "revoked-token");
        send(screen, 0, "سؤال");
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.message_failed), ShadowToast.getTextOfLatestToast());
    }
}
