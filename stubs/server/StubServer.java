// StubServer: the replacement for the Alravik app's servers, for this machine.
//
// The app calls many hosts (app.example, content.example, news-app.example, ..., api.soundcloud.com);
// stubs/hosts maps them all to 127.0.0.1, and this one program answers for all of them, on
// 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key from the PKCS12 keystore given, password
// "changeit"). Paths are the same on every host.
//
// Run (Java single-file source mode, Gson on the class path):
//   java -cp gson-2.10.1.jar stubs/server/StubServer.java <keystore.p12> <data dir>
//
// The data dir holds the seed: feeds.json (content items whose dates are day offsets from today),
// reassures.json, agpeya.json, soundcloud.json (track links and their audio files), mailbox.json
// (messages every new account receives), users.json, and images/, audio/, videos/ files.
// Accounts, tokens, notes, mailbox messages, questions and device tokens live in memory.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** The app parses publish_date and remove_date with SimpleDateFormat("yyyy-MM-dd"). */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static final DateTimeFormatter NOTE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String FEEDS = "news_items|ektanies|questions|posts|rituals|listens|sees|bible_studies";

    /** Answers with an HTTP error status; the body is {"success": false, "message": ...}. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    record Reply(int status, String type, byte[] body, String location) {}

    record Route(String method, Pattern path, BiFunction<Req, Matcher, Reply> handler) {}

    static class User {
        int id, age;
        String username, email, password, os, token, deviceToken, createdAt, resetRequestedAt;
        boolean facebook;
    }

    record Note(int id, int userId, String body, String sendDate) {}

    record Mail(int id, int userId, String title, String body, String createdAt, String updatedAt) {}

    record Question(int id, int userId, String category, String title, String body, String createdAt) {}

    /** One request: method, normalised path, query, form and JSON body parameters. */
    static class Req {
        final String method, path, host;
        final boolean secure;
        final Map<String, String> query, form;
        final JsonObject json;

        Req(HttpExchange ex, boolean secure) throws IOException {
            this.secure = secure;
            method = ex.getRequestMethod().toUpperCase();
            // The app joins some hosts and paths with a doubled slash ("https://content.example/" +
            // "/images/x.png"); URI would read "//images" as an authority, so slashes are merged first.
            String target = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            String p;
            try { p = new URI(target).getPath(); } catch (URISyntaxException e) { throw new Fail(400, "Bad path"); }
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "localhost" : h;
            query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
            String body = new String(raw, StandardCharsets.UTF_8).trim();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(body) : Map.of();
            JsonObject parsed = null;
            if (body.startsWith("{")) {
                try { parsed = JsonParser.parseString(body).getAsJsonObject(); }
                catch (RuntimeException e) { throw new Fail(400, "Malformed JSON body"); }
            }
            json = parsed == null ? new JsonObject() : parsed;
        }

        /** A parameter from the JSON body, else the form body, else the query string. */
        String param(String name) {
            String v = str(json, name);
            if (v == null) v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    final Path data;
    final JsonObject feeds, agpeya;
    final JsonArray reassures, tracks, welcome;
    final Map<String, User> usersByEmail = new HashMap<>(), usersByToken = new HashMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<Mail> mails = new ArrayList<>();
    final List<Question> questions = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextUserId = 1, nextNoteId = 1, nextMailId = 1, nextQuestionId = 1;
    final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp <gson jar> StubServer.java <keystore.p12> <data dir>");
            System.exit(2);
        }
        new StubServer(Path.of(args[1])).start(Path.of(args[0]));
    }

    StubServer(Path data) throws IOException {
        this.data = data;
        feeds = read("feeds.json").getAsJsonObject();
        agpeya = read("agpeya.json").getAsJsonObject();
        reassures = read("reassures.json").getAsJsonArray();
        tracks = read("soundcloud.json").getAsJsonArray();
        welcome = read("mailbox.json").getAsJsonArray();
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            createUser(str(u, "username"), str(u, "email"), str(u, "password"), u.get("age").getAsInt(), "1", false);
        }

        route("POST", "/api/users/sign_in", (q, m) -> signIn(q));
        route("POST", "/api/users", (q, m) -> register(q));
        route("POST", "/api/user/password", (q, m) -> forgotPassword(q));
        route("POST", "/api/update_device_token", (q, m) -> updateDeviceToken(q));
        route("POST", "/api/users_message_questions", (q, m) -> sendQuestion(q));
        route("GET", "/api/(" + FEEDS + ")", (q, m) -> feed(q, m.group(1)));
        route("GET", "/api/reassures", (q, m) -> reassures(q));
        route("GET", "/api/mail_boxes", (q, m) -> mailbox(q));
        route("GET", "/agpeya/api/(prime_prayer|vespers_prayer|compline_prayer)", (q, m) -> prayer(q, m.group(1)));
        route("GET", "/agpeya/api/user/notes", (q, m) -> listNotes(q));
        route("POST", "/agpeya/api/user/post_note", (q, m) -> postNote(q));
        route("POST", "/agpeya/api/user/delete_note", (q, m) -> deleteNote(q));
        // resolveTrack knows only the links listed in soundcloud.json and never reads client_id,
        // so any other link gets 404 here, unlike SoundCloud, which resolves any public track
        // link.
        route("GET", "/resolve\\.json", (q, m) -> resolveTrack(q));
        route("GET", "/tracks/(\\d+)/stream", (q, m) -> streamTrack(q, Integer.parseInt(m.group(1))));
        route("GET", "/images/([\\w./-]+\\.png)", (q, m) -> file("images", m.group(1), "image/png"));
        route("GET", "/videos/([\\w-]+\\.mp4)", (q, m) -> file("videos", m.group(1), "video/mp4"));
        route("GET", "/watch", (q, m) -> watch(q));
    }

    JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(name), StandardCharsets.UTF_8));
    }

    void route(String method, String path, BiFunction<Req, Matcher, Reply> handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    // ---- serving -------------------------------------------------------------------------------

    void start(Path keystore) throws Exception {
        SSLContext ssl = sslContext(keystore);
        HttpServer http = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), 80);
        HttpsServer https = bind(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0), 443);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", ex -> handle(ex, false));
        https.createContext("/", ex -> handle(ex, true));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        System.out.println("StubServer: serving http://127.0.0.1:80 and https://127.0.0.1:443 from " + data);
    }

    interface Binder<S> { S bind() throws IOException; }

    static <S> S bind(Binder<S> binder, int port) {
        try {
            return binder.bind();
        } catch (IOException e) {
            System.err.println("StubServer: cannot listen on 127.0.0.1:" + port + " (" + e.getMessage() + ")");
            System.exit(1);
            return null;
        }
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, KEYSTORE_PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    void handle(HttpExchange ex, boolean secure) {
        Reply reply;
        try {
            reply = dispatch(new Req(ex, secure));
        } catch (Fail f) {
            reply = failure(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = failure(500, "Internal error: " + e);
        }
        try {
            if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
            ex.getResponseHeaders().set("Content-Type", reply.type());
            // Answers depend on the day and on stored state: clients must not reuse them.
            if (reply.type().startsWith("application/json")) ex.getResponseHeaders().set("Cache-Control", "no-store");
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
            if (!head) ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    Reply dispatch(Req q) {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.path().matcher(q.path);
            if (!m.matches()) continue;
            pathKnown = true;
            boolean head = q.method.equals("HEAD") && r.method().equals("GET");
            if (r.method().equals(q.method) || head) {
                synchronized (this) { return r.handler().apply(q, m); }
            }
        }
        if (pathKnown) throw new Fail(405, "Method " + q.method + " not allowed on " + q.path);
        throw new Fail(404, "Not found: " + q.path);
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    static Reply failure(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return json(status, o);
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    // ---- accounts ------------------------------------------------------------------------------

    synchronized User createUser(String username, String email, String password, int age, String os, boolean facebook) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.email = email.toLowerCase();
        u.password = password == null || password.isEmpty() ? null : password;
        u.age = age;
        u.os = os;
        u.facebook = facebook;
        u.createdAt = now();
        do { u.token = newToken(); } while (usersByToken.containsKey(u.token));
        usersByEmail.put(u.email, u);
        usersByToken.put(u.token, u);
        // Every account starts with the welcome messages, the first one newest.
        Instant t = Instant.now();
        for (int i = 0; i < welcome.size(); i++) {
            JsonObject w = welcome.get(i).getAsJsonObject();
            String at = STAMP.format(t.minusSeconds(i).atOffset(ZoneOffset.UTC));
            mails.add(new Mail(nextMailId++, u.id, str(w, "title"), str(w, "body"), at, at));
        }
        return u;
    }

    String newToken() {
        byte[] b = new byte[15];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The user the request's access_token names, or 401. */
    User auth(Req q) {
        String token = q.param("access_token");
        User u = token == null ? null : usersByToken.get(token);
        if (u == null) throw new Fail(401, "Invalid access token");
        return u;
    }

    Reply signIn(Req q) {
        String email = q.param("email");
        if (email == null || email.isBlank()) throw new Fail(400, "email is required");
        User u = usersByEmail.get(email.trim().toLowerCase());
        // Refusals come with status 200 (the app reads them in its success callback), and it
        // compares these two messages literally.
        if (u == null) return failure(200, "User does not exist");
        boolean facebook = "1".equals(q.param("fb_flag"));
        if (!facebook && (u.password == null || !u.password.equals(q.param("password"))))
            return failure(200, "Error with your login or password");
        JsonObject o = success();
        o.addProperty("email", u.email);
        o.addProperty("auth_token", u.token);
        return json(200, o);
    }

    Reply register(Req q) {
        JsonObject in = q.json.has("user") && q.json.get("user").isJsonObject() ? q.json.getAsJsonObject("user") : q.json;
        String email = str(in, "email"), password = str(in, "password"), username = str(in, "username");
        boolean facebook = "1".equals(str(in, "fb_flag"));
        JsonObject errors = new JsonObject();
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            errors.addProperty("email", "is invalid");
        else if (usersByEmail.containsKey(email.trim().toLowerCase())) {
            // RegistrationActivity reads a taken email from a success reply.
            JsonObject taken = new JsonObject();
            taken.addProperty("email", "has already been taken");
            return json(200, taken);
        }
        if (username == null || username.isBlank()) errors.addProperty("username", "can't be blank");
        boolean noPassword = password == null || password.isEmpty();
        if (!(facebook && noPassword)) {
            if (noPassword || password.length() < 8 || password.length() > 100)
                errors.addProperty("password", "is the wrong length (8 to 100 characters)");
            else if (!password.equals(str(in, "password_confirmation")))
                errors.addProperty("password_confirmation", "doesn't match Password");
        }
        int age;
        try { age = Integer.parseInt(str(in, "age")); } catch (RuntimeException e) { age = 0; }
        if (age < 1) errors.addProperty("age", "is not included in the list");
        if (errors.size() > 0) {
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.add("errors", errors);
            return json(422, o);
        }
        String os = str(in, "os");
        User u = createUser(username.trim(), email.trim(), password, age, os == null ? "1" : os, facebook);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("age", u.age);
        o.addProperty("os", u.os);
        o.addProperty("fb_flag", u.facebook ? 1 : 0);
        o.addProperty("authentication_token", u.token);
        o.addProperty("created_at", u.createdAt);
        return json(201, o);
    }

    Reply forgotPassword(Req q) {
        String email = q.param("email");
        User u = email == null ? null : usersByEmail.get(email.trim().toLowerCase());
        if (u == null) throw new Fail(404, "لا يوجد حساب بهذا البريد الإلكتروني");
        // There is no mail service on this machine: the request is recorded on the account.
        u.resetRequestedAt = now();
        JsonObject o = success();
        o.addProperty("message", "أرسلنا إلى بريدك الإلكتروني طريقة إعادة تعيين كلمة المرور");
        return json(200, o);
    }

    Reply updateDeviceToken(Req q) {
        User u = auth(q);
        String device = q.param("device_token");
        if (device == null || device.isBlank()) throw new Fail(422, "device_token is required");
        u.deviceToken = device;
        return json(200, success());
    }

    Reply sendQuestion(Req q) {
        User u = auth(q);
        String title = q.param("title"), body = q.param("body"), category = q.param("category");
        if (title == null || title.isBlank()) throw new Fail(422, "title can't be blank");
        Question question = new Question(nextQuestionId++, u.id, category, title, body == null ? "" : body, now());
        questions.add(question);
        JsonObject o = success();
        o.addProperty("id", question.id());
        o.addProperty("category", question.category());
        o.addProperty("title", question.title());
        o.addProperty("body", question.body());
        o.addProperty("created_at", question.createdAt());
        return json(201, o);
    }

    // ---- content -------------------------------------------------------------------------------

    /**
     * filter=1: items whose publish..remove days cover today (an item without remove_date covers
     * its publish day only); filter=2: items whose days lie before today; no filter: both.
     * Items published after today are never sent.
     */
    Reply feed(Req q, String name) {
        auth(q);
        String filter = q.param("filter");
        if (filter != null && !filter.equals("1") && !filter.equals("2")) throw new Fail(400, "filter must be 1 or 2");
        LocalDate today = LocalDate.now();
        JsonArray out = new JsonArray();
        for (JsonElement e : feeds.getAsJsonArray(name)) {
            JsonObject seed = e.getAsJsonObject();
            LocalDate publish = today.plusDays(seed.get("publish_offset").getAsInt());
            LocalDate remove = seed.has("remove_offset") ? today.plusDays(seed.get("remove_offset").getAsInt()) : publish;
            if (publish.isAfter(today)) continue;
            boolean past = remove.isBefore(today);
            if (filter == null || filter.equals("1") != past) out.add(dated(seed, today));
        }
        return json(200, out);
    }

    /** All reassurances (content, quote, feeling 1..8); the app picks by feeling. */
    Reply reassures(Req q) {
        auth(q);
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement e : reassures) out.add(dated(e.getAsJsonObject(), today));
        return json(200, out);
    }

    /** A copy of a seed item with each "x_offset" turned into a date: x_date, or created_at. */
    static JsonObject dated(JsonObject seed, LocalDate today) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            String key = e.getKey();
            if (!key.endsWith("_offset")) { o.add(key, e.getValue()); continue; }
            LocalDate day = today.plusDays(e.getValue().getAsInt());
            String base = key.substring(0, key.length() - "_offset".length());
            if (base.equals("created")) o.addProperty("created_at", createdAt(day));
            else o.addProperty(base + "_date", DAY.format(day));
        }
        if (!o.has("created_at") && seed.has("publish_offset"))
            o.addProperty("created_at", createdAt(today.plusDays(seed.get("publish_offset").getAsInt() - 1)));
        return o;
    }

    static String createdAt(LocalDate day) {
        return STAMP.format(day.atTime(6, 0));
    }

    static String now() {
        return STAMP.format(LocalDateTime.now(ZoneOffset.UTC));
    }

    /** An hour prayer; the seed's lists static1..3 become {"prayer1": {...}, "prayer2": ...}. */
    Reply prayer(Req q, String name) {
        auth(q);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : agpeya.getAsJsonObject(name).entrySet()) {
            if (!e.getValue().isJsonArray()) { out.add(e.getKey(), e.getValue()); continue; }
            JsonObject pages = new JsonObject();
            JsonArray list = e.getValue().getAsJsonArray();
            for (int i = 0; i < list.size(); i++) pages.add("prayer" + (i + 1), list.get(i));
            out.add(e.getKey(), pages);
        }
        return json(200, out);
    }

    // ---- notes and mailbox ---------------------------------------------------------------------

    Reply listNotes(Req q) {
        User u = auth(q);
        JsonArray out = new JsonArray();
        for (int i = notes.size() - 1; i >= 0; i--) {
            if (notes.get(i).userId() == u.id) out.add(noteJson(notes.get(i)));
        }
        return json(200, out);
    }

    Reply postNote(Req q) {
        User u = auth(q);
        String body = q.param("body");
        if (body == null || body.isEmpty()) throw new Fail(422, "body can't be blank");
        Note note = new Note(nextNoteId++, u.id, body, NOTE_DATE.format(LocalDateTime.now()));
        notes.add(note);
        JsonObject o = success();
        o.add("note", noteJson(note));
        return json(201, o);
    }

    Reply deleteNote(Req q) {
        User u = auth(q);
        int id;
        try { id = Integer.parseInt(q.param("note_id")); } catch (RuntimeException e) { id = -1; }
        for (Note note : notes) {
            if (note.id() == id && note.userId() == u.id) {
                notes.remove(note);
                return json(200, success());
            }
        }
        return failure(200, "Note not found");
    }

    static JsonObject noteJson(Note n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id());
        o.addProperty("body", n.body());
        o.addProperty("send_date", n.sendDate());
        return o;
    }

    Reply mailbox(Req q) {
        User u = auth(q);
        JsonArray out = new JsonArray();
        List<Mail> mine = new ArrayList<>();
        for (Mail m : mails) if (m.userId() == u.id) mine.add(m);
        mine.sort(Comparator.comparing(Mail::updatedAt).thenComparing(Mail::id).reversed());
        for (Mail m : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id());
            o.addProperty("title", m.title());
            o.addProperty("body", m.body());
            o.addProperty("created_at", m.createdAt());
            o.addProperty("updated_at", m.updatedAt());
            out.add(o);
        }
        return json(200, out);
    }

    // ---- SoundCloud, images, audio, video ------------------------------------------------------

    /** resolve.json?url=<track link>&client_id=...: the track, with a stream_url served here unless unstreamable. */
    Reply resolveTrack(Req q) {
        String link = q.param("url");
        if (link == null || link.isBlank()) throw new Fail(400, "url is required");
        for (JsonElement e : tracks) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "link").equals(link.trim())) continue;
            String stream = "https://api.soundcloud.com/tracks/" + t.get("id").getAsInt() + "/stream";
            if (t.has("secret_token")) stream += "?secret_token=" + str(t, "secret_token");
            JsonObject o = new JsonObject();
            o.addProperty("kind", "track");
            o.addProperty("id", t.get("id").getAsInt());
            o.addProperty("title", str(t, "title"));
            o.addProperty("permalink_url", link.trim());
            // As on SoundCloud, a track its owner made unstreamable has no stream_url.
            if (t.has("streamable") && !t.get("streamable").getAsBoolean()) o.addProperty("streamable", false);
            else o.addProperty("stream_url", stream);
            return json(200, o);
        }
        throw new Fail(404, "404 - Not Found");
    }

    Reply streamTrack(Req q, int id) {
        for (JsonElement e : tracks) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsInt() != id) continue;
            if (t.has("secret_token") && !str(t, "secret_token").equals(q.param("secret_token")))
                throw new Fail(401, "This track needs its secret_token");
            return file("audio", str(t, "file"), "audio/mpeg");
        }
        throw new Fail(404, "No such track: " + id);
    }

    /** A video page link (…/watch?v=<id>) leads to the video file. */
    Reply watch(Req q) {
        String id = q.param("v");
        if (id == null || !id.matches("[\\w-]+") || !Files.isRegularFile(data.resolve("videos").resolve(id + ".mp4")))
            throw new Fail(404, "No such video");
        return new Reply(302, "text/plain", new byte[0], (q.secure ? "https://" : "http://") + q.host + "/videos/" + id + ".mp4");
    }

    Reply file(String dir, String name, String type) {
        Path base = data.resolve(dir).normalize(), f = base.resolve(name).normalize();
        try {
            if (f.startsWith(base) && Files.isRegularFile(f)) return new Reply(200, type, Files.readAllBytes(f), null);
        } catch (IOException e) {
            throw new Fail(500, "Cannot read " + dir + "/" + name);
        }
        throw new Fail(404, "Not found: /" + dir + "/" + name);
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.putIfAbsent(k, v);
            }
        }
        return out;
    }
}
