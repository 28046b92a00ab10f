/*
 * Robolectric tests of the notes list reached from the prayer screen in a signed-in Home: listing,
 * reading and zooming a note, writing, deleting, refusals, and leaving a screen while its request
 * is out. Besides driving the screens, the tests use the signed-in token to call the notes server
 * directly, posting or deleting notes as another device would and reading what the server holds.
 * Results are checked against both the on-screen list and the server's answer.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private Home home;
    /**
     * Read right after sign-in, so the direct server calls act for the same user as the app.
     */
    private String token;

    @Before
    public void signIn() {
        home = AppRun.signedInHome();
        token = App.getUserAuth();
    }

    /**
     * Idles the main looper once instead of waiting for loading, so server replies may still be
     * out; callers that need data wait on their own.
     */
    private void tap(int id) {
        AppRun.shown(home).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home → the prayer screen → the notes list, once the server has answered. */
    private ListView openNotes() {
        tap(R.id.btn_salaty);
        return notesList();
    }

    /** The prayer screen → the notes list, once the server has answered. */
    private ListView notesList() {
        // The list's adapter is set only once the server has answered; the refused-request test
        // shows it stays null on refusal.
        tap(R.id.btn_taamolaty);
        final ListView list = (ListView) AppRun.shown(home).getView().findViewById(R.id.id_lst);
        AppRun.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * In the list, tv_date holds a preview of the body, a newline and the send date.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_date)).getText().toString();
    }

    /** The user's notes as the server holds them. */
    private JSONArray serverNotes() throws Exception {
        // Reads the note list from the server as a JSON array, so tests can count the notes stored
        // there.
        try (InputStream in = new URL("https://notes-api.example/agpeya/api/user/notes?access_token=" + token).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Calls one of the notes API's POSTs as another device of the same user would. */
    private JSONObject post(String what, JSONObject params) throws Exception {
        // The access token is added into params itself before sending. A post_note reply carries a
        // "note" object whose id and send_date the tests read.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/agpeya/api/user/" + what).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(params.put("access_token", token).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes the first row: builds its view, clicks its remove icon, idles so the confirmation
     * dialog shows, then confirms. It does not wait for the server's answer.
     */
    private void confirmDelete(ListView list) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theListShowsTheEmptyTextThenTheUsersNotesAndATapReadsOne() throws Exception {
        ListView list = openNotes();
        // A new user has no notes: the adapter is empty and the empty-list text is visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, AppRun.shown(home).getView().findViewById(R.id.id_txtempty).getVisibility());
        String body = "تأمل في المزمور الأول: طوبى للرجل الذي لم يسلك في مشورة المنافقين";
        // The note is posted from outside the app, so the screen must be left and reopened to
        // fetch it.
        JSONObject note = post("post_note", new JSONObject().put("body", body)).getJSONObject("note");
        tap(R.id.btn_back);
        list = notesList();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, AppRun.shown(home).getView().findViewById(R.id.id_txtempty).getVisibility());
        // The row shows the first 31 characters of the body, a newline and the server's send_date;
        // the body must hold at least 31 characters or substring throws.
        assertEquals(body.substring(0, 31) + "\n" + note.getString("send_date"), text(list.getAdapter().getView(0, null, list)));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.shown(home) instanceof ReadNoteActivity);
        TextView read = (TextView) AppRun.shown(home).getView().findViewById(R.id.tv_body);
        assertEquals(body, read.getText().toString());
        float size = read.getTextSize();
        // One zoom-in adds 1 to the text size and one zoom-out takes it back.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        assertEquals(size + 1, read.getTextSize(), 0.01);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        assertEquals(size, read.getTextSize(), 0.01);
        tap(R.id.btn_back);
        assertTrue(AppRun.shown(home) instanceof NotesListActivity);
    }

    @Test
    public void aRefusedListRequestSaysSo() {
        // Replacing the token makes the list request be refused, which should show
        // check_internet_connection and leave the adapter unset.
        App.setUserAuth("refused-token");
        tap(R.id.btn_salaty);
        tap(R.id.btn_taamolaty);
        AppRun.idleUntil(() -> home.getString(R.string.check_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) AppRun.shown(home).getView().findViewById(R.id.id_lst)).getAdapter());
    }

    @Test
    public void aWrittenNoteIsStoredAndShowsInTheList() throws Exception {
        openNotes();
        tap(R.id.btn_write_note);
        ((EditText) AppRun.shown(home).getView().findViewById(R.id.create_message_content)).setText("أشكرك يا رب على هذا اليوم");
        // A successful save returns to MainActivity with the note_sent toast; reopening the list
        // then shows one note starting with the written text.
        tap(R.id.btn_save);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        assertEquals(home.getString(R.string.note_sent), ShadowToast.getTextOfLatestToast());
        ListView list = openNotes();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(0, null, list)).startsWith("أشكرك يا رب على هذا اليوم\n"));
    }

    /** The screen is replaced, as a turn of the device or a notification does, while its request is out. */
    private void leaveWhileWaiting() {
        // The dialog must be taken before popping, since the wait below checks that this same
        // dialog stops showing.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        home.getSupportFragmentManager().popBackStackImmediate();
        AppRun.idleUntil(() -> !waiting.isShowing());
    }

    @Test
    public void leavingBeforeTheServerAnswersEndsTheWaitWithoutACrash() throws Exception {
        tap(R.id.btn_salaty);
        // The click is followed only by executePendingTransactions, not by idling, so the list's
        // request is still out when the screen is left.
        AppRun.shown(home).getView().findViewById(R.id.btn_taamolaty).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        leaveWhileWaiting();
        assertTrue(AppRun.shown(home) instanceof SalatyActivity);

        notesList();
        tap(R.id.btn_write_note);
        ((EditText) AppRun.shown(home).getView().findViewById(R.id.create_message_content)).setText("سلام");
        Dialog before = ShadowDialog.getLatestDialog();
        AppRun.shown(home).getView().findViewById(R.id.btn_save).performClick();
        // One task at a time until the sending dialog shows, so the reply is still to come.
        while (ShadowDialog.getLatestDialog() == before) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) AppRun.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        leaveWhileWaiting();
        // One note on the server shows the save completed even though its screen was gone.
        assertEquals(1, serverNotes().length());
    }

    @Test
    public void anEmptyNoteSaysSoAndSendsNothing() throws Exception {
        openNotes();
        tap(R.id.btn_write_note);
        // Saving with no text shows empty_note, keeps the write screen open and stores nothing on
        // the server.
        tap(R.id.btn_save);
        assertEquals(home.getString(R.string.empty_note), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.shown(home) instanceof WriteNoteActivity);
        assertEquals(0, serverNotes().length());
    }

    @Test
    public void deletingANoteRemovesItHereAndOnTheServer() throws Exception {
        // Posted before the list opens, so it is the first row that confirmDelete removes.
        post("post_note", new JSONObject().put("body", "ملاحظة للحذف"));
        ListView list = openNotes();
        confirmDelete(list);
        AppRun.idleUntil(() -> home.getString(R.string.note_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, serverNotes().length());
    }

    @Test
    public void deletingANoteThatIsNoLongerTheUsersIsRefusedAndSaysSo() throws Exception {
        JSONObject note = post("post_note", new JSONObject().put("body", "ملاحظة حذفت من جهاز آخر")).getJSONObject("note");
        ListView list = openNotes();
        // Deleted on the server after the list was loaded, so the screen still shows it; the id is
        // sent as a string.
        post("delete_note", new JSONObject().put("note_id", String.valueOf(note.getInt("id"))));
        confirmDelete(list);
        AppRun.idleUntil(() -> home.getString(R.string.note_not_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves the note in the list.
        assertEquals(1, list.getAdapter().getCount());
    }
}
