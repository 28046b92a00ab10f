/*
 * Robolectric tests for the Ettamen flow: a picker of eight feelings leads to a reassurance screen
 * whose content is checked against the server's reassurances, read from a JSON file in setUp and
 * keyed by content. The tests cover the stored-table fallback when offline or refused, the lock on
 * the feeling buttons while a two-hour reminder is pending, the alarm's notification and the
 * screen it opens, back, zoom, sharing and a failed Facebook post. Opening a feeling schedules the
 * reminder, so a test that opens another feeling first fires it with fireAlarm. The static
 * notification counter is reset after each test.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.android.Facebook;
import com.valrilin.beans.EtamenItem;
import com.valrilin.services.SavePrefs;

/** Ettamen: a feeling, its reassurance from the server or the stored table, the lock, the reminder, back, zoom and share. */
@RunWith(RobolectricTestRunner.class)
public class EttamenTest {

    /**
     * Indexed by feeling minus one, in the same order as feelings_array, which feeling(n) reads
     * with that index.
     */
    private static final int[] BUTTONS = {R.id.motazamerBtnAction, R.id.alanBtnAction, R.id.farhanBtnAction,
            R.id.motaalemBtnAction, R.id.khayefBrnAction, R.id.maleshQemaBtnAction, R.id.mohbatBrnAction, R.id.gdbanBtnAction};

    private Context context;
    private Home home;
    /** The server's reassurances by content: feeling and quote. */
    private final Map<String, JSONObject> seed = new HashMap<String, JSONObject>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Read relative to the working directory as UTF-8; each entry needs content, feeling and
        // quote.
        JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/reassures.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < all.length(); i++) {
            seed.put(all.getJSONObject(i).getString("content"), all.getJSONObject(i));
        }
        home = AppRun.signedInHome();
    }

    @After
    public void tearDown() {
        // the notification counter is static: a fired alarm must not reach the next test's Home
        EtammenBroadCast.NOTIFICATION_ID = 1;
    }

    /** From the home screen: the Ettamen button, then the feeling's button; waits for the reassurance. */
    private EttamenMsgActivity openFeeling(int feeling) {
        openPicker();
        tapFeeling(feeling);
        // Waits until the reassurance screen shows content, so the server or table answer has
        // arrived.
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof EttamenMsgActivity
                && text(R.id.tv_msg_content).length() > 0);
        return (EttamenMsgActivity) AppRun.shown(home);
    }

    private void openPicker() {
        AppRun.shown(home).getView().findViewById(R.id.btn_ettamen).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof EttamenActivity);
    }

    private void tapFeeling(int feeling) {
        AppRun.shown(home).getView().findViewById(BUTTONS[feeling - 1]).performClick();
        // An always-true condition: tapFeeling requires no particular screen, so callers check
        // what is shown.
        AppRun.idleUntil(() -> true);
    }

    /** The device's BACK key on the reassurance: the home screen. */
    private void pressBack() {
        // A down and an up event, as a real key press gives the activity; back on the reassurance
        // must reach MainActivity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    private String text(int id) {
        return ((TextView) AppRun.shown(home).getView().findViewById(id)).getText().toString();
    }

    private String feeling(int feeling) {
        return context.getResources().getStringArray(R.array.feelings_array)[feeling - 1];
    }

    /** The shown reassurance is one of the server's for that feeling, with its quote, under the feeling's title. */
    private void assertShows(int feeling) throws Exception {
        // A null lookup means the shown text is not one of the server's reassurances.
        JSONObject item = seed.get(text(R.id.tv_msg_content));
        assertNotNull("not a reassurance of the server: " + text(R.id.tv_msg_content), item);
        assertEquals(feeling, item.getInt("feeling"));
        assertEquals(item.getString("quote"), text(R.id.tv_witness));
        assertEquals(feeling(feeling), text(R.id.tv_title));
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Two hours pass: the device sends the pending alarm's broadcast. */
    private void fireAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list while sending its
        // PendingIntent plays the broadcast the device would send.
        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertNotNull("no alarm pending", alarm);
        alarm.operation.send();
        AppRun.idleUntil(() -> true);
    }

    @Test
    public void eachFeelingShowsAReassuranceOfThatFeelingUnderItsTitle() throws Exception {
        for (int feeling = 1; feeling <= 8; feeling++) {
            openFeeling(feeling);
            assertShows(feeling);
            // Fires the reminder each round so the next round's feeling button is not locked.
            fireAlarm();
            pressBack();
        }
    }

    @Test
    public void aStoredPickPastTheEndOfTheTappedFeelingIsDrawnAnew() throws Exception {
        // feeling 5's first pick was its third reassurance; feeling 3 holds one
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("random_felling", 2).commit();
        // The stored index 2 is out of range for feeling 3, yet the screen must still show one of
        // feeling 3's reassurances.
        openFeeling(3);
        assertShows(3);
    }

    @Test
    public void offlineTheReassuranceComesFromTheStoredTable() throws Exception {
        // The first online visit fills the stored table; the alarm is fired so the next feeling
        // button works.
        openFeeling(1);
        fireAlarm();
        pressBack();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openFeeling(5);
        assertShows(5);
    }

    @Test
    public void aRefusedRequestFallsBackToTheStoredTable() throws Exception {
        openFeeling(1);
        fireAlarm();
        pressBack();
        // With an expired token the server refuses the request, so feeling 2 must come from the
        // table filled by feeling 1.
        App.setUserAuth("expired-token");
        openFeeling(2);
        assertShows(2);
    }

    @Test
    public void whileAReminderIsPendingTheFeelingButtonsDoNothing() throws Exception {
        openFeeling(3);
        pressBack();
        openPicker();
        // A reminder from feeling 3 is pending, so this tap must leave the picker shown.
        tapFeeling(4);
        assertTrue(AppRun.shown(home) instanceof EttamenActivity);
        fireAlarm();
        tapFeeling(4);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof EttamenMsgActivity && text(R.id.tv_msg_content).length() > 0);
        assertShows(4);
    }

    @Test
    public void theReminderUnlocksNamesTheFeelingAndOpensTheKeptReassurance() throws Exception {
        openFeeling(6);
        // peek leaves the alarm scheduled, so fireAlarm can still send it later.
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        long inTwoHours = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
        // The trigger must be within one minute of two hours (7,200,000 ms) from now.
        assertTrue(Math.abs(alarm.triggerAtTime - inTwoHours) < 60000);
        // The kept reassurance is read before the alarm fires, to compare with what the
        // notification's screen shows.
        EtamenItem kept = new SavePrefs<EtamenItem>(context, EtamenItem.class).load();

        fireAlarm();

        assertTrue(context.getSharedPreferences("etamen_status", Context.MODE_PRIVATE).getBoolean("etamen_status", false));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The text is the you_still string, the feeling name in double quotes, then go_see.
        assertEquals(context.getString(R.string.you_still) + "\"" + feeling(6) + "\"" + context.getString(R.string.go_see),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Starting Home from the notification's intent must open the kept reassurance under
        // feeling 6's title.
        home = (Home) AppRun.start(open);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof EttamenMsgActivity);
        assertEquals(feeling(6), text(R.id.tv_title));
        assertEquals(kept.getContent(), text(R.id.tv_msg_content));
        assertEquals(kept.getQuote(), text(R.id.tv_witness));
    }

    @Test
    public void backLeadsToTheOverlayWhileAReassuranceIsKeptElseToTheFeelings() throws Exception {
        openFeeling(7);
        // While a reassurance is kept, back leads to the overlay screen.
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> true);
        assertTrue(AppRun.shown(home) instanceof OverlayActivity);

        fireAlarm();
        home = (Home) AppRun.start(new Intent(context, Home.class));
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof EttamenMsgActivity);
        // After the alarm fires and Home opens again, nothing is kept, so back leads to the
        // feeling picker.
        assertNull(new SavePrefs<EtamenItem>(context, EtamenItem.class).load());
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> true);
        assertTrue(AppRun.shown(home) instanceof EttamenActivity);
    }

    @Test
    public void zoomInAndOutFromTheActionBar() {
        openFeeling(8);
        Menu menu = new RoboMenu(home);
        // as the window builds the action bar's menu
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.icon_zoomin).isVisible());
        assertTrue(menu.findItem(R.id.icon_zoomout).isVisible());
        TextView content = (TextView) AppRun.shown(home).getView().findViewById(R.id.tv_msg_content);
        float size = content.getTextSize();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        // One zoom-in adds 1 pixel; two zoom-outs then leave the text 1 pixel under its start.
        assertEquals(size + 1, content.getTextSize(), 0.01);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        assertEquals(size - 1, content.getTextSize(), 0.01);
    }

    @Test
    public void shareCopiesAndSendsToWhatsAppAndAnyAppWithTheFooter() throws Exception {
        openFeeling(1);
        View page = AppRun.shown(home).getView();
        // The title, content and quote each end in a newline; the clipboard gets this raw text,
        // while WhatsApp and share-all get makeItToShare's version with the footer.
        String message = feeling(1) + "\n" + text(R.id.tv_msg_content) + "\n" + text(R.id.tv_witness) + "\n";
        String shared = com.valrilin.app.util.Utils.makeItToShare(message, true);

        // A long click on the content shows the share header; copying hides it again.
        page.findViewById(R.id.tv_msg_content).performLongClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_header).getVisibility());
        page.findViewById(R.id.copyButtonAction).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.share_header).getVisibility());

        AppRun.installWhatsApp(home);
        page.findViewById(R.id.whatsappButtonAction).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT; the WhatsApp one names its package,
        // the general one names none.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.shareallButtonAction).performClick();
        send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook cannot be reached: the button reaches the SDK's login, whose answer the app's listener shows
        page.findViewById(R.id.facebookBtnAction).performClick();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Authentication with Facebook"));
    }

    @Test
    public void aFailedFacebookPostIsReported() {
        EttamenMsgActivity screen = openFeeling(2);
        // a signed-in session; Facebook's graph cannot be reached from here
        ReflectionHelpers.setField(screen, "facebook", new Facebook("1") {
            @Override
            public boolean isSessionValid() {
                return true;
            }

            @Override
            public String request(String path) throws IOException {
                throw new IOException("unreachable");
            }
        });
        screen.getView().findViewById(R.id.facebookBtnAction).performClick();
        // The failure must show both the fb_error toast and the wall message.
        AppRun.idleUntil(() -> context.getString(R.string.fb_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("failed to post to wall!"));
    }
}
