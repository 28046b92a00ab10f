/*
 * Robolectric tests of the hour-prayer screen, run against the stub server. Each test starts from
 * a signed-in Home made in signIn, opens the prayer through openPrayer and reads pager pages
 * through page. prayerOfTheHour repeats the app's hour rule so a test knows which prayer the
 * server sends. seed reads that prayer from the same agpeya.json the server serves, which gives
 * the expected titles and sound links. Every click or page change idles the main looper so posted
 * work and fragment transactions run before the next check. openPrayer also waits for the pager's
 * adapter, which stays null while no prayer has loaded (aRefusedTokenGivesNoPages relies on that).
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrilin.adapters.AgpyeAdapter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrayerTest {

    /**
     * Set fresh before each test; every helper and test reaches the shown screen through it.
     */
    private Home home;

    @Before
    public void signIn() {
        home = AppRun.signedInHome();
    }

    /** The prayer the rule gives for the current hour: before 14:00 prime, before 18:00 vespers, else compline. */
    private static String prayerOfTheHour() {
        // Uses the test JVM's local clock: 15:30 gives HOUR_OF_DAY 15, which is not below 14 but
        // is below 18, so vespers_prayer.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 14 ? "prime_prayer" : hour < 18 ? "vespers_prayer" : "compline_prayer";
    }

    /** The server's seed for one prayer. */
    private static JsonObject seed(String prayer) throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root. The file keeps static1..3 as arrays, which the server turns into prayer1..
        // objects, so a list part here is read element by element.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/agpeya.json")), StandardCharsets.UTF_8);
        // getAsJsonObject gives null when the seed has no such prayer, and the callers then fail
        // on their first get.
        return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(prayer);
    }

    private void tap(int id) {
        // Clicks a view inside the screen AppRun.shown reports, then idles the main looper so the
        // work the click posted, and any fragment transaction it began, runs before the caller
        // checks.
        AppRun.shown(home).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AgpyaActivity openPrayer() {
        // Two steps: btn_salaty on Home shows the prayer menu, and its btn_aalamny_asaly opens the
        // prayer of the hour.
        home.findViewById(R.id.btn_salaty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.btn_aalamny_asaly);
        final AgpyaActivity agpya = (AgpyaActivity) AppRun.shown(home);
        // Waiting for the adapter means the prayer has arrived, so every page exists for the
        // caller.
        AppRun.idleUntil(() -> pager(agpya).getAdapter() != null);
        return agpya;
    }

    private static ViewPager pager(AgpyaActivity agpya) {
        return (ViewPager) agpya.getView().findViewById(R.id.pager);
    }

    private static Fragment page(AgpyaActivity agpya, int position) {
        // Passing false turns off smooth scrolling, so the page becomes current at once. The idle
        // lets the adapter create and attach its fragment before it is looked up.
        pager(agpya).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // getRegisteredFragment gives the fragment the adapter holds for that position. ViewPager
        // keeps only pages near the current one, which is why the position is made current first.
        return ((AgpyeAdapter) pager(agpya).getAdapter()).getRegisteredFragment(position);
    }

    private static TextView title(Fragment page) {
        return (TextView) page.getView().findViewById(R.id.tv_title_header);
    }

    @Test
    public void theHourPrayerPagesThroughWhatTheServerHoldsThenTheNotesAndBiblePages() throws Exception {
        home.findViewById(R.id.btn_salaty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String prayer = prayerOfTheHour();
        // The menu label follows the same hour rule: prime, vespers and compline map to the bakar,
        // gorob and noom strings.
        int label = prayer.equals("prime_prayer") ? R.string.aalamny_asaly_bakar
                : prayer.equals("vespers_prayer") ? R.string.aalamny_asaly_gorob : R.string.aalamny_asaly_noom;
        assertEquals(home.getString(label),
                ((TextView) AppRun.shown(home).getView().findViewById(R.id.txt_aalamny_asaly)).getText().toString());
        // Goes back to Home so openPrayer can click btn_salaty again from the start.
        home.getSupportFragmentManager().popBackStackImmediate();
        AgpyaActivity agpya = openPrayer();
        JsonObject seed = seed(prayer);
        List<String> expected = new ArrayList<String>();
        // The order of these parts is the page order the pager must show, and a part holding a
        // list adds one page per element. For example, single hymn_a and hymn_b objects plus a
        // three-element static1 give five pages so far.
        for (String part : new String[] {"hymn_a", "hymn_b", "static1", "psalm_a", "psalm_b", "static2", "mercy",
                "static3", "praise", "free"}) {
            JsonElement e = seed.get(part);
            if (e.isJsonArray()) {
                for (JsonElement p : (JsonArray) e) expected.add(p.getAsJsonObject().get("title").getAsString());
            } else {
                expected.add(e.getAsJsonObject().get("title").getAsString());
            }
        }
        int count = pager(agpya).getAdapter().getCount();
        // Two pages follow the prayer's own: the notes page and the Bible page, checked below at
        // count - 2 and count - 1.
        assertEquals(expected.size() + 2, count);
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), title(page(agpya, i)).getText().toString());
        }
        final ImageView image = (ImageView) page(agpya, 0).getView().findViewById(R.id.iv_image);
        // The first page's image is set later, not while the page is built, so the test waits for
        // the drawable instead of checking at once.
        AppRun.idleUntil(() -> image.getDrawable() != null);
        assertTrue(page(agpya, count - 2) instanceof GotoNotesFragment);
        assertTrue(page(agpya, count - 1) instanceof GotoB2engylakFragment);
    }

    @Test
    public void aRefusedTokenGivesNoPages() {
        // The server's tokens are 15 random bytes in unpadded Base64url, 20 characters long. This
        // 13-character token matches no account, so the prayer request is refused with 401.
        App.setUserAuth("refused-token");
        home.findViewById(R.id.btn_salaty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.btn_aalamny_asaly);
        AgpyaActivity agpya = (AgpyaActivity) AppRun.shown(home);
        // Waiting for the latest dialog to close gives the refused request time to end before the
        // adapter is checked.
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(pager(agpya).getAdapter());
        // Zooming with no pages must not throw. No assertion follows, so an exception here is what
        // fails the test.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
    }

    @Test
    public void zoomChangesThePagesTextSizeAndKeepsIt() {
        AgpyaActivity agpya = openPrayer();
        TextView title = title(page(agpya, 0));
        TextView body = (TextView) page(agpya, 0).getView().findViewById(R.id.tv_content_header);
        float titleSize = title.getTextSize(), bodySize = body.getTextSize();
        // Each zoom-in adds 1 px to both sizes (getTextSize is in pixels). Two taps give +2, so 20
        // px becomes 22 px, and the single zoom-out below brings it back to +1.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        assertEquals(titleSize + 2, title.getTextSize(), 0.01);
        assertEquals(bodySize + 2, body.getTextSize(), 0.01);
        // The new sizes are stored in the text_size preferences under title and content, and pages
        // made later take them from there.
        assertEquals(titleSize + 2, home.getSharedPreferences("text_size", Context.MODE_PRIVATE).getFloat("title", 0), 0.01);
        assertEquals(bodySize + 2, home.getSharedPreferences("text_size", Context.MODE_PRIVATE).getFloat("content", 0), 0.01);
        // Page 1 is read after the zoom, so it must show the stored size too.
        assertEquals(titleSize + 2, title(page(agpya, 1)).getTextSize(), 0.01);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        assertEquals(titleSize + 1, title(page(agpya, 1)).getTextSize(), 0.01);
        assertEquals(titleSize + 1, home.getSharedPreferences("text_size", Context.MODE_PRIVATE).getFloat("title", 0), 0.01);
    }

    /**
     * What resolve.json gives for a link: the host gets the stream ready for MediaPlayer, as a device would, in
     * preparing ms.
     */
    private static void streamReady(String link, int preparing) throws Exception {
        // The same client_id resource is appended to the stream URL below, so the registered
        // source matches what the app plays.
        String clientId = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.client_id);
        // stubs/hosts sends api.soundcloud.com to the stub server, so this asks it for the link's
        // stream_url.
        URL resolve = new URL("https://api.soundcloud.com/resolve.json?url=" + URLEncoder.encode(link, "UTF-8")
                + "&client_id=" + clientId);
        String streamUrl;
        try (InputStream in = resolve.openStream()) {
            streamUrl = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("stream_url").getAsString();
        }
        // ShadowMediaPlayer plays only data sources it holds media info for, so the source must
        // equal the app's URL exactly: stream_url plus ?client_id=. MediaInfo(1000, preparing)
        // describes a 1000 ms track that takes preparing ms to get ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl + "?client_id=" + clientId),
                new ShadowMediaPlayer.MediaInfo(1000, preparing));
    }

    @Test
    public void theSoundButtonPlaysThePagesTrackAndASecondTapPauses() throws Exception {
        AgpyaActivity agpya = openPrayer();
        Fragment first = page(agpya, 0);
        ImageButton sound = (ImageButton) agpya.getView().findViewById(R.id.btn_sound);
        assertEquals(View.VISIBLE, sound.getVisibility());
        // hymn_a is the part shown on page 0, so its link is the track the first page plays. 0 ms
        // of preparing makes it ready as soon as the looper runs.
        streamReady(seed(prayerOfTheHour()).getAsJsonObject("hymn_a").get("url").getAsString(), 0);
        sound.performClick();
        // mMediaPlayer is a private field of the fragment, read by reflection; it is null until
        // the first tap creates the player.
        AppRun.idleUntil(() -> ReflectionHelpers.getField(first, "mMediaPlayer") != null
                && ((MediaPlayer) ReflectionHelpers.getField(first, "mMediaPlayer")).isPlaying());
        // The same button now pauses, so isPlaying reads false on the same player.
        sound.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(first, "mMediaPlayer")).isPlaying());
    }

    @Test
    public void turningTheDeviceWhileTheTrackPreparesReleasesItsPlayer() throws Exception {
        // As on a device, a player in a state that cannot take a call throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        AgpyaActivity agpya = openPrayer();
        Fragment first = page(agpya, 0);
        // With 5000 ms of preparing, the recreate below arrives while the player is still
        // preparing, the state in which ASSERT makes a wrong call throw.
        streamReady(seed(prayerOfTheHour()).getAsJsonObject("hymn_a").get("url").getAsString(), 5000);
        agpya.getView().findViewById(R.id.btn_sound).performClick();
        AppRun.idleUntil(() -> ReflectionHelpers.getField(first, "mMediaPlayer") != null);
        // Recreating Home tears down and rebuilds its fragments, as a rotation does. The first
        // page's fragment must release its player and clear mMediaPlayer without a call that
        // throws.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(first, "mMediaPlayer"));
    }

    @Test
    public void pagesWithoutALinkHaveNoSoundButton() {
        AgpyaActivity agpya = openPrayer();
        // btn_sound belongs to the prayer screen, not to a page, so one view is checked as the
        // current page changes.
        View sound = agpya.getView().findViewById(R.id.btn_sound);
        // Positions 1, 2 and count - 4 are pages whose seed parts carry no url, so the shared
        // button is hidden on each.
        page(agpya, 1);
        assertEquals(View.GONE, sound.getVisibility());
        page(agpya, 2);
        assertEquals(View.GONE, sound.getVisibility());
        page(agpya, pager(agpya).getAdapter().getCount() - 4);
        assertEquals(View.GONE, sound.getVisibility());
    }

    @Test
    public void aLinkSoundCloudDoesNotResolveSaysSoAndHidesTheButton() {
        AgpyaActivity agpya = openPrayer();
        View sound = agpya.getView().findViewById(R.id.btn_sound);
        // count - 3 is the last prayer page. Its link shows the button, but the link cannot be
        // resolved, after which the button hides and the R.string.sound text appears as a toast.
        page(agpya, pager(agpya).getAdapter().getCount() - 3);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        AppRun.idleUntil(() -> sound.getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.sound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLastPagesOpenWriteNoteAndTheBibleStudy() {
        AgpyaActivity agpya = openPrayer();
        int count = pager(agpya).getAdapter().getCount();
        // The notes page's button opens WriteNoteActivity over the prayer.
        page(agpya, count - 2).getView().findViewById(R.id.btn_goto_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.shown(home) instanceof WriteNoteActivity);
        home.getSupportFragmentManager().popBackStackImmediate();
        // After going back from the note, the prayer screen is shown again with its view rebuilt,
        // so the pager's adapter is awaited again before the Bible page is reached.
        AgpyaActivity again = (AgpyaActivity) AppRun.shown(home);
        AppRun.idleUntil(() -> pager(again).getAdapter() != null);
        page(again, count - 1).getView().findViewById(R.id.btn_goto_bengylak).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.shown(home) instanceof Be2engylakFragmentActivity);
    }
}
