package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrilin.adapters.AgpyeAdapter;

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

@RunWith(RobolectricTestRunner.class)
public class PrayerTest {

    private Home home;

    @Before
    public void signIn() {
        home = AppRun.signedInHome();
    }

    /** The prayer the rule gives for the current hour: before 14:00 prime, before 18:00 vespers, else compline. */
    private static String prayerOfTheHour() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 14 ? "prime_prayer" : hour < 18 ? "vespers_prayer" : "compline_prayer";
    }

    /** The server's seed for one prayer. */
    private static JsonObject seed(String prayer) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/agpeya.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(prayer);
    }

    private void tap(int id) {
        AppRun.shown(home).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AgpyaActivity openPrayer() {
        home.findViewById(R.id.btn_salaty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.btn_aalamny_asaly);
        final AgpyaActivity agpya = (AgpyaActivity) AppRun.shown(home);
        AppRun.idleUntil(() -> pager(agpya).getAdapter() != null);
        return agpya;
    }

    private static ViewPager pager(AgpyaActivity agpya) {
        return (ViewPager) agpya.getView().findViewById(R.id.pager);
    }

    private static Fragment page(AgpyaActivity agpya, int position) {
        pager(agpya).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((AgpyeAdapter) pager(agpya).getAdapter()).getRegisteredFragment(position);
    }

    private static TextView title(Fragment page) {
        return (TextView) page.getView().findViewById(R.id.tv_title_header);
    }

    @Test
    public void theHourPrayerPagesThroughWhatTheServerHoldsThenTheNotesAndBiblePages() throws Exception {
        AgpyaActivity agpya = openPrayer();
        JsonObject seed = seed(prayerOfTheHour());
        List<String> expected = new ArrayList<String>();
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
        assertEquals(expected.size() + 2, count);
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), title(page(agpya, i)).getText().toString());
        }
        assertTrue(page(agpya, count - 2) instanceof GotoNotesFragment);
        assertTrue(page(agpya, count - 1) instanceof GotoB2engylakFragment);
    }
}
