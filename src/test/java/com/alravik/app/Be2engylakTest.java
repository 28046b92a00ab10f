/*
 * Robolectric tests that drive the four-page daily study screen from the app's home activity and
 * check its texts, titles, page indicator, zoom, sharing, history and offline fallback. The shared
 * field home is set by signIn or by AppRun.launch, and it must be set before any helper that reads
 * the shown screen is called. The helpers build on each other: open clicks the home button and
 * then waits in shownStudy until the pager's current page is attached. turnTo moves the pager and
 * waits for the target page to be live before pageTexts or title read from it. Offline and
 * fallback cases first seed the local study table through store.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilin.adapters.Be2engylakFragmentAdapter;
import com.valrilin.app.model.Eshba3B2engelkDataSource;
import com.valrilin.app.util.SessionManager;
import com.valrilin.beans.Eshba3B2engelkItem;
import com.facebook.android.Facebook;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Be2engylakTest {

    /**
     * Set by signIn or directly from AppRun.launch; every helper below reaches the shown screen
     * through it, so it must be set first.
     */
    private Home home;

    @Before
    public void setUp() {
        // App holds the selected study item in a static setter, so it is reset before each test to
        // keep one test's choice out of the next.
        App.setSelectedB2engelkItem(null);
    }

    private void signIn() {
        home = AppRun.signedInHome();
    }

    private Be2engylakFragmentActivity open() {
        // Clicks the home button and returns only once shownStudy sees the first page live.
        AppRun.shown(home).getView().findViewById(R.id.btn_be2engylak).performClick();
        return shownStudy();
    }

    /** Waits until the study screen shows its current page inside its pager. */
    private Be2engylakFragmentActivity shownStudy() {
        // Three conditions are checked: the study screen is the one shown, its pager has an
        // adapter, and the current page's view sits inside the pager. Reading texts before that
        // could hit a null fragment or a null view.
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Be2engylakFragmentActivity && pager().getAdapter() != null
                && live(pager().getCurrentItem()));
        return (Be2engylakFragmentActivity) AppRun.shown(home);
    }

    private ViewPager pager() {
        return (ViewPager) AppRun.shown(home).getView().findViewById(R.id.pager);
    }

    private Fragment page(int n) {
        // Reads the adapter's registry of created fragments; a position not yet created gives
        // null, which live checks for.
        return ((Be2engylakFragmentAdapter) pager().getAdapter()).getRegisteredFragment(n);
    }

    private boolean live(int n) {
        // A page counts as live only when its fragment exists, has a view, and that view's parent
        // is this pager, so a half-built or detached page is never read.
        return page(n) != null && page(n).getView() != null && page(n).getView().getParent() == pager();
    }

    private Fragment turnTo(int n) {
        // Passing false skips the scroll animation, so the switch is not waiting on one.
        pager().setCurrentItem(n, false);
        AppRun.idleUntil(() -> live(n));
        return page(n);
    }

    private String title() {
        return ((TextView) AppRun.shown(home).getView().findViewById(R.id.tv_title)).getText().toString();
    }

    private List<String> pageTexts(int n) {
        return AppRun.texts(page(n).getView());
    }

    /** Back from the study, as its key listener takes it: the home screen shows. */
    private void back() {
        // Only an ACTION_UP back key is sent to the study view; the wait then confirms the home
        // screen is shown again.
        AppRun.shown(home).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    private void offline() {
        // Clearing the active network info makes the device look offline, so the screens have to
        // use their stored data.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String day(int offset) {
        // ISO date of today plus offset in yyyy-MM-dd form; for example, day(-1) is yesterday.
        // This is the form the stored rows and the history list use.
        return LocalDate.now().plusDays(offset).toString();
    }

    private void store(String header, String publishDate) {
        // Writes one row straight into the local study table, so the offline and fallback tests
        // have known data.
        Eshba3B2engelkDataSource source = new Eshba3B2engelkDataSource(RuntimeEnvironment.getApplication(), "eshba_bengelk");
        source.open();
        // Id 0 and a body built from the header; the publish date is repeated with a fixed time as
        // a timestamp, for example day(0) followed by T06:00:00.000Z.
        source.insert(new Eshba3B2engelkItem(0, header, "نص " + header, "درس", "نص الدرس", "تدريب", "نص التدريب",
                publishDate, publishDate + "T06:00:00.000Z", "آية", "images/ehfaz-2.png"));
        source.close();
    }

    @Test
    public void todaysStudyShowsItsFourPagesInOrderWithTheIndicator() {
        signIn();
        open();
        // Expected fragment class, page text and screen title for each of the four positions, in
        // pager order.
        Class<?>[] types = {Be2engylakHeaderFragment.class, Be2engylakContentFragment.class,
                Be2engylakTrainingFragment.class, Be2engylakEhfazFragment.class};
        String[] pageTexts = {"نتأمل اليوم في يوحنا ١٠، حيث يقدّم المسيح نفسه راعيًا يعرف خرافه بأسمائها.", "الدرس: صوت الراعي", "تدريب اليوم",
                "«أنا هو الراعي الصالح، والراعي الصالح يبذل نفسه عن الخراف» (يوحنا ١٠: ١١)"};
        // Page 0's title differs from its text, pages 1 and 2 use their own text as the title, and
        // the last page shows the Save string.
        String[] screenTitles = {"مقدمة: الراعي الصالح", pageTexts[1], pageTexts[2], home.getString(R.string.Save)};
        for (int n = 0; n < 4; n++) {
            assertEquals(types[n], turnTo(n).getClass());
            assertTrue(pageTexts(n).contains(pageTexts[n]));
            assertEquals(screenTitles[n], title());
            // The indicator's page is read by reflection from its mCurrentPage field and must
            // match the pager position n.
            assertEquals(n, (int) ReflectionHelpers.getField(AppRun.shown(home).getView().findViewById(R.id.indicator), "mCurrentPage"));
        }
        // The memorise page's image is checked last, after all four pages have been visited.
        ImageView image = (ImageView) page(3).getView().findViewById(R.id.iv_content);
        // Picasso hands its results over in batches 200 ms apart: the clock has to move on for them.
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void opensFromTheHourPrayersLastPage() {
        signIn();
        // Reaches the study through two other screens: first the btn_salaty screen, then the pager
        // opened by btn_aalamny_asaly.
        AppRun.shown(home).getView().findViewById(R.id.btn_salaty).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof SalatyActivity);
        AppRun.shown(home).getView().findViewById(R.id.btn_aalamny_asaly).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof AgpyaActivity && pager().getAdapter() != null);
        ViewPager prayer = pager();
        // Jumps to the last prayer page, whose view holds btn_goto_bengylak; the wait covers that
        // page being built.
        prayer.setCurrentItem(prayer.getAdapter().getCount() - 1, false);
        AppRun.idleUntil(() -> AppRun.shown(home).getView().findViewById(R.id.btn_goto_bengylak) != null);
        AppRun.shown(home).getView().findViewById(R.id.btn_goto_bengylak).performClick();
        shownStudy();
        assertTrue(pageTexts(0).contains("مقدمة: الراعي الصالح"));
    }

    @Test
    public void offlineShowsTheStoredStudyWhenOpenedAgain() {
        signIn();
        open();
        // The first visit is online and stores today's study, so the offline visit that follows
        // must show the stored copy.
        back();
        offline();
        open();
        assertTrue(pageTexts(0).contains("مقدمة: الراعي الصالح"));
        assertEquals("مقدمة: الراعي الصالح", title());
    }

    @Test
    public void offlineTheStoredStudyOfTodayIsPicked() {
        signIn();
        // Two stored rows differ only in their date, so the assert shows the offline pick lands on
        // the row dated today rather than on yesterday's.
        store("دراسة اليوم", day(0));
        store("دراسة الأمس", day(-1));
        offline();
        open();
        assertTrue(pageTexts(0).contains("دراسة اليوم"));
    }

    @Test
    public void refusedRequestFallsBackToTheStoredStudy() {
        // nanoTime gives a fresh address on each run; paired with a token the server does not
        // accept, the study request is refused.
        String email = "refused" + System.nanoTime() + "@test.example";
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(email, "not-a-token");
        // Launched directly instead of through signIn, so the session just created is the one in
        // use.
        home = (Home) AppRun.launch();
        // Only a study from three days ago is stored, so seeing it proves the refused request fell
        // back to the table even with no row for today.
        store("دراسة سابقة", day(-3));
        open();
        assertTrue(pageTexts(0).contains("دراسة سابقة"));
    }

    @Test
    public void zoomChangesTheCurrentPageAndIsKeptForThePages() {
        signIn();
        open();
        TextView content = (TextView) page(0).getView().findViewById(R.id.tv_content_header);
        float size = content.getTextSize();
        // Each zoom step changes the size by 1. Two zoom-ins give size+2, and the later zoom-out
        // gives size+1; the text_size preference under content follows each step.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        assertEquals(size + 2, content.getTextSize(), 0.01);
        assertEquals(size + 2, home.getSharedPreferences("text_size", 0).getFloat("content", 0), 0.01);
        // Page 2 is built after the zoom, so its size shows that the saved value is applied to
        // pages created later.
        TextView training = (TextView) turnTo(2).getView().findViewById(R.id.tv_content_header);
        assertEquals(size + 2, training.getTextSize(), 0.01);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        // The zoom-out acts on the page now current, and it also updates the stored value.
        assertEquals(size + 1, training.getTextSize(), 0.01);
        assertEquals(size + 1, home.getSharedPreferences("text_size", 0).getFloat("content", 0), 0.01);
    }

    @Test
    public void historyListsPastStudiesNewestFirstAndShowsThePickedOne() {
        signIn();
        open();
        // The refresh icon opens the history list, as the wait that follows shows.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Be2engylakListHistoryActivity
                && ((ListView) AppRun.shown(home).getView().findViewById(R.id.id_bengylak_list_history)).getAdapter() != null);
        ListView list = (ListView) AppRun.shown(home).getView().findViewById(R.id.id_bengylak_list_history);
        // Three past studies are expected, newest first: yesterday, two days ago and a week ago.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(day(-1), list.getAdapter().getItem(0));
        assertEquals(day(-2), list.getAdapter().getItem(1));
        assertEquals(day(-7), list.getAdapter().getItem(2));
        // Picks position 1, the study from two days back; the study screen must then show that
        // study instead of today's.
        list.performItemClick(null, 1, 1);
        shownStudy();
        assertTrue(pageTexts(0).contains("مقدمة: خبز الحياة"));
        assertEquals("مقدمة: خبز الحياة", title());
        assertTrue(turnTo(1) instanceof Be2engylakContentFragment);
        assertTrue(pageTexts(1).contains("الدرس: الجوع الحقيقي"));
    }

    @Test
    public void copyWhatsAppAndShareFromEachPage() {
        signIn();
        AppRun.installWhatsApp(home);
        Be2engylakFragmentActivity screen = open();
        // A shared action bar that a long press on page text makes visible; its buttons act on the
        // page that was long-pressed.
        View bar = screen.getView().findViewById(R.id.share_header);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Expected copy text for each page: title line, newline and body. The third entry has no
        // trailing newline.
        String[] texts = {"مقدمة: الراعي الصالح\nنتأمل اليوم في يوحنا ١٠، حيث يقدّم المسيح نفسه راعيًا يعرف خرافه بأسمائها.\n",
                "الدرس: صوت الراعي\nالخراف تعرف صوت راعيها لأنها تقضي وقتًا معه. كلما قرأنا الإنجيل وصلّينا، صار صوت المسيح مألوفًا لنا وسط أصوات كثيرة.\n",
                "تدريب اليوم\nاقرأ يوحنا ١٠: ١-١٨ بهدوء، واكتب جملة واحدة قالها الراعي عن نفسه."};
        for (int n = 0; n < 3; n++) {
            View text = turnTo(n).getView().findViewById(R.id.tv_content_header);
            text.performLongClick();
            assertEquals(View.VISIBLE, bar.getVisibility());
            screen.getView().findViewById(R.id.copyButtonAction).performClick();
            // Copy puts exactly the page text on the clipboard and confirms with the copied toast.
            assertEquals(texts[n], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(home.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

            // Every action in the loop starts from a fresh long press on the same text.
            text.performLongClick();
            screen.getView().findViewById(R.id.whatsappButtonAction).performClick();
            // The started activity wraps the intent aimed at the messaging app package in its
            // EXTRA_INTENT.
            Intent sent = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.whatsapp", sent.getPackage());
            // The message is the copied text followed by the app's fixed footer lines.
            assertEquals(texts[n] + "\nتطبيق الواحة\nللأندرويد: https://goo.gl/tgnvEs\nللاّيفون: https://goo.gl/jvl0Xp",
                    sent.getStringExtra(Intent.EXTRA_TEXT));

            text.performLongClick();
            screen.getView().findViewById(R.id.shareallButtonAction).performClick();
            // Share-all starts a chooser whose wrapped intent must carry the same text as the
            // messaging share.
            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(sent.getStringExtra(Intent.EXTRA_TEXT),
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
        // A long press on the memorise image followed by copy puts the three text pages together,
        // in page order, with no footer.
        turnTo(3).getView().findViewById(R.id.iv_content).performLongClick();
        screen.getView().findViewById(R.id.copyButtonAction).performClick();
        assertEquals(texts[0] + texts[1] + texts[2], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareFromTheMemorisePageSendsItsImage() {
        signIn();
        Be2engylakFragmentActivity screen = open();
        turnTo(3).getView().findViewById(R.id.iv_content).performLongClick();
        // Drains the activities already started, so the next one read can only come from the
        // share.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        screen.getView().findViewById(R.id.shareallButtonAction).performClick();
        // Peeking waits for the share without removing its intent from the queue, so the intent is
        // still there for the next line.
        AppRun.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent sent = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing from the memorise page sends an image stream, with the verse text leading the
        // message.
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("«أنا هو الراعي الصالح، والراعي الصالح يبذل نفسه عن الخراف» (يوحنا ١٠: ١١)\n"));
    }

    @Test
    public void facebookShareReachesTheSdkWithoutACrash() {
        signIn();
        Be2engylakFragmentActivity screen = open();
        page(0).getView().findViewById(R.id.tv_content_header).performLongClick();
        screen.getView().findViewById(R.id.facebookBtnAction).performClick();
        // The SDK's authentication toast shows the share call reached it; the test only needs it
        // to get there without a crash.
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication with Facebook"));
    }

    @Test
    public void pageLookupByTagFindsTheLivePage() {
        signIn();
        Be2engylakFragmentActivity screen = open();
        for (int n = 0; n < 4; n++) {
            turnTo(n);
            // The private getCurrentBe2engylakFragment is called by reflection and must return the
            // pager position.
            assertEquals(n, (int) ReflectionHelpers.callInstanceMethod(screen, "getCurrentBe2engylakFragment"));
            // The fragment found by the switcher tag ending in the position must be the same
            // object the adapter registered.
            assertSame(page(n), home.getSupportFragmentManager().findFragmentByTag("android:switcher:2131624170:" + n));
        }
    }

    @Test
    public void offlineWithNothingStoredTheStudyOpensWithoutATitle() {
        signIn();
        offline();
        open();
        // With no network and nothing stored, the screen still opens, shows the connection toast
        // and leaves the title empty.
        assertEquals(home.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", title());
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void theMemoriseImageIsSizedOnADensityWithoutItsOwnWidth() {
        signIn();
        open();
        turnTo(3);
        // left before the image arrives
        back();
        // Eight passes of 250 ms of looper time plus 50 ms of real sleep let the pending image
        // load end after the screen is left, before the second visit.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            AppRun.sleep(50);
        }
        open();
        ImageView image = (ImageView) turnTo(3).getView().findViewById(R.id.iv_content);
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
        // The expected width is 290 times the xxxhdpi factor of 4, which is 1160.
        assertEquals(290 * 4, image.getLayoutParams().width);
    }

    @Test
    public void aFacebookPostAfterSharingTheMemorisePageIsTextAndAFailureIsReported() {
        signIn();
        Be2engylakFragmentActivity screen = open();
        // Facebook's graph cannot be reached from here: a signed-in session whose posts fail
        final List<String> posts = new ArrayList<String>();
        // Replaces the screen's facebook field with a stub. It reports a valid session and returns
        // empty JSON for plain requests. Each post records its path and message, then throws
        // IOException.
        ReflectionHelpers.setField(screen, "facebook", new Facebook("1") {
            @Override
            public boolean isSessionValid() {
                return true;
            }

            @Override
            public String request(String path) {
                return "{}";
            }

            @Override
            public String request(String path, Bundle parameters, String method) throws java.io.IOException {
                posts.add(path + " " + parameters.getString("message"));
                throw new java.io.IOException("unreachable");
            }
        });
        turnTo(3).getView().findViewById(R.id.iv_content).performLongClick();
        screen.getView().findViewById(R.id.shareallButtonAction).performClick();
        // The image share has to start first; the post that follows must still go out as text.
        AppRun.idleUntil(() -> shadowOf(home).getNextStartedActivity() != null);
        turnTo(0).getView().findViewById(R.id.tv_content_header).performLongClick();
        screen.getView().findViewById(R.id.facebookBtnAction).performClick();
        AppRun.idleUntil(() -> home.getString(R.string.fb_error).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one post to me/feed carrying page 0's text; the failure then shows both the
        // fb_error toast and the failed-post toast.
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).startsWith("me/feed مقدمة: الراعي الصالح\n"));
        assertTrue(ShadowToast.showedToast("failed to post to wall!"));
    }

    @Test
    public void historyLeftBeforeItsListArrives() {
        signIn();
        Be2engylakFragmentActivity screen = open();
        // Starts the history request and leaves with the back button before its reply arrives.
        // executePendingTransactions applies each fragment change at once.
        screen.refreshBtnAction();
        home.getSupportFragmentManager().executePendingTransactions();
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // After every load finishes, the study must be shown again, and the late reply must not
        // crash it.
        AppRun.idleUntilLoaded();
        shownStudy();
    }
}
