/*
 * Robolectric tests for two single-item daily screens opened from home by btn_belma3refa and
 * btn_bknestak, each showing one fetched or stored item. The first screen shows a title, content,
 * quote and image; the second shows a title, content and a playable sound. Every test starts
 * signed in through signIn, and clearSelection resets the first screen's selected item afterwards.
 * The open helper clicks a home button and waits until the wanted screen shows a non-empty title,
 * which is where both online and offline loads are checked. Offline and fallback tests seed each
 * screen's local table and then cut the network.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilin.app.model.Eshba3BLm3refaDataSource;
import com.valrilin.app.model.Eshba3BknestakDataSource;
import com.valrilin.beans.Eshba3Blm3rfaItem;
import com.valrilin.beans.Eshba3BknestakItem;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Belma3refaBknestakTest {

    /**
     * Titles that today's online items carry; the offline tests expect the same titles, which
     * shows that the first visit stored them.
     */
    private static final String POST = "الحق يحرّر";
    private static final String RITUAL = "لحن أومونوجينيس";
    private Home home;

    @Before
    public void signIn() {
        home = AppRun.signedInHome();
    }

    @After
    public void clearSelection() {
        // Resets App's selected item for the first screen after each test, so a history pick
        // cannot carry into the next test.
        App.setSelectedBelma3refaItem(null);
    }

    @Test
    public void belma3refaShowsTodaysPostWithTitleTextQuoteAndImage() {
        Fragment screen = open(R.id.btn_belma3refa, Belma3refaActivity.class);
        assertEquals(POST, text(screen, R.id.tv_title));
        assertTrue(text(screen, R.id.tv_content).startsWith("المعرفة الحقيقية"));
        assertEquals("«وتعرفون الحق، والحق يحرركم» (يوحنا ٨: ٣٢)", text(screen, R.id.tv_witness));
        ImageView image = (ImageView) screen.getView().findViewById(R.id.iv_content);
        // Picasso batches its results on its own thread for 200 ms: let that time pass.
        AppRun.idleUntil(() -> {
            // Steps of 100 ms, so two passes cover one 200 ms batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void bknestakShowsTodaysRitualAndPlaysThenPausesItsSound() {
        // Registers the stream address the screen requests with the shadow player, as a 1000 ms
        // track with no prepare delay, so play can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "https://api.soundcloud.com/tracks/1001/stream?client_id=alravik-client-id"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Fragment screen = open(R.id.btn_bknestak, BknestakActivity.class);
        assertEquals(RITUAL, text(screen, R.id.tv_title));
        assertTrue(text(screen, R.id.tv_content).startsWith("لحن يُرتَّل"));

        View play = screen.getView().findViewById(R.id.iv_song);
        play.performClick();
        // The wait covers the player being created and started by the first tap; the second tap
        // must pause that same player.
        AppRun.idleUntil(() -> player(screen) != null && player(screen).isPlaying());
        play.performClick();
        assertFalse(player(screen).isPlaying());
    }

    @Test
    public void offlineEachScreenShowsWhatItsTableHolds() {
        // Both screens are visited once online, so their tables hold today's items before the
        // network is cut.
        open(R.id.btn_belma3refa, Belma3refaActivity.class).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        open(R.id.btn_bknestak, BknestakActivity.class).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);

        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(POST, text(open(R.id.btn_belma3refa, Belma3refaActivity.class), R.id.tv_title));
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        assertEquals(RITUAL, text(open(R.id.btn_bknestak, BknestakActivity.class), R.id.tv_title));
    }

    @Test
    public void aRefusedRequestFallsBackToTheStoredRitual() {
        open(R.id.btn_bknestak, BknestakActivity.class).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        // A token the server refuses; the ritual stored by the first visit must still show.
        App.setUserAuth("not-a-token");
        assertEquals(RITUAL, text(open(R.id.btn_bknestak, BknestakActivity.class), R.id.tv_title));
    }

    @Test
    public void bknestakPicksTheStoredItemWhoseDatesCoverToday() {
        Eshba3BknestakDataSource table = new Eshba3BknestakDataSource(home);
        table.open();
        // Three rows whose dates make one ended, one current and one upcoming; offline the screen
        // must pick the current one.
        table.insert(new Eshba3BknestakItem(0, "منتهٍ", "-", "u", day(-9), day(-10), day(-1)));
        table.insert(new Eshba3BknestakItem(0, "اليوم", "-", "u", day(0), day(-1), day(0)));
        table.insert(new Eshba3BknestakItem(0, "قادم", "-", "u", day(1), day(0), day(9)));
        table.close();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("اليوم", text(open(R.id.btn_bknestak, BknestakActivity.class), R.id.tv_title));
    }

    @Test
    public void offlineWithNoItemForTodayEachScreenShowsTheOneItsTableHolds() {
        // Neither table has an item for today, yet each screen must still fall back to the single
        // row it holds.
        Eshba3BLm3refaDataSource posts = new Eshba3BLm3refaDataSource(home, "eshba_blmarefa");
        posts.open();
        posts.insert(new Eshba3Blm3rfaItem(0, "منشور الأمس", "-", "", "", day(-1), day(-2)));
        posts.close();
        Eshba3BknestakDataSource rituals = new Eshba3BknestakDataSource(home);
        rituals.open();
        rituals.insert(new Eshba3BknestakItem(0, "لحن منتهٍ", "-", "u", day(-9), day(-10), day(-1)));
        rituals.close();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("منشور الأمس", text(open(R.id.btn_belma3refa, Belma3refaActivity.class), R.id.tv_title));
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        assertEquals("لحن منتهٍ", text(open(R.id.btn_bknestak, BknestakActivity.class), R.id.tv_title));
    }

    @Test
    public void belma3refaHistoryListsPastPostsNewestFirstAndShowsThePickedOne() {
        open(R.id.btn_belma3refa, Belma3refaActivity.class);
        // The refresh icon opens this screen's history list.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Belma3refaListHistoryActivity
                && list(R.id.id_belma3refa_list).getAdapter() != null);
        ListView list = list(R.id.id_belma3refa_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each entry is the title, a newline and the date, newest first.
        assertEquals("سراج لرجلي\n" + day(-1), list.getAdapter().getItem(0));
        assertEquals("نمو في النعمة\n" + day(-3), list.getAdapter().getItem(1));

        // Picking position 1 reopens the screen on that older post.
        list.performItemClick(null, 1, 1);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Belma3refaActivity);
        assertEquals("نمو في النعمة", text(AppRun.shown(home), R.id.tv_title));
    }

    @Test
    public void zoomInAndOutFromTheActionBarOnBothScreens() {
        for (int button : new int[] {R.id.btn_belma3refa, R.id.btn_bknestak}) {
            Fragment screen = open(button, button == R.id.btn_belma3refa ? Belma3refaActivity.class : BknestakActivity.class);
            // Builds and prepares the options menu the way the activity would, so the zoom icons'
            // visibility can be checked on this screen.
            Menu bar = new RoboMenu(home);
            home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, bar);
            home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, bar);
            assertTrue(bar.findItem(R.id.icon_zoomin).isVisible() && bar.findItem(R.id.icon_zoomout).isVisible());
            TextView content = (TextView) screen.getView().findViewById(R.id.tv_content);
            float size = content.getTextSize();
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
            // One step per tap: a zoom-in gives size+1, and the two zoom-outs that follow end at
            // size-1.
            assertEquals(size + 1, content.getTextSize(), 0.01);
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
            assertEquals(size - 1, content.getTextSize(), 0.01);
            screen.getView().findViewById(R.id.btn_back).performClick();
            AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        }
    }

    @Test
    public void shareCopiesAndSendsTheTextWithTheFooterOnBothScreens() {
        AppRun.installWhatsApp(home);
        Fragment post = open(R.id.btn_belma3refa, Belma3refaActivity.class);
        // Expected share text for the post: title, newline, content, quote and a trailing newline.
        AppRun.assertShares(home, post, POST + "\n" + text(post, R.id.tv_content) + text(post, R.id.tv_witness) + "\n");
        post.getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        Fragment ritual = open(R.id.btn_bknestak, BknestakActivity.class);
        // For the ritual, the content is followed by the track page address rather than a quote.
        AppRun.assertShares(home, ritual, RITUAL + "\n" + text(ritual, R.id.tv_content) + "https://soundcloud.com/alravik/ritual-1\n");
    }

    @Test
    public void leavingBknestakOrBelma3refaHistoryBeforeTheReplyCrashesNothing() {
        String token = App.getUserAuth();
        // Runs twice, once with the real token and once with a refused one; the real token is
        // passed to leaveBeforeTheReply both times.
        for (String auth : new String[] {token, "not-a-token"}) {
            App.setUserAuth(auth);
            AppRun.shown(home).getView().findViewById(R.id.btn_bknestak).performClick();
            AppRun.leaveBeforeTheReply(home, token);
            open(R.id.btn_belma3refa, Belma3refaActivity.class);
            // The token is set again before the history request, as it was before the first
            // screen.
            App.setUserAuth(auth);
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
            AppRun.leaveBeforeTheReply(home, token);
            // All pending loads finish after the screens were left; then back returns home.
            AppRun.idleUntilLoaded();
            AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
            AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
        }
    }

    @Test
    public void playWithNoRitualOrATrackWithoutStreamCrashesNothing() {
        // Offline with an empty table no ritual is loaded: a tap on play does nothing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.shown(home).getView().findViewById(R.id.btn_bknestak).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof BknestakActivity && AppRun.shown(home).getView() != null);
        AppRun.shown(home).getView().findViewById(R.id.iv_song).performClick();
        // With no ritual loaded, the play tap creates no player.
        assertEquals(null, player(AppRun.shown(home)));
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);

        // A track SoundCloud does not stream resolves without stream_url: the sound message shows.
        Eshba3BknestakDataSource table = new Eshba3BknestakDataSource(home);
        table.open();
        table.insert(new Eshba3BknestakItem(0, "عظة: الصلاة", "-", "https://soundcloud.com/alravik/listen-4", day(0), day(-1), day(0)));
        table.close();
        Fragment screen = open(R.id.btn_bknestak, BknestakActivity.class);
        ImageView play = (ImageView) screen.getView().findViewById(R.id.iv_song);
        play.performClick();
        AppRun.idleUntil(() -> home.getString(R.string.sound).equals(ShadowToast.getTextOfLatestToast()));
        // When the track has no stream, the play icon stays dimmed at 0.7 alpha and no player is
        // kept.
        assertEquals(0.7f, play.getAlpha(), 0.001);
        assertEquals(null, player(screen));
        screen.getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);

        Fragment left = open(R.id.btn_bknestak, BknestakActivity.class);
        // After AppRun.playThenLeave, the screen that was left must hold no player.
        AppRun.playThenLeave(home);
        assertEquals(null, player(left));
    }

    private Fragment open(int button, Class<?> screen) {
        AppRun.shown(home).getView().findViewById(button).performClick();
        // A non-empty title marks the item as loaded, so callers can read its fields at once.
        AppRun.idleUntil(() -> screen.isInstance(AppRun.shown(home)) && AppRun.shown(home).getView() != null
                && text(AppRun.shown(home), R.id.tv_title).length() > 0);
        return AppRun.shown(home);
    }

    private ListView list(int id) {
        return (ListView) AppRun.shown(home).getView().findViewById(id);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(Fragment screen) {
        // Reads the screen's private mMediaPlayer field by reflection; it is null when no player
        // exists.
        return ReflectionHelpers.getField(screen, "mMediaPlayer");
    }

    private static String day(int offset) {
        // ISO date offset from today, in the same yyyy-MM-dd form as the dates the rows and the
        // history list use.
        return LocalDate.now().plusDays(offset).toString();
    }
}
