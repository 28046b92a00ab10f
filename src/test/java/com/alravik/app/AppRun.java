package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Picasso;
import com.valrilin.app.util.SessionManager;
import com.valrilin.app.util.Utils;

/** Runs the app as its host would: waits for the server replacement, starts the launcher, ends the splash video. */
public final class AppRun {

    private AppRun() {
    }

    /** Waits until the server replacement (stubs/server) answers on ports 80 and 443. */
    public static void waitForServer() {
        long end = System.currentTimeMillis() + 60000;
        for (int port : new int[] {80, 443}) {
            while (true) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("the server replacement is not running on port " + port);
                    }
                    sleep(200);
                }
            }
        }
    }

    /** Runs the main looper until done holds, for at most 20 s: network answers arrive there. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            sleep(20);
        }
    }

    /** Idles until the screen's loading dialog, which blocks the user's taps and Back, is gone. */
    public static void idleUntilLoaded() {
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Leaves the screen just opened while it loads, as the user may; token is the one the screen shown next uses. */
    public static void leaveBeforeTheReply(Home home, String token) {
        home.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        App.setUserAuth(token);
        home.getSupportFragmentManager().popBackStackImmediate();
        idleUntil(() -> !loading.isShowing());
    }

    /** Taps the shown screen's play icon, then its back button before the sound's link resolves; lets the reply come. */
    public static void playThenLeave(Home home) {
        View screen = shown(home).getView();
        screen.findViewById(R.id.iv_song).performClick();
        screen.findViewById(R.id.btn_back).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        idleFor(2000);
    }

    /** Runs the main looper for ms milliseconds: replies that come in that time are delivered. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts SplashActivity, lets its video end, and starts the activity it opens. */
    public static Activity launch() {
        waitForServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.vv_splash);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return start(next);
    }

    /** Registers a new user on the server replacement, stores its session as sign-in does, and launches: Home shows. */
    public static Home signedInHome() {
        String email = "user" + System.nanoTime() + "@test.example";
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(email, register(email, "password123"));
        return (Home) launch();
    }

    /** Registers a user through the server's API and gives its auth token. */
    public static String register(String email, String password) {
        waitForServer();
        try {
            JSONObject user = new JSONObject().put("email", email).put("password", password)
                    .put("password_confirmation", password).put("username", email.split("@")[0]).put("age", 2)
                    .put("os", "android").put("fb_flag", 0);
            HttpURLConnection connection = (HttpURLConnection) new URL("http://app.example/api/users").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("user", user).toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("authentication_token");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen that Home shows in its frame. */
    public static android.support.v4.app.Fragment shown(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The application of the test that last got its own Picasso. */
    private static Application picassoOwner;

    /** Starts the activity an intent names, as the device would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        // Picasso is one per process, but the end of each test resets the loopers and the clock that its
        // dispatcher runs on: each test's app gets its own, as a new process would.
        if (picassoOwner != RuntimeEnvironment.getApplication()) {
            picassoOwner = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews (buttons and fields too) under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stores an unexpired Facebook session, as an earlier sign-in leaves it: a share then posts at once. */
    public static void storeFacebookSession(Context context) {
        context.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE).edit().putString("access_token", "fb-token")
                .putLong("expires_in", System.currentTimeMillis() + 3600000).commit();
    }

    /** Installs WhatsApp, as a device that shares to it has it. */
    public static void installWhatsApp(Activity activity) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
    }

    /**
     * A long press on the screen's text shows its share bar: copy puts body on the clipboard; WhatsApp and share to
     * any app send it with Utils.makeItToShare's footer; Facebook reaches the SDK, which answers that it can't log in.
     */
    public static void assertShares(Home home, Fragment screen, String body) {
        View root = screen.getView();
        root.findViewById(R.id.tv_content).performLongClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.share_header).getVisibility());
        root.findViewById(R.id.copyButtonAction).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(body, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.share_header).getVisibility());

        String shared = Utils.makeItToShare(body, true);
        root.findViewById(R.id.whatsappButtonAction).performClick();
        Intent whatsapp = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(shared, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        root.findViewById(R.id.shareallButtonAction).performClick();
        Intent any = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, any.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook cannot be reached from here: the SDK answers the login with an error.
        root.findViewById(R.id.facebookBtnAction).performClick();
        AppRun.idleUntil(() -> "Authentication with Facebook failed!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
