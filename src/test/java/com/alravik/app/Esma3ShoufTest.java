/*
 * Robolectric tests that drive a signed-in Home through the listen (Esma3) and watch (Shouf)
 * screens: today's item, sound and video playback, the offline table, history picks, zoom,
 * sharing, leaving a screen before its reply arrives, and a failed Facebook post. Each test starts
 * from AppRun.signedInHome() and walks the app by clicks, helped by open, back and
 * pickFromHistory, which read the fragment AppRun.shown(home) returns. Loads and playback are
 * asynchronous, so each step hands AppRun.idleUntil the condition that must hold before the next
 * step. The selected items on App are static, so @After clears them so that no pick carries into
 * the next test.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valrilin.beans.Esma3Item;

import java.net.HttpURLConnection;
import java.net.URL;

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
public class Esma3ShoufTest {

    /**
     * The titles of today's listen and watch items; tests compare tv_title with them, both online
     * and offline.
     */
    private static final String LISTEN = "عظة: السلام الداخلي";
    private static final String SEE = "فيلم قصير: الابن الضال";
    private Home home;

    @Before
    public void signIn() {
        home = AppRun.signedInHome();
    }

    /**
     * A selected item left on App would make the next test's screen show it instead of loading
     * today's item.
     */
    @After
    public void clearSelection() {
        App.setSelectedEsma3Item(null);
        App.setSelectedShoufItem(null);
    }

    @Test
    public void esma3ShowsTodaysItemAndPlaysThenPausesItsSound() {
        // Registers the stream URL of today's track with the shadow player, so it can prepare and
        // play it: 1000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "https://api.soundcloud.com/tracks/1011/stream?client_id=alravik-client-id"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // open returns only once tv_title has text, so the item has loaded by the time the title
        // is checked.
        Fragment screen = open(R.id.btn_esmaa, Esma3Activity.class);
        assertEquals(LISTEN, text(screen, R.id.tv_title));
        assertTrue(text(screen, R.id.tv_content).startsWith("كيف يحفظ الله"));

        View play = screen.getView().findViewById(R.id.iv_song);
        play.performClick();
        // Playing starts asynchronously, so this waits for the fragment's mMediaPlayer to exist
        // and play; the second tap on the same view pauses it, checked at once.
        AppRun.idleUntil(() -> player(screen) != null && player(screen).isPlaying());
        play.performClick();
        assertFalse(player(screen).isPlaying());
    }

    @Test
    public void shoufShowsTodaysItemAndItsVideoPlaysInVideoActivity() throws Exception {
        Fragment screen = open(R.id.btn_shouf, ShoufActivity.class);
        assertEquals(SEE, text(screen, R.id.tv_title));
        assertTrue(text(screen, R.id.tv_content).startsWith("قصة الابن الضال"));

        screen.getView().findViewById(R.id.iv_song).performClick();
        // The play tap on the watch screen starts an activity; its intent carries the video id in
        // the "vid" extra.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("shouf-1", intent.getStringExtra("vid"));
        // AppRun.start runs that intent; its VideoView must be given the URL built from the id and
        // be playing.
        VideoView video = (VideoView) AppRun.start(intent).findViewById(R.id.vv_video);
        String uri = shadowOf(video).getVideoURIString();
        assertEquals("https://content.example/videos/shouf-1.mp4", uri);
        assertTrue(video.isPlaying());
        // Opens a connection to that URL to check it answers 200 with the video/mp4 type.
        HttpURLConnection served = (HttpURLConnection) new URL(uri).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());
    }

    @Test
    public void offlineEachScreenShowsWhatItsTableHolds() {
        // One online visit to each screen first fills its table; the backs return to Estmta3 and
        // then to the home screen before the network goes.
        open(R.id.btn_esmaa, Esma3Activity.class);
        back();
        open(R.id.btn_shouf, ShoufActivity.class);
        back();
        back();
        // A null active network makes the app see no connection, so both screens must take their
        // titles from what the table holds.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LISTEN, text(open(R.id.btn_esmaa, Esma3Activity.class), R.id.tv_title));
        back();
        back();
        assertEquals(SEE, text(open(R.id.btn_shouf, ShoufActivity.class), R.id.tv_title));
    }

    @Test
    public void historyListsPastItemsNewestFirstAndShowsThePickedOneOnBothScreens() {
        // The listen history must list these two rows, newest first; row 0 is picked and its title
        // must be shown.
        assertEquals("ترنيمة: ربي يسوع", pickFromHistory(R.id.btn_esmaa, Esma3Activity.class, R.id.id_history_list,
                "ترنيمة: ربي يسوع", "عظة: الغفران", 0));
        back();
        back();
        // The watch screen's history uses the id_shouf list; row 1 is picked here.
        assertEquals("فيلم قصير: الزارع", pickFromHistory(R.id.btn_shouf, ShoufActivity.class, R.id.id_shouf,
                "فيلم قصير: السامري الصالح", "فيلم قصير: الزارع", 1));
    }

    @Test
    public void aSoundLinkThatDoesNotResolveShowsTheSoundMessage() {
        // Row 1 of the listen history is the item whose sound link does not resolve.
        pickFromHistory(R.id.btn_esmaa, Esma3Activity.class, R.id.id_history_list, "ترنيمة: ربي يسوع", "عظة: الغفران", 1);
        ImageView play = (ImageView) AppRun.shown(home).getView().findViewById(R.id.iv_song);
        play.performClick();
        String message = home.getString(R.string.sound);
        AppRun.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // A failed link leaves the play icon dimmed to 0.7 alpha, with no player created.
        assertEquals(0.7f, play.getAlpha(), 0.001);
        assertEquals(null, player(AppRun.shown(home)));
    }

    @Test
    public void zoomInAndOutFromTheActionBarOnBothScreens() {
        for (int button : new int[] {R.id.btn_esmaa, R.id.btn_shouf}) {
            // The same checks run on both screens; the ternary maps each button to its fragment
            // class.
            Fragment screen = open(button, button == R.id.btn_esmaa ? Esma3Activity.class : ShoufActivity.class);
            Menu bar = new RoboMenu(home);
            // Builds and prepares the options menu as the window would, so the zoom items'
            // visibility reflects the shown screen.
            home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, bar);
            home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, bar);
            assertTrue(bar.findItem(R.id.icon_zoomin).isVisible() && bar.findItem(R.id.icon_zoomout).isVisible());
            TextView content = (TextView) screen.getView().findViewById(R.id.tv_content);
            float size = content.getTextSize();
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
            // getTextSize is in pixels: one zoom-in adds 1 and two zoom-outs remove 2, so 30 goes
            // to 31, then to 29.
            assertEquals(size + 1, content.getTextSize(), 0.01);
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
            home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
            assertEquals(size - 1, content.getTextSize(), 0.01);
            back();
            back();
        }
    }

    @Test
    public void shareCopiesAndSendsTheTextWithTheFooterOnBothScreens() {
        // Makes WhatsApp resolvable, so the share flow has its target.
        AppRun.installWhatsApp(home);

        Fragment listen = open(R.id.btn_esmaa, Esma3Activity.class);
        // The expected text is the title, a newline, the content, then the item's link and a
        // newline.
        AppRun.assertShares(home, listen, LISTEN + "\n" + text(listen, R.id.tv_content) + "https://soundcloud.com/alravik/listen-1\n");
        back();
        back();
        Fragment see = open(R.id.btn_shouf, ShoufActivity.class);
        AppRun.assertShares(home, see, SEE + "\n" + text(see, R.id.tv_content) + "https://content.example/watch?v=shouf-1\n");
    }

    @Test
    public void playWithNoItemOrATrackWithoutStreamCrashesNothing() {
        // The current network info is kept so it can be restored after the offline part.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline with an empty table no item is loaded: a tap on play does nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        // The screen is opened by hand, not through open, because open waits for a non-empty title
        // that an empty table never gives.
        AppRun.shown(home).getView().findViewById(R.id.btn_estmta3).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Estmta3Activity);
        AppRun.shown(home).getView().findViewById(R.id.btn_esmaa).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Esma3Activity && AppRun.shown(home).getView() != null);
        AppRun.shown(home).getView().findViewById(R.id.iv_song).performClick();
        // No item, so the tap creates no player.
        assertEquals(null, player(AppRun.shown(home)));
        back();

        // A track SoundCloud does not stream resolves without stream_url: the sound message shows.
        shadowOf(network).setActiveNetworkInfo(online);
        // A selected item makes the listen screen show it, not today's item; its link is the one
        // SoundCloud resolves without a stream.
        App.setSelectedEsma3Item(new Esma3Item(0, "عظة: الصلاة", "-", "https://soundcloud.com/alravik/listen-4", "", "", ""));
        Fragment screen = open(R.id.btn_esmaa, Esma3Activity.class);
        ImageView play = (ImageView) screen.getView().findViewById(R.id.iv_song);
        play.performClick();
        AppRun.idleUntil(() -> home.getString(R.string.sound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0.7f, play.getAlpha(), 0.001);
        assertEquals(null, player(screen));
        back();

        App.setSelectedEsma3Item(null);
        // With the selection cleared, the screen loads today's item again; after
        // AppRun.playThenLeave the fragment's player field must be null.
        Fragment left = open(R.id.btn_esmaa, Esma3Activity.class);
        AppRun.playThenLeave(home);
        assertEquals(null, player(left));
    }

    @Test
    public void leavingAScreenOrItsHistoryBeforeTheReplyCrashesNothing() {
        // The valid token is kept so each round can pass it to AppRun.leaveBeforeTheReply.
        String token = App.getUserAuth();
        AppRun.shown(home).getView().findViewById(R.id.btn_estmta3).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof Estmta3Activity);
        for (int button : new int[] {R.id.btn_esmaa, R.id.btn_shouf}) {
            // Each screen is tried with a valid token and with a refused one, so both a successful
            // and a failed reply land after the screen is gone.
            for (String auth : new String[] {token, "not-a-token"}) {
                App.setUserAuth(auth);
                AppRun.shown(home).getView().findViewById(button).performClick();
                // The screen is left before its load reply arrives; then it is opened again and
                // its history refresh is left the same way.
                AppRun.leaveBeforeTheReply(home, token);
                open(button, button == R.id.btn_esmaa ? Esma3Activity.class : ShoufActivity.class);
                // Set again so the refresh request also goes out with this round's token.
                App.setUserAuth(auth);
                home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
                AppRun.leaveBeforeTheReply(home, token);
                // Lets the outstanding replies land with no screen to receive them.
                AppRun.idleUntilLoaded();
                back();
            }
        }
    }

    @Test
    public void aFailedFacebookPostShowsItsMessagesOnBothScreensAndNoneOnceLeft() {
        // A saved session, so a tap posts; the post fails, as Facebook cannot be reached from here.
        home.getSharedPreferences(Esma3Activity.FACEBOOK_PREFS, Context.MODE_PRIVATE).edit()
                .putString("access_token", "a-token")
                .putLong("expires_in", System.currentTimeMillis() + 86400000L).commit();
        // The expiry is one day (86,400,000 ms) past now, so the saved session is not expired when
        // the button is tapped.
        for (int button : new int[] {R.id.btn_esmaa, R.id.btn_shouf}) {
            Fragment screen = open(button, button == R.id.btn_esmaa ? Esma3Activity.class : ShoufActivity.class);
            // The tap posts at once from the saved session; the failure must show both the
            // fb_error toast and the wall message.
            screen.getView().findViewById(R.id.facebookBtnAction).performClick();
            AppRun.idleUntil(() -> ShadowToast.showedToast(home.getString(R.string.fb_error)));
            assertTrue(ShadowToast.showedToast("failed to post to wall!"));
            // Clears the toast counts, so the second tap's check sees only toasts shown after the
            // screen is popped.
            ShadowToast.reset();
            screen.getView().findViewById(R.id.facebookBtnAction).performClick();
            // The fragment leaves before the post fails; after 2000 ms idle, no toast may have
            // been shown.
            home.getSupportFragmentManager().popBackStackImmediate();
            AppRun.idleFor(2000);
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    /** Opens a screen from the history list its refresh item shows, checks the list, picks a row: the title shown. */
    private String pickFromHistory(int button, Class<?> screen, int listId, String first, String second, int pick) {
        // The refresh menu item leads to the screen's history list; the wait holds until that list
        // exists and has its adapter.
        open(button, screen);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        AppRun.idleUntil(() -> AppRun.shown(home).getView() != null && AppRun.shown(home).getView().findViewById(listId) != null
                && ((ListView) AppRun.shown(home).getView().findViewById(listId)).getAdapter() != null);
        ListView list = (ListView) AppRun.shown(home).getView().findViewById(listId);
        // The adapter's items are titles, compared directly with the expected strings.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, list.getAdapter().getItem(0));
        assertEquals(second, list.getAdapter().getItem(1));
        // Position and id are both the picked index; picking returns to the screen class, whose
        // title is returned.
        list.performItemClick(null, pick, pick);
        AppRun.idleUntil(() -> screen.isInstance(AppRun.shown(home)));
        return text(AppRun.shown(home), R.id.tv_title);
    }

    /** Opens Estmta3Activity from the home screen, then the screen its button leads to. */
    private Fragment open(int button, Class<?> screen) {
        // Goes through Estmta3 only when it is not already shown, so open works from the home
        // screen and after a single back.
        if (!(AppRun.shown(home) instanceof Estmta3Activity)) {
            AppRun.shown(home).getView().findViewById(R.id.btn_estmta3).performClick();
            AppRun.idleUntil(() -> AppRun.shown(home) instanceof Estmta3Activity);
        }
        AppRun.shown(home).getView().findViewById(button).performClick();
        // Waits for the right fragment class with a view and a non-empty title, so callers can
        // read the loaded item.
        AppRun.idleUntil(() -> screen.isInstance(AppRun.shown(home)) && AppRun.shown(home).getView() != null
                && text(AppRun.shown(home), R.id.tv_title).length() > 0);
        return AppRun.shown(home);
    }

    /** The device's back key: the shown screen's key listener, else the activity. */
    private void back() {
        Fragment shown = AppRun.shown(home);
        // dispatchKeyEvent returns true when the fragment's key listener consumed the key;
        // otherwise the activity handles back.
        if (!shown.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            home.onBackPressed();
        }
        // Waits until a different fragment is shown, so each back must change the screen.
        AppRun.idleUntil(() -> AppRun.shown(home) != shown);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(Fragment screen) {
        // Reads the fragment's private player by reflection; null means no player was created, or
        // it was dropped.
        return ReflectionHelpers.getField(screen, "mMediaPlayer");
    }
}
