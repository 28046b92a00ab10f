/*
 * Drives the sign-in, registration, forgotten-password, stored-session and Facebook screens under
 * Robolectric against the local server replacement. It checks both what the screens show and the
 * JSON that crossed the wire. Before each test a Recorder is hooked into the REST client's shared
 * DefaultHttpClient, so every JSON post and its answer land in exchanges, where has and exchange
 * look them up by path. Tests launch through AppRun, fill fields, then read outcomes from started
 * intents, toasts, field errors and the Session preferences. The Facebook tests point Facebook's
 * static Graph base URL at a local HttpServer, and stopGraph restores it afterwards.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.sun.net.httpserver.HttpServer;
import com.valrilin.restclient.AlravikRestClient;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, registration, forgotten password, stored session, device token and Facebook sign-in, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * An account the server replacement is expected to hold already, unlike the fresh addresses
     * from newEmail. The taken-email test and the known-email forgotten-password test rely on it.
     */
    private static final String DEMO_EMAIL = "demo@alravik.example";
    /**
     * The email field's error text, compared verbatim on both the sign-in form and the
     * registration form.
     */
    private static final String EMAIL_MSG = "برجاء ادخال بريد اليكترونى صحيح";

    /** What the app's REST client sent to the server and what the server answered. */
    private final List<Exchange> exchanges = new CopyOnWriteArrayList<Exchange>();
    /**
     * The HTTP client underneath AlravikRestClient, reached by reflection in freshProcess so the
     * Recorder can be attached and detached.
     */
    private DefaultHttpClient restClient;
    /**
     * Local server that answers the Graph API /me call. It is null unless facebookSignIn ran,
     * which is how stopGraph knows whether to restore the URL.
     */
    private HttpServer graph;
    /**
     * Facebook's GRAPH_BASE_URL as it was before facebookSignIn replaced it. The field is static
     * and outlives the test, so stopGraph puts this value back.
     */
    private String graphBase;

    /**
     * One recorded request and answer. status is the HTTP code, so a 404 whose body is JSON is
     * still recorded.
     */
    static class Exchange {
        String path;
        JSONObject sent, answer;
        int status;
    }

    @Before
    public void freshProcess() throws Exception {
        // A launch is a new process: the app's static state starts empty.
        App.setUserAuth("");
        App.setPushNotificationId(null);
        // AlravikRestClient keeps its AsyncHttpClient in a private static field named client;
        // reflection reads it to reach the DefaultHttpClient underneath.
        Field field = AlravikRestClient.class.getDeclaredField("client");
        field.setAccessible(true);
        restClient = (DefaultHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
        // The client is static and shared across tests, so a Recorder bound to an earlier test's
        // list is removed first. Only this test's Recorder stays attached.
        restClient.removeResponseInterceptorByClass(Recorder.class);
        restClient.addResponseInterceptor(new Recorder());
    }

    @After
    public void stopGraph() throws Exception {
        // Detached here too, so the static client carries no interceptor into later tests.
        restClient.removeResponseInterceptorByClass(Recorder.class);
        if (graph != null) {
            graph.stop(0);
            // GRAPH_BASE_URL is static. Leaving the local address in it would send later Facebook
            // calls to a server that has already stopped.
            Field field = Facebook.class.getDeclaredField("GRAPH_BASE_URL");
            field.setAccessible(true);
            field.set(null, graphBase);
        }
    }

    /** Records each JSON post with its JSON answer; anything else passes unrecorded. */
    class Recorder implements HttpResponseInterceptor {
        @Override
        public void process(HttpResponse response, HttpContext context) {
            try {
                // The interceptor receives only the response, so the request is taken from the
                // execution context.
                RequestWrapper request = (RequestWrapper) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                Exchange exchange = new Exchange();
                // getOriginal gives the request as the app built it, so the path is its URI path,
                // for example /api/users/sign_in.
                exchange.path = ((HttpUriRequest) request.getOriginal()).getURI().getPath();
                // The cast fails for a request without a body, and the parse fails for a body that
                // is not JSON. Either exception skips recording.
                exchange.sent = new JSONObject(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8"));
                // The answer is buffered first, so reading it here leaves the body readable again
                // for the app's own response handler.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                exchange.answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                exchange.status = response.getStatusLine().getStatusCode();
                // The list is a CopyOnWriteArrayList because this runs on the client's request
                // threads while the test thread iterates it in has and exchange.
                exchanges.add(exchange);
            } catch (Exception notJson) {
                // not a JSON exchange
            }
        }
    }

    // ---- sign in ---------------------------------------------------------------------------------

    @Test
    public void signInStoresTheSessionAndOpensHome() throws Exception {
        // Registered through the API, so the account exists before the screen is used. The
        // returned token is what the session must end up holding.
        String email = newEmail();
        String token = AppRun.register(email, "password123");
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();

        Intent next = signIn(login, email, "password123");

        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // A password sign-in sends fb_flag 0; the Facebook flow sends 1 to the same path.
        assertEquals(0, exchange("/api/users/sign_in").sent.getInt("fb_flag"));
        SharedPreferences session = session();
        assertTrue(session.getBoolean("IsLoggedIn", false));
        assertEquals(email, session.getString("email", null));
        assertEquals(token, session.getString("auth_token", null));
        assertEquals(token, App.getUserAuth());
        assertTrue(login.isFinishing());
        // Starting Home with the captured intent checks that the first fragment in its frame is
        // MainActivity.
        assertTrue(AppRun.shown((Home) AppRun.start(next)) instanceof MainActivity);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();
        fill(login, R.id.email, DEMO_EMAIL);
        fill(login, R.id.pword, "wrong-password");
        login.findViewById(R.id.loginbtn).performClick();
        // Waits for both the recorded sign-in and the server's message as a toast, which appears
        // only after the answer reaches the main looper.
        AppRun.idleUntil(() -> has("/api/users/sign_in") && "Error with your login or password".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().getBoolean("IsLoggedIn", false));
    }

    @Test
    public void anUnknownEmailOpensRegistrationWithEmailAndPasswordFilledIn() throws Exception {
        String email = newEmail();
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();

        // An email never registered: the server says the user does not exist, and the app opens
        // registration instead of Home.
        Intent next = signIn(login, email, "secret-pass");

        assertEquals("User does not exist", ShadowToast.getTextOfLatestToast());
        Activity registration = AppRun.start(next);
        assertTrue(registration instanceof RegistrationActivity);
        // The typed email and password carry over, with the password in both password fields, and
        // fbFlag stays 0 for a non-Facebook sign-in.
        assertEquals(email, text(registration, R.id.email));
        assertEquals("secret-pass", text(registration, R.id.pword));
        assertEquals("secret-pass", text(registration, R.id.confirmPword));
        assertEquals(0, ((RegistrationActivity) registration).fbFlag);
    }

    @Test
    public void anEmptyPasswordAndAMalformedEmailAreRefusedOnTheirFieldsBeforeSending() throws Exception {
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();
        // The password is left empty, so two checks fail at once and each field gets its own
        // error.
        fill(login, R.id.email, "not-an-email");
        login.findViewById(R.id.loginbtn).performClick();

        assertEquals(EMAIL_MSG, error(login, R.id.email));
        assertEquals(login.getString(R.string.submit_valid_password), error(login, R.id.pword));
        assertNothingSent("/api/users/sign_in");
    }

    // ---- register --------------------------------------------------------------------------------

    @Test
    public void registrationFromTheNewUserLinkCreatesTheAccountAndOpensHome() throws Exception {
        RegistrationActivity registration = openRegistration();
        String email = newEmail();

        // The last argument is a spinner position; the check below shows position 1 going out as
        // age 2.
        register(registration, "مستخدم جديد", email, "password123", "password123", 1);
        Intent next = nextScreen(registration);

        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        JSONObject user = exchange("/api/users").sent.getJSONObject("user");
        assertEquals(2, user.getInt("age"));
        String token = exchange("/api/users").answer.getString("authentication_token");
        assertEquals(token, session().getString("auth_token", null));
        assertEquals(email, session().getString("email", null));
        assertEquals(token, App.getUserAuth());
        // The server keeps the account: signing in with it gives the same token.
        App.setUserAuth("");
        // Started directly rather than through launch, because the session stored above would send
        // launch straight into Home.
        AuthenticationActivity again = (AuthenticationActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class));
        signIn(again, email, "password123");
        assertEquals(token, App.getUserAuth());
    }

    @Test
    public void aTakenEmailGetsItsMessage() throws Exception {
        RegistrationActivity registration = openRegistration();

        // DEMO_EMAIL already exists, so the server answers with an error on the email key; the age
        // is spinner position 0.
        register(registration, "مستخدم", DEMO_EMAIL, "password123", "password123", 0);
        AppRun.idleUntil(() -> registration.getString(R.string.taken_email).equals(ShadowToast.getTextOfLatestToast()));

        // The app shows its own taken_email string, while the server's answer holds has already
        // been taken under the email key.
        assertEquals("has already been taken", exchange("/api/users").answer.getString("email"));
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertFalse(session().getBoolean("IsLoggedIn", false));
    }

    @Test
    public void eachFieldRuleRefusesOnItsField() throws Exception {
        RegistrationActivity registration = openRegistration();

        // Each value breaks one rule: a blank name, an email without a domain, a five-letter
        // password and a confirmation that differs.
        register(registration, "  ", "bad@", "short", "other", 0);

        assertEquals(registration.getString(R.string.username_error), error(registration, R.id.uname));
        assertEquals(registration.getString(R.string.passwords_length), error(registration, R.id.pword));
        assertEquals(registration.getString(R.string.passwords_not_match), error(registration, R.id.confirmPword));
        assertEquals(EMAIL_MSG, error(registration, R.id.email));
        assertNothingSent("/api/users");
    }

    @Test
    public void withoutAnAgeChosenRegistrationIsRefused() throws Exception {
        RegistrationActivity registration = openRegistration();

        // -1 leaves the spinner untouched, so no age is chosen and a toast is shown instead of a
        // field error.
        register(registration, "مستخدم", newEmail(), "password123", "password123", -1);

        assertEquals(registration.getString(R.string.submit_age_range), ShadowToast.getTextOfLatestToast());
        assertNothingSent("/api/users");
    }

    // ---- forgotten password ----------------------------------------------------------------------

    @Test
    public void forgottenPasswordOfAKnownEmailSucceeds() throws Exception {
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();
        fill(login, R.id.email, DEMO_EMAIL);
        // Found by its visible label through button, which searches the whole window.
        button(login, "نسيت كلمة المرور").performClick();
        AppRun.idleUntil(() -> login.getString(R.string.forgot_success).equals(ShadowToast.getTextOfLatestToast()));

        // optString gives an empty string instead of throwing when the key is missing, so a
        // missing email fails on the comparison.
        assertEquals(DEMO_EMAIL, exchange("/api/user/password").sent.optString("email"));
    }

    @Test
    public void forgottenPasswordOfAnUnknownEmailShowsTheServersMessage() throws Exception {
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();
        fill(login, R.id.email, newEmail());
        button(login, "نسيت كلمة المرور").performClick();
        // The toast must equal the message field of the server's answer, whatever its wording.
        AppRun.idleUntil(() -> has("/api/user/password")
                && exchange("/api/user/password").answer.optString("message").equals(ShadowToast.getTextOfLatestToast()));

        // An unknown email comes back as HTTP 404, and the Recorder records it because it keeps
        // any JSON answer regardless of status.
        assertEquals(404, exchange("/api/user/password").status);
        // Guards against both sides being empty and matching trivially.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    // ---- stored session and device token -----------------------------------------------------------

    @Test
    public void aStoredSessionLaunchesStraightIntoHomeWithTheStoredToken() throws Exception {
        String token = storeSession();

        Activity next = AppRun.launch();

        // With a stored session the splash skips the login screen, goes to Home and restores the
        // token into App.
        assertTrue(next instanceof Home);
        assertEquals(token, App.getUserAuth());
    }

    @Test
    public void theSplashPostsTheDeviceTokenWithTheStoredToken() throws Exception {
        String token = storeSession();

        AppRun.launch();
        // The device-token post is not awaited by launch, so the test runs the looper until it is
        // recorded.
        AppRun.idleUntil(() -> has("/api/update_device_token"));

        Exchange post = exchange("/api/update_device_token");
        assertEquals(token, post.sent.getString("access_token"));
        assertEquals(App.getPushNotificationId(), post.sent.getString("device_token"));
        // In this run the push id the app sends starts with stub-.
        assertTrue(post.sent.getString("device_token").startsWith("stub-"));
        assertEquals(200, post.status);
        assertTrue(post.answer.getBoolean("success"));
    }

    // ---- Facebook ----------------------------------------------------------------------------------

    @Test
    public void facebookSignInOfANewEmailRegistersAFacebookAccount() throws Exception {
        String email = newEmail();
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();

        Intent next = facebookSignIn(login, email);

        // The Facebook flow first tries sign-in with fb_flag 1; the unknown-user answer sends it
        // on to registration.
        assertEquals(1, exchange("/api/users/sign_in").sent.getInt("fb_flag"));
        assertEquals("User does not exist", exchange("/api/users/sign_in").answer.getString("message"));
        RegistrationActivity registration = (RegistrationActivity) AppRun.start(next);
        assertEquals(email, text(registration, R.id.email));
        assertEquals(1, registration.fbFlag);
        // A null email keeps the address filled in from Facebook; the age is spinner position 2.
        register(registration, "مستخدم فيسبوك", null, "password123", "password123", 2);
        Intent home = nextScreen(registration);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The server's answer echoes fb_flag 1, so the account was created as a Facebook one.
        assertEquals(1, exchange("/api/users").answer.getInt("fb_flag"));
        assertEquals(email, session().getString("email", null));
    }

    @Test
    public void facebookSignInOfAKnownEmailOpensHome() throws Exception {
        String email = newEmail();
        // Registered with a password, yet a Facebook sign-in with the same email reaches Home with
        // that account's token.
        String token = AppRun.register(email, "password123");
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();

        Intent next = facebookSignIn(login, email);

        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(token, session().getString("auth_token", null));
        assertEquals(token, App.getUserAuth());
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Taps the Facebook button; plays Facebook's login page (its redirect) and its Graph API "me" answer with the email. */
    private Intent facebookSignIn(AuthenticationActivity login, String email) throws Exception {
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Port 0 lets the system choose a free port, which getAddress reads back when the base URL
        // is built.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = new JSONObject().put("id", "1").put("email", email).toString().getBytes(StandardCharsets.UTF_8);
        // HttpServer matches contexts by path prefix, so every request under /me gets the same
        // JSON, with id 1 and the given email.
        graph.createContext("/me", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        graph.start();
        Field base = Facebook.class.getDeclaredField("GRAPH_BASE_URL");
        base.setAccessible(true);
        // Saved before the overwrite so stopGraph can restore it after the test.
        graphBase = (String) base.get(null);
        base.set(null, "http://127.0.0.1:" + graph.getAddress().getPort() + "/");

        button(login, "دخول بفيسبوك").performClick();
        // The login page is a WebView inside the latest dialog, and find walks that dialog's view
        // tree for it.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // Hands the WebViewClient the redirect of a successful login, carrying an access token
        // that expires in 3600 s.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=fb-token&expires_in=3600");
        return nextScreen(login);
    }

    /**
     * Fills both fields, taps login and returns the intent of the next started screen. If none
     * starts, it fails after idleUntil's 20 s limit.
     */
    private Intent signIn(AuthenticationActivity login, String email, String password) {
        fill(login, R.id.email, email);
        fill(login, R.id.pword, password);
        login.findViewById(R.id.loginbtn).performClick();
        return nextScreen(login);
    }

    /** Fills the form (a null email stays as it is; age is the list position, -1 for none) and taps register. */
    private static void register(RegistrationActivity registration, String name, String email, String password, String confirmation, int age) {
        fill(registration, R.id.uname, name);
        if (email != null) {
            fill(registration, R.id.email, email);
        }
        fill(registration, R.id.pword, password);
        fill(registration, R.id.confirmPword, confirmation);
        // A negative position skips the spinner, so the no-age case can be tested.
        if (age >= 0) {
            ((Spinner) registration.findViewById(R.id.age)).setSelection(age);
            // A condition that is always true runs the looper once, delivering the spinner's
            // selection before the register tap.
            AppRun.idleUntil(() -> true);
        }
        registration.findViewById(R.id.register).performClick();
    }

    private static Intent nextScreen(Activity activity) {
        // peek leaves the intent queued so the get below can take it. The wait covers screens that
        // start only after a network answer.
        AppRun.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private RegistrationActivity openRegistration() {
        AuthenticationActivity login = (AuthenticationActivity) AppRun.launch();
        // The intent is read at once, with no wait, because the new-user link starts registration
        // within the click.
        login.findViewById(R.id.newUser).performClick();
        return (RegistrationActivity) AppRun.start(shadowOf(login).getNextStartedActivity());
    }

    /** Registers a user on the server and stores its session as sign-in does; gives the token. */
    private String storeSession() {
        String email = newEmail();
        String token = AppRun.register(email, "password123");
        // Writes the session with the app's own SessionManager, as a completed sign-in would,
        // without going through the screens.
        new com.valrilin.app.util.SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(email, token);
        return token;
    }

    private void assertNothingSent(String path) {
        // The 500 ms pause plus a looper pass give any request the tap started time to be recorded
        // before the checks.
        AppRun.sleep(500);
        AppRun.idleUntil(() -> true);
        assertFalse(has(path));
        // The screen must also have shown no dialog, a loading one included.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private boolean has(String path) {
        for (Exchange e : exchanges) {
            if (e.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the last match, so repeated posts to one path read as the newest. With no match it
     * returns null, and callers then fail on a NullPointerException.
     */
    private Exchange exchange(String path) {
        Exchange found = null;
        for (Exchange e : exchanges) {
            if (e.path.equals(path)) {
                found = e;
            }
        }
        return found;
    }

    private static SharedPreferences session() {
        // The app's session preference file, where IsLoggedIn, email and auth_token are checked.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    private static String newEmail() {
        return "user" + System.nanoTime() + "@test.example";
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Needs the exact label text; throws AssertionError if no button in the window has it.
     */
    private static Button button(Activity activity, String label) {
        for (Button b : all(activity.getWindow().getDecorView(), Button.class)) {
            if (label.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        // all walks depth-first with each parent before its children, so the first match is the
        // outermost one.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Collects every view of the type, root included, recursing into ViewGroups in child order.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new java.util.ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
