/*
 * Robolectric tests that drive a signed-in Home activity through its drawer, home-screen buttons,
 * on-screen back buttons, action bar and a pending reminder. Each check looks at the fragment
 * AppRun.shown reports after a step. signIn builds a fresh signed-in Home before every test. The
 * helpers tap and drawer perform one click, wait with AppRun.idleUntilLoaded and return the
 * fragment then shown, so tests can compare its class directly.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.alravik.app.model.NavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Replaced before every test by signIn, and replaced again by the reminder test, which
     * launches its own Home.
     */
    private Home home;

    @Before
    public void signIn() {
        home = AppRun.signedInHome();
    }

    /**
     * The id is looked up inside the currently shown fragment's view, so it must belong to that
     * screen; the returned fragment is whatever is shown once loading has settled.
     */
    private Fragment tap(int id) {
        AppRun.shown(home).getView().findViewById(id).performClick();
        AppRun.idleUntilLoaded();
        return AppRun.shown(home);
    }

    /**
     * A fresh row view is built from the adapter and passed as the clicked view, with both
     * position and id set to the row index.
     */
    private Fragment drawer(int row) {
        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idleUntilLoaded();
        return AppRun.shown(home);
    }

    @Test
    public void drawerRowsOpenTheirScreensEachWithItsOwnIcon() {
        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        // The loop compares row 0's icon with rows 1 to 4 only, so it shows row 0 differs from
        // each other row, not that rows 1 to 4 differ among themselves.
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 1; i < 5; i++) {
            assertNotEquals(((NavDrawerItem) list.getAdapter().getItem(0)).getIcon(), ((NavDrawerItem) list.getAdapter().getItem(i)).getIcon());
        }
        // Indexed by drawer row: row 0 opens MainActivity and row 4 opens MoreActivity.
        Class<?>[] screens = {MainActivity.class, AgpyaList.class, BookType.class, MailBoxActivity.class, MoreActivity.class};
        // Row 0 is visited last, so MainActivity is reopened after leaving it. The title check
        // after every row shows the action bar keeps the app name whatever screen is open.
        for (int row : new int[] {1, 2, 3, 4, 0}) {
            assertEquals(screens[row], drawer(row).getClass());
            assertEquals(home.getString(R.string.app_name_no_space), home.getActionBar().getTitle());
        }
    }

    @Test
    public void homeScreenOpensEachSectionAndBackReturnsToIt() {
        // Parallel to sections: the button at index i must open the class at index i, and back
        // must then return to MainActivity.
        int[] buttons = {R.id.btn_e3raf, R.id.btn_be2engylak, R.id.btn_bknestak, R.id.btn_belma3refa, R.id.btn_es2al,
                R.id.btn_ektany, R.id.btn_estmta3, R.id.btn_ettamen, R.id.btn_salaty};
        Class<?>[] sections = {E3rafActivity.class, Be2engylakFragmentActivity.class, BknestakActivity.class,
                Belma3refaActivity.class, Es2alActivity.class, EktanyActivity.class, Estmta3Activity.class,
                EttamenActivity.class, SalatyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(sections[i], tap(buttons[i]).getClass());
            home.onBackPressed();
            // The condition is true from the start; the call just lets queued work run before the
            // next assertion.
            AppRun.idleUntil(() -> true);
            assertTrue(AppRun.shown(home) instanceof MainActivity);
        }
    }

    @Test
    public void onScreenBackButtonsLeaveTheirScreens() {
        // These five screens have a back button that leads straight to MainActivity.
        for (int button : new int[] {R.id.btn_e3raf, R.id.btn_ektany, R.id.btn_es2al, R.id.btn_ettamen, R.id.btn_salaty}) {
            tap(button);
            assertTrue(tap(R.id.btn_back) instanceof MainActivity);
        }
        // Estmta3, then Shouf, then its history screen builds a three-deep stack, which the three
        // back taps below unwind in reverse order.
        tap(R.id.btn_estmta3);
        tap(R.id.btn_shouf);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        // The history screen is awaited first and its content second, so btn_back is looked up in
        // a loaded view.
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof ShoufListHistoryActivity);
        AppRun.idleUntilLoaded();
        assertTrue(tap(R.id.btn_back) instanceof ShoufActivity);
        assertTrue(tap(R.id.btn_back) instanceof Estmta3Activity);
        assertTrue(tap(R.id.btn_back) instanceof MainActivity);
        // Shows that the last back tap stayed inside Home rather than finishing the activity.
        assertFalse(home.isFinishing());
    }

    @Test
    public void moreOpensContactUsWhoseLinksOpenTheirAddresses() {
        // Row 4 is the More screen, as the drawer test's screens array shows.
        drawer(4);
        assertTrue(tap(R.id.btn_contact_us) instanceof ContactUsActivity);
        int[][] links = {{R.id.anbaMosuaYTAction, R.string.anba_mosua_yt_url}, {R.id.anbaMosuaTWAction, R.string.anba_mosua_tw_url},
                {R.id.anbaRafaelTWAction, R.string.anba_rafael_tw_url}, {R.id.anbaRafaelFBAction, R.string.anba_rafael_fb_url},
                {R.id.alravikWebAction, R.string.alravik_web_url}, {R.id.alravikYTAction, R.string.alravik_yt_url},
                {R.id.alravikTWAction, R.string.alravik_tw_url}, {R.id.alravikFBAction, R.string.alravik_fb_url},
                {R.id.mahraganWebAction, R.string.mahragan_web_url}, {R.id.mahraganYTAction, R.string.mahragan_yt_url},
                {R.id.mahraganTWAction, R.string.mahragan_tw_url}, {R.id.mahraganFBAction, R.string.mahragan_fb_url},
                {R.id.tefolaFBAction, R.string.tefola_fb_url}, {R.id.e3dadayFBAction, R.string.e3daday_fb_url},
                {R.id.thanwayFBAction, R.string.thanway_fb_url}, {R.id.gam3aFBAction, R.string.gam3a_fb_url}};
        // Each pair is a view id and the string resource holding its expected address.
        // getNextStartedActivity takes the intent off the shadow's queue, so each pass sees only
        // the intent started by its own click.
        for (int[] link : links) {
            AppRun.shown(home).getView().findViewById(link[0]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(home.getString(link[1]), opened.getDataString());
        }
    }

    @Test
    public void listenAndWatchButtonsOpenEsma3AndShouf() {
        tap(R.id.btn_estmta3);
        assertTrue(tap(R.id.btn_esmaa) instanceof Esma3Activity);
        // Back from Esma3 returns to Estmta3, so btn_shouf is found in that screen's view.
        home.onBackPressed();
        AppRun.idleUntil(() -> true);
        assertTrue(tap(R.id.btn_shouf) instanceof ShoufActivity);
    }

    @Test
    public void actionBarShowsTheItemsAScreenAsksForAndHandsTapsToIt() {
        // One menu is created once and prepared again after each screen change. On the home screen
        // the zoom-in item is hidden; once Belma3refa is shown, zoom-in and refresh become
        // visible.
        Menu menu = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.icon_zoomin).isVisible());

        tap(R.id.btn_belma3refa);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.icon_zoomin).isVisible());
        assertTrue(menu.findItem(R.id.icon_refresh).isVisible());
        // The refresh tap is handed to the shown screen, which opens its list history.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        AppRun.idleUntil(() -> true);
        assertTrue(AppRun.shown(home) instanceof Belma3refaListHistoryActivity);
    }

    @Test
    public void aPendingReminderShowsTheKeptFeelingOnHome() {
        // The stored "felling_id" of 3 and NOTIFICATION_ID of 2 are set before a new Home
        // launches, so the launch takes the reminder path. The test expects 3 passed on as the
        // "FeelingId" argument and NOTIFICATION_ID left at 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("felling_id", 3).commit();
        EtammenBroadCast.NOTIFICATION_ID = 2;
        home = (Home) AppRun.launch();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof EttamenMsgActivity);
        assertEquals(3, AppRun.shown(home).getArguments().getInt("FeelingId"));
        assertEquals(1, EtammenBroadCast.NOTIFICATION_ID);
    }
}
