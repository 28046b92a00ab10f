/*
 * Tests the Ektany and Es2al screens under Robolectric, each opened from a signed-in Home's button
 * and showing one item: today's from the seeded server, or a stored or picked one. open waits
 * until the title is non-empty, back returns to MainActivity, and pickFromHistory goes through the
 * history list and back to the item screen. shareAll exercises the share bar's four buttons in
 * order, draining started activities before the WhatsApp and Facebook steps so each peek sees only
 * that button's intent. The App selections are cleared before each test, because a selected item
 * decides what the screen shows, as aFailedFacebookPostIsReportedWithOrWithoutAPhoto relies on.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valrilin.app.model.EktanyDataSource;
import com.valrilin.app.model.Es2alDataSource;
import com.valrilin.app.util.SessionManager;
import com.valrilin.beans.EktanyItem;
import com.valrilin.beans.Es2alItem;

/** Ektany (ektanies) and Es2al (questions): today's item, history, zoom, share and the question form. */
@RunWith(RobolectricTestRunner.class)
public class EktanyEs2alTest {

    // the seed's items (stubs/server/data/feeds.json)
    static final String BOOK = "كتاب: حياة الصلاة";                       // ektany, today
    /**
     * Appended on its own line after Ektany's text when it is shared.
     */
    static final String BOOK_VIDEO = "https://content.example/watch?v=shouf-1";
    static final String HYMN = "ترنيمة: في حضنك";                          // ektany, -2, placeholder photo
    static final String FASTING = "لماذا نصوم؟";                            // es2al, today
    static final String PRAYER = "ما معنى الصلاة بلا انقطاع؟";              // es2al, -2, photo
    /**
     * Appended to every shared text.
     */
    static final String FOOTER = "\nتطبيق الواحة\nللأندرويد: https://goo.gl/tgnvEs\nللاّيفون: https://goo.gl/jvl0Xp";

    Home home;

    @Before
    public void clearScreenState() {
        // A selected item left over from another test would be shown in place of today's item.
        App.setSelectedektanyItem(null);
        App.setSelectedEs2alItem(null);
    }

    /** Idles the main looper with the clock moving on, as on a device (Picasso hands results on after a delay). */
    static void waitFor(BooleanSupplier done) {
        // Advances the main looper 100 ms before each check, so delayed posts come due.
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Today moved by offset days, formatted yyyy-MM-dd; for example, -2 gives the date two days
     * back.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** From the home screen, taps a section's button and waits until it shows an item. */
    View open(int button, Class<?> screen) {
        AppRun.shown(home).getView().findViewById(button).performClick();
        AppRun.idleUntil(() -> screen.isInstance(AppRun.shown(home)));
        View root = AppRun.shown(home).getView();
        // The title is filled only once an item has loaded, so an empty title means the screen is
        // still waiting.
        waitFor(() -> title(root).length() > 0);
        return root;
    }

    void back() {
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        // Waits until MainActivity is the shown fragment again, so the next open finds its
        // buttons.
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    static String title(View root) {
        return ((TextView) root.findViewById(R.id.tv_title)).getText().toString();
    }

    static String content(View root) {
        return ((TextView) root.findViewById(R.id.tv_content)).getText().toString();
    }

    static ImageView photo(View root) {
        return (ImageView) root.findViewById(R.id.iv_content);
    }

    void setOffline() {
        // A null active network is the offline case.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the history from the action bar, checks its rows (newest first), taps one and gives the screen shown. */
    View pickFromHistory(Class<?> screen, int listId, String[] rows, int tap) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        // The refresh item swaps the item screen for its history list, so the wait ends once the
        // screen class is no longer shown.
        AppRun.idleUntil(() -> !screen.isInstance(AppRun.shown(home)));
        ListView list = (ListView) AppRun.shown(home).getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows.length);
        for (int i = 0; i < rows.length; i++) {
            // Each history row's tv_date holds the title, a newline and the date, newest first.
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_date)).getText().toString());
        }
        list.performItemClick(list.getChildAt(tap), tap, tap);
        AppRun.idleUntil(() -> screen.isInstance(AppRun.shown(home)));
        View root = AppRun.shown(home).getView();
        waitFor(() -> title(root).length() > 0);
        return root;
    }

    /** Copy, WhatsApp, share to any app and Facebook from a screen's share bar (opened by a long press). */
    void shareAll(View root, String text) {
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The long press on the text opens the share bar; copy puts exactly the item's text on the
        // clipboard.
        root.findViewById(R.id.tv_content).performLongClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.share_header).getVisibility());
        root.findViewById(R.id.copyButtonAction).performClick();
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the photo is downloaded off the main thread, then shared with the text
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        root.findViewById(R.id.whatsappButtonAction).performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent whatsApp = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("image/*", whatsApp.getType());
        assertNotNull(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        // The WhatsApp intent carries the photo as a stream plus the text with the footer.
        assertEquals(text + FOOTER, whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        root.findViewById(R.id.shareallButtonAction).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent any = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, any.getAction());
        // No package is set, so any app that handles ACTION_SEND can take it; the photo goes along
        // too.
        assertNull(any.getPackage());
        assertNotNull(any.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text + FOOTER, any.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook cannot be reached: the SDK opens its login screen if the manifest declares it,
        // else it answers through the screen's login listener
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        root.findViewById(R.id.facebookBtnAction).performClick();
        waitFor(() -> "Authentication with Facebook failed!".equals(ShadowToast.getTextOfLatestToast())
                || shadowOf(home).peekNextStartedActivity() != null
                && "com.facebook.LoginActivity".equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void ektanyShowsTodaysItemWithItsPhoto() {
        home = AppRun.signedInHome();
        View root = open(R.id.btn_ektany, EktanyActivity.class);
        assertEquals(BOOK, title(root));
        assertTrue(content(root).startsWith("كتاب صغير يشرح"));
        waitFor(() -> photo(root).getDrawable() != null);
        assertEquals(View.VISIBLE, photo(root).getVisibility());
    }

    @Test
    public void es2alShowsTodaysItemWithItsPhoto() {
        home = AppRun.signedInHome();
        View root = open(R.id.btn_es2al, Es2alActivity.class);
        assertEquals(FASTING, title(root));
        assertTrue(content(root).startsWith("نصوم لا لنعذّب الجسد"));
        waitFor(() -> photo(root).getDrawable() != null);
        assertEquals(View.VISIBLE, photo(root).getVisibility());
    }

    @Test
    public void whenTheRequestIsRefusedOrThereIsNoConnectionEachScreenShowsItsStoredItem() {
        // The first two opens store each screen's item, which the refused and the offline opens
        // then show.
        home = AppRun.signedInHome();
        open(R.id.btn_ektany, EktanyActivity.class);
        back();
        open(R.id.btn_es2al, Es2alActivity.class);
        back();

        App.setUserAuth("not-a-token");
        assertEquals(BOOK, title(open(R.id.btn_ektany, EktanyActivity.class)));
        back();
        assertEquals(FASTING, title(open(R.id.btn_es2al, Es2alActivity.class)));
        back();

        setOffline();
        assertEquals(BOOK, title(open(R.id.btn_ektany, EktanyActivity.class)));
        back();
        assertEquals(FASTING, title(open(R.id.btn_es2al, Es2alActivity.class)));
    }

    @Test
    public void offlineEachScreenPicksTheStoredItemOfTodayOverOlderOnes() {
        home = AppRun.signedInHome();
        EktanyDataSource ektany = new EktanyDataSource(home, "ektany");
        ektany.open();
        // Offline, the stored row dated today wins over the one dated yesterday.
        ektany.insert(new EktanyItem(0, "كتاب اليوم", "نص", "", "", day(0), day(-1)));
        ektany.insert(new EktanyItem(0, "كتاب الأمس", "نص", "", "", day(-1), day(-2)));
        ektany.close();
        Es2alDataSource es2al = new Es2alDataSource(home, "esal");
        es2al.open();
        es2al.insert(new Es2alItem(0, "سؤال اليوم", "نص", "", day(0), day(-1), ""));
        es2al.insert(new Es2alItem(0, "سؤال الأمس", "نص", "", day(-1), day(-2), ""));
        es2al.close();
        setOffline();

        assertEquals("كتاب اليوم", title(open(R.id.btn_ektany, EktanyActivity.class)));
        back();
        assertEquals("سؤال اليوم", title(open(R.id.btn_es2al, Es2alActivity.class)));
    }

    @Test
    public void ektanyHistoryListsPastItemsNewestFirstAndShowsTheTappedOne() {
        home = AppRun.signedInHome();
        open(R.id.btn_ektany, EktanyActivity.class);
        View root = pickFromHistory(EktanyActivity.class, R.id.id_ektany_list, new String[] {
                "كتاب: بستان الرهبان\n" + day(-1), HYMN + "\n" + day(-2), "كتاب: سير القديسين للأطفال\n" + day(-4)}, 1);
        assertEquals(HYMN, title(root));
        assertEquals(View.GONE, photo(root).getVisibility());
    }

    @Test
    public void es2alHistoryListsPastItemsNewestFirstAndShowsTheTappedOne() {
        home = AppRun.signedInHome();
        open(R.id.btn_es2al, Es2alActivity.class);
        View root = pickFromHistory(Es2alActivity.class, R.id.id_es2al_list_history, new String[] {
                "كيف أبدأ قراءة الكتاب المقدس؟\n" + day(-1), PRAYER + "\n" + day(-2), "هل يسمع الله صلاتي؟\n" + day(-4)}, 1);
        assertEquals(PRAYER, title(root));
        waitFor(() -> photo(root).getDrawable() != null);
    }

    @Test
    public void zoomInAndOutResizeTitleAndTextOnBothScreens() {
        home = AppRun.signedInHome();
        for (int button : new int[] {R.id.btn_ektany, R.id.btn_es2al}) {
            // The same +1, −1, −1 zoom steps apply to both title and text on each screen, and back
            // is called between the screens.
            View root = open(button, button == R.id.btn_ektany ? EktanyActivity.class : Es2alActivity.class);
            TextView title = (TextView) root.findViewById(R.id.tv_title);
            TextView text = (TextView) root.findViewById(R.id.tv_content);
            float titleSize = title.getTextSize(), textSize = text.getTextSize();
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
            assertEquals(titleSize + 1, title.getTextSize(), 0.01);
            assertEquals(textSize + 1, text.getTextSize(), 0.01);
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
            assertEquals(titleSize - 1, title.getTextSize(), 0.01);
            assertEquals(textSize - 1, text.getTextSize(), 0.01);
            back();
        }
    }

    @Test
    public void ektanySharesTitleTextAndVideoLinkWithItsPhoto() {
        home = AppRun.signedInHome();
        AppRun.installWhatsApp(home);
        View root = open(R.id.btn_ektany, EktanyActivity.class);
        // Ektany shares title, text and video link, each on its own line.
        shareAll(root, BOOK + "\n" + content(root) + "\n" + BOOK_VIDEO);
    }

    @Test
    public void es2alSharesTitleAndTextWithItsPhoto() {
        home = AppRun.signedInHome();
        AppRun.installWhatsApp(home);
        View root = open(R.id.btn_es2al, Es2alActivity.class);
        shareAll(root, FASTING + "\n" + content(root));
    }

    @Test
    public void withNoItemLoadedTheShareButtonsDoNothing() {
        home = AppRun.signedInHome();
        AppRun.installWhatsApp(home);
        // Both tables start empty, so each screen loads no item, and idleUntilLoaded waits for
        // that failed load.
        App.setUserAuth("not-a-token"); // the request is refused and the local tables are empty
        for (int button : new int[] {R.id.btn_ektany, R.id.btn_es2al}) {
            AppRun.shown(home).getView().findViewById(button).performClick();
            AppRun.idleUntil(() -> !(AppRun.shown(home) instanceof MainActivity));
            AppRun.idleUntilLoaded();
            View root = AppRun.shown(home).getView();
            assertEquals("", title(root));
            while (shadowOf(home).getNextStartedActivity() != null) {
            }
            root.findViewById(R.id.tv_content).performLongClick();
            root.findViewById(R.id.whatsappButtonAction).performClick();
            root.findViewById(R.id.shareallButtonAction).performClick();
            // With no item, neither WhatsApp nor the general share starts an activity.
            assertNull(shadowOf(home).getNextStartedActivity());
            back();
        }
    }

    /** Taps Facebook on a screen with a stored session: Facebook cannot be reached from here, so the post fails. */
    void postFails(int button, Class<?> screen) {
        View root = open(button, screen);
        // Clears earlier toasts so only this post's failure ends the wait.
        ShadowToast.reset();
        root.findViewById(R.id.facebookBtnAction).performClick();
        waitFor(() -> home.getString(R.string.fb_error).equals(ShadowToast.getTextOfLatestToast()));
        back();
    }

    @Test
    public void aFailedFacebookPostIsReportedWithOrWithoutAPhoto() {
        home = AppRun.signedInHome();
        AppRun.storeFacebookSession(home);
        // items picked from the history, some with a photo the server no longer holds
        App.setSelectedektanyItem(new EktanyItem(0, HYMN, "نص", "/images/removed.png", "", day(-2), day(-3)));
        // Each pair checks both the case with a photo path and the case without one.
        postFails(R.id.btn_ektany, EktanyActivity.class);
        App.setSelectedektanyItem(new EktanyItem(0, "كتاب بلا صورة", "نص", "", "", day(-2), day(-3)));
        postFails(R.id.btn_ektany, EktanyActivity.class);
        App.setSelectedEs2alItem(new Es2alItem(0, PRAYER, "نص", "", day(-2), day(-3), "images/removed.png"));
        postFails(R.id.btn_es2al, Es2alActivity.class);
        App.setSelectedEs2alItem(new Es2alItem(0, "هل يسمع الله صلاتي؟", "نص", "", day(-4), day(-5), ""));
        postFails(R.id.btn_es2al, Es2alActivity.class);
    }

    @Test
    public void leavingTheHistoryBeforeItsListArrivesIsSafe() {
        home = AppRun.signedInHome();
        open(R.id.btn_es2al, Es2alActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        // Runs the transaction now so the history's loading dialog exists. popBackStackImmediate
        // then leaves before the list arrives, and the dialog must end up hidden.
        home.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        home.getSupportFragmentManager().popBackStackImmediate();
        AppRun.idleUntil(() -> !loading.isShowing());
        assertTrue(AppRun.shown(home) instanceof Es2alActivity);
    }

    @Test
    public void whenThePhotoCannotBeDownloadedTheTextIsSharedAlone() {
        home = AppRun.signedInHome();
        View root = open(R.id.btn_es2al, Es2alActivity.class);
        waitFor(() -> photo(root).getDrawable() != null); // no load of the screen's own is left to fail
        root.findViewById(R.id.tv_content).performLongClick();
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // the photo's server can no longer be reached
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            root.findViewById(R.id.shareallButtonAction).performClick();
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        Intent any = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Without a photo, the share falls back to text/plain with the same text and footer.
        assertEquals("text/plain", any.getType());
        assertEquals(FASTING + "\n" + content(root) + FOOTER, any.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Types a question on Es2al and taps send. */
    View ask(String question) {
        View root = open(R.id.btn_es2al, Es2alActivity.class);
        ((EditText) root.findViewById(R.id.et_question)).setText(question);
        root.findViewById(R.id.btn_send_question).performClick();
        return root;
    }

    @Test
    public void aQuestionIsSentWithTheTokenAndConfirmed() {
        home = AppRun.signedInHome();
        ask("كيف أصلي وأنا مشغول؟");
        waitFor(() -> home.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptyQuestionIsNotSent() {
        home = AppRun.signedInHome();
        View root = open(R.id.btn_es2al, Es2alActivity.class);
        // The screen's own loading dialog; after an empty send, the latest dialog must still be
        // this one, so no send was started and only R.string.message_length was toasted.
        Dialog loading = ShadowDialog.getLatestDialog();

        root.findViewById(R.id.btn_send_question).performClick();
        AppRun.idleUntil(() -> true);
        assertEquals(home.getString(R.string.message_length), ShadowToast.getTextOfLatestToast());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedQuestionShowsTheFailure() {
        home = AppRun.signedInHome();
        // Replaces the signed-in session with a token the server refuses, so the send is reported
        // with R.string.message_failed.
        new SessionManager(home).createLoginSession("someone@test.example", "not-a-token");
        ask("سؤال لن يصل");
        waitFor(() -> home.getString(R.string.message_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
