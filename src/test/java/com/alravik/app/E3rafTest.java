/*
 * Tests the E3raf news screen under Robolectric, reached from a signed-in Home's btn_e3raf. Items
 * come from the seeded server or, when the request is refused or there is no network, from the
 * local table. openE3raf waits until every adapter row has a child view, so the title helper and
 * the getChildAt calls can read any row. waitFor moves the main looper's clock on between checks,
 * because image loads and shares finish after a delay. The App static history state is cleared
 * before each test, and day builds dates relative to today in the stored format.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.valrilin.app.model.E3rafDataSource;
import com.valrilin.app.model.E3rafNotificationDataSource;
import com.valrilin.beans.E3rafItem;

/** E3raf (news_items): today's news, its history, zoom and share, through the home screen's button. */
@RunWith(RobolectricTestRunner.class)
public class E3rafTest {

    // the seed's news items (stubs/server/data/feeds.json)
    static final String OPENING = "افتتاح مكتبة الواحة";      // today .. +3, photo
    static final String TRIP = "رحلة الشباب إلى الدير";        // -1 .. +4, placeholder photo
    static final String CONTEST = "نتيجة مسابقة الكتاب المقدس"; // -5 .. -2
    static final String FAMILY = "اجتماع الأسرة";               // -5 .. -3
    /**
     * Appended after every shared text; the share tests check that the text ends with it.
     */
    static final String FOOTER = "\nتطبيق الواحة\nللأندرويد: https://goo.gl/tgnvEs\nللاّيفون: https://goo.gl/jvl0Xp";

    /**
     * Set at the start of each test by AppRun.signedInHome.
     */
    Home home;

    @Before
    public void clearScreenState() {
        // App holds the history list and the picked date in static fields, so they are reset to
        // stop one test's pick from deciding what the next test's screen loads.
        App.setSelectedE3rafHistoryObjects(null);
        App.setE3rafHistoryObjects(null);
    }

    /** Idles the main looper with the clock moving on, as on a device (Picasso hands results on after a delay). */
    static void waitFor(BooleanSupplier done) {
        // Each check first advances the looper 100 ms, so delayed posts come due.
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * A date offset by whole days from today, in yyyy-MM-dd. For example, -5 gives the date five
     * days back, the format the stored rows and history dates use.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** From the home screen, taps E3raf and waits until its list is filled. */
    ListView openE3raf() {
        AppRun.shown(home).getView().findViewById(R.id.btn_e3raf).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof E3rafActivity);
        ListView list = (ListView) AppRun.shown(home).getView().findViewById(R.id.id_e3raf_list);
        // The wait needs the adapter set and one child per row. It only ends once all rows are
        // laid out, which holds for these short lists.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    void setOffline() {
        // A null active network is what the screen treats as offline.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void todaysNewsShowNewestFirstEachRowWithItsOwnPhotoAndTodayIsMarkedRead() {
        home = AppRun.signedInHome();
        ListView list = openE3raf();

        // Only items whose date range covers today are listed: OPENING and TRIP, not CONTEST or
        // FAMILY. The newest comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(OPENING, title(list, 0));
        assertEquals(TRIP, title(list, 1));
        ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.iv_data);
        waitFor(() -> photo.getDrawable() != null);
        ImageView placeholder = (ImageView) list.getChildAt(1).findViewById(R.id.iv_data);
        // An item with a placeholder photo hides its ImageView and loads nothing into it.
        assertEquals(View.GONE, placeholder.getVisibility());
        assertNull(placeholder.getDrawable());

        E3rafNotificationDataSource read = new E3rafNotificationDataSource(home);
        read.open();
        // Opening the screen marks today's date as read in the notification table.
        assertTrue(read.selectOne(day(0)).isRead());
        read.close();
    }

    @Test
    public void longPressPicksTheRowThatIsCopiedAndShared() {
        home = AppRun.signedInHome();
        AppRun.installWhatsApp(home);
        ListView list = openE3raf();
        View root = AppRun.shown(home).getView();
        // Drains any activities started so far, so the later peeks see only the share's intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        // The long-click listener is called directly with row 1. The share bar appears, and
        // copying puts that row's text on the clipboard and hides the bar again.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.share_header).getVisibility());
        root.findViewById(R.id.copyButtonAction).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(TRIP + "\n"));
        assertEquals(View.GONE, root.findViewById(R.id.share_header).getVisibility());

        // WhatsApp: the row's photo is downloaded off the main thread, then shared with the text
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        root.findViewById(R.id.whatsappButtonAction).performClick();
        // Nothing starts synchronously; the intent comes only after the photo download.
        assertNull(shadowOf(home).peekNextStartedActivity());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent whatsAppShare = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsAppShare.getPackage());
        assertEquals("image/*", whatsAppShare.getType());
        assertNotNull(whatsAppShare.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(whatsAppShare.getStringExtra(Intent.EXTRA_TEXT).startsWith(OPENING + "\n"));
        assertTrue(whatsAppShare.getStringExtra(Intent.EXTRA_TEXT).endsWith(FOOTER));

        // The general share sends ACTION_SEND with the same text and footer.
        root.findViewById(R.id.shareallButtonAction).performClick();
        Intent any = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertTrue(any.getStringExtra(Intent.EXTRA_TEXT).startsWith(OPENING + "\n"));
        assertTrue(any.getStringExtra(Intent.EXTRA_TEXT).endsWith(FOOTER));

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
    @Config(qualifiers = "420dpi")
    public void onA420DpiPhoneTheRowPhotoTakes234Dp() {
        home = AppRun.signedInHome();
        ImageView photo = (ImageView) openE3raf().getChildAt(0).findViewById(R.id.iv_data);
        waitFor(() -> photo.getDrawable() != null);
        // At 420 dpi, 234 dp is 234 × 420 / 160 = 614.25 px, which the layout rounds to 614.
        assertEquals(614, photo.getLayoutParams().width);
    }

    @Test
    public void leavingBeforeTheFacebookPostEndsIsSafe() {
        home = AppRun.signedInHome();
        AppRun.storeFacebookSession(home);
        // AsyncTask work then runs on the calling thread. Going back before its result is handed
        // on must leave MainActivity shown without an exception.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the post fails at once; its result waits on the looper
        ListView list = openE3raf();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppRun.shown(home).getView().findViewById(R.id.facebookBtnAction).performClick();
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    @Test
    public void historyListsPastDatesNewestFirstAndShowsTheNewsOfTheTappedDate() {
        home = AppRun.signedInHome();
        openE3raf();
        // The refresh item opens the history. It lists two dates, -5 then -12, and tapping the
        // first shows the two items starting that day.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_refresh));
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof E3rafListHistoryActivity);
        ListView dates = (ListView) AppRun.shown(home).getView().findViewById(R.id.id_earaf_list);
        waitFor(() -> dates.getAdapter() != null && dates.getChildCount() == 2);
        assertEquals(day(-5), ((TextView) dates.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        assertEquals(day(-12), ((TextView) dates.getChildAt(1).findViewById(R.id.tv_date)).getText().toString());

        dates.performItemClick(dates.getChildAt(0), 0, 0);
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof E3rafActivity);
        ListView list = (ListView) AppRun.shown(home).getView().findViewById(R.id.id_e3raf_list);
        waitFor(() -> list.getChildCount() == 2);
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.contains(CONTEST));
        assertTrue(shown.contains(FAMILY));
    }

    @Test
    public void zoomInAndOutResizeTheRowsByOnePixel() {
        home = AppRun.signedInHome();
        ListView list = openE3raf();
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.tv_title);
        float size = title.getTextSize();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomin));
        // Each zoom step changes the text size by one pixel: +1, then −1 twice, ends one below the
        // start.
        assertEquals(size + 1, title.getTextSize(), 0.01);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.icon_zoomout));
        assertEquals(size - 1, title.getTextSize(), 0.01);
    }

    @Test
    public void offlineTheScreenShowsTheStoredNews() {
        home = AppRun.signedInHome();
        // The first, online open stores the items that the offline open then lists.
        openE3raf();
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);

        setOffline();
        ListView list = openE3raf();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(OPENING, title(list, 0));
    }

    @Test
    public void storedNewsShowOnlyWhileTheirDatesCoverToday() {
        home = AppRun.signedInHome();
        E3rafDataSource table = new E3rafDataSource(home);
        table.open();
        // The first row's dates all lie before today. The second row's span, day(-1) to day(1),
        // covers today, so only it is listed.
        table.insert(new E3rafItem(0, "منتهي", "خبر انتهى أمس", "", day(-4), day(-1), day(-5)));
        table.insert(new E3rafItem(0, "جاري", "خبر يغطي اليوم", "", day(-1), day(1), day(-2)));
        table.close();
        setOffline();

        ListView list = openE3raf();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("جاري", title(list, 0));
    }

    @Test
    public void aRefusedRequestFallsBackToTheStoredNews() {
        home = AppRun.signedInHome();
        openE3raf();
        AppRun.shown(home).getView().findViewById(R.id.btn_back).performClick();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);

        // The server refuses this token, so the list falls back to what the first open stored.
        App.setUserAuth("not-a-token");
        ListView list = openE3raf();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(OPENING, title(list, 0));
    }
}
