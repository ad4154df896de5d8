// Stand-in for the app's server: the tutor centre's classes, challenges and barcode books.
// combine_data type 4 (the PPTs of the classes a student attended, the upcoming ones and the missed
// ones whose PPT request was accepted), student_schedule_topics, student_schedule_topic_ppts and
// user_request_ppt (the missed classes and their PPT requests), schedulek12 and
// schedule_feedbackK12 (the fortnight's classes and activities; a past class attended can be
// rated once), upcommingChallenge and userLoginLink (the challenges' next rounds, and a link that
// signs the user in), testid_barcode (a book's resources or a written test's checked sheet),
// question_detail (a book's worked solution), remedial_testwise and remedial_generate (for a
// written test: a remedial test per weak section, a test of TestApi's tests.json). The PPT,
// challenge and audio links it hands out are served here too: a PPT as a page of its points, a
// challenge page, audio as a generated tone, the sheets and reports as PDFs (Pdf); solution
// videos are named but not served. Its seed is stubs/server/data/tutor_ppt.json (system property
// stub.tutor_ppt); requests, ratings, sign-in links and remedial tests are kept in memory.
// combine_data and the remedial services are TutorApi's too: register this area after it, and
// the requests that are not this area's go on to it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class TutorPptApi {
    private TutorPptApi() {
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** The day the classes are dated from: the machine's, unless a test set another. */
    private static volatile LocalDate today;

    /** For tests only: date the classes from this day (null: the machine's today). */
    public static void today(LocalDate day) {
        today = day;
    }

    private static LocalDate today() {
        return today != null ? today : LocalDate.now();
    }
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject seed;
    /** user_id to topic_id to the state of the PPT request asked here (1: requested). */
    private static final Map<String, Map<String, Integer>> requests = new HashMap<>();
    /** "user_id/topic_id" of the classes rated, to the rating sent. */
    private static final Map<String, JsonObject> ratings = new HashMap<>();
    /** Sign-in tokens of the links userLoginLink handed out, to their user_id. */
    private static final Map<String, String> logins = new HashMap<>();
    /** "user_id/ttakenid/subject_id" of the remedial tests generated. */
    private static final Set<String> remedials = new HashSet<>();

    static void register(Map<String, Handler> routes) {
        chain(routes, "combine_data", req -> req.get("type").equals("4"), TutorPptApi::assignedPpts);
        chain(routes, "remedial_testwise", req -> sheet(req) != null, TutorPptApi::remedialTestwise);
        chain(routes, "remedial_generate", req -> sheet(req) != null, TutorPptApi::remedialGenerate);
        routes.put("student_schedule_topics", TutorPptApi::scheduleTopics);
        routes.put("student_schedule_topic_ppts", TutorPptApi::missedTopics);
        routes.put("user_request_ppt", TutorPptApi::requestPpt);
        routes.put("ppt_view.php", TutorPptApi::pptPage);
        routes.put("schedulek12", TutorPptApi::schedule);
        routes.put("schedule_feedbackK12", TutorPptApi::scheduleFeedback);
        routes.put("upcommingChallenge", TutorPptApi::challenges);
        routes.put("userLoginLink", TutorPptApi::loginLink);
        routes.put("play_challenge.php", TutorPptApi::challengePage);
        routes.put("testid_barcode", TutorPptApi::barcode);
        routes.put("question_detail", TutorPptApi::questionDetail);
    }

    /** The action answers here when mine holds, else goes on to the endpoint registered before. */
    private static void chain(Map<String, Handler> routes, String action, Predicate<Req> mine, Handler handler) {
        Handler other = routes.get(action);
        routes.put(action, req -> mine.test(req) ? handler.handle(req)
                : other != null ? other.handle(req) : StubServer.answer(0, "unknown action " + action));
    }

    static synchronized JsonObject seed() {
        if (seed == null)
            seed = Data.seedFile("stub.tutor_ppt", "stubs/server/data/tutor_ppt.json");
        return seed;
    }

    private static String domainOne() {
        return StubServer.data().domains().get(0);
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a)
            if (e.getAsString().equals(s))
                return true;
        return false;
    }

    /**
     * The user_id of the centre's student a request names: the field holds a user_id or a tutor
     * centre student's beta_id; when it is empty, the signed-in user (CallAddr's user_idd). Null
     * for no such user.
     */
    private static String userId(Req req, String field) {
        String id = req.get(field);
        if (id.isEmpty())
            return TestApi.userOf(req.get("user_idd"));
        for (JsonObject u : StubServer.data().users())
            if (u.get("user_type").getAsInt() == 8 && (id.equals(Data.str(u, "user_id")) || id.equals(Data.str(u, "beta_id"))))
                return Data.str(u, "user_id");
        return TestApi.userOf(id);
    }

    // ------------------------------------------------------------------ classes

    /** One class session of a batch: its chapter and subject, on today plus the seed's day. */
    record Session(JsonObject batch, JsonObject subject, String chapter, JsonObject s, LocalDate date) {
        String id() {
            return Data.str(s, "topic_id");
        }

        boolean missedBy(String userId) {
            return !date.isAfter(today()) && contains(s.getAsJsonArray("absent"), userId);
        }

        boolean upcoming() {
            return date.isAfter(today());
        }
    }

    /** The batches the user is a student of. */
    static List<JsonObject> batches(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : seed().getAsJsonArray("batches"))
            if (userId != null && contains(b.getAsJsonObject().getAsJsonArray("students"), userId))
                out.add(b.getAsJsonObject());
        return out;
    }

    /** The sessions of the user's batches, by date, then topic_id. */
    private static List<Session> sessions(String userId) {
        return sessions(batches(userId));
    }

    /** The sessions of these batches, by date, then topic_id. */
    static List<Session> sessions(List<JsonObject> batches) {
        List<Session> out = new ArrayList<>();
        for (JsonObject batch : batches)
            for (JsonElement sub : batch.getAsJsonArray("subjects"))
                for (JsonElement ch : sub.getAsJsonObject().getAsJsonArray("chapters"))
                    for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sessions"))
                        out.add(new Session(batch, sub.getAsJsonObject(), Data.str(ch.getAsJsonObject(), "topic"), s.getAsJsonObject(),
                                today().plusDays(s.getAsJsonObject().get("day").getAsInt())));
        out.sort(Comparator.comparing(Session::date).thenComparing(Session::id));
        return out;
    }

    /** The state of the user's PPT request for a missed class: 0 none, 1 requested, 2 accepted, 3 rejected. */
    private static int requestState(String userId, String topicId) {
        Integer asked = requests.getOrDefault(userId, Map.of()).get(topicId);
        if (asked != null)
            return asked;
        JsonObject decided = Data.obj(seed().getAsJsonObject("requests"), userId);
        return decided != null && decided.has(topicId) ? decided.get(topicId).getAsInt() : 0;
    }

    /** 1: a past class the user attended and has not rated; 2: upcoming; 0 otherwise. */
    private static int ratingAlert(String userId, Session s) {
        if (s.upcoming())
            return 2;
        return s.missedBy(userId) || ratings.containsKey(userId + "/" + s.id()) ? 0 : 1;
    }

    /** A class as the PPT list, the schedule and a book's PPT tile read it. */
    private static JsonObject pptRow(String userId, Session s) {
        JsonObject f = Data.obj(seed().getAsJsonObject("faculty"), Data.str(s.subject(), "faculty_id"));
        JsonObject row = new JsonObject();
        row.addProperty("topic_id", s.id());
        row.addProperty("ppt_id", Data.str(s.s(), "ppt_id"));
        row.addProperty("ppt_name", s.chapter() + ": " + Data.str(s.s(), "Topic"));
        row.addProperty("teacherid", Data.str(s.subject(), "faculty_id"));
        row.addProperty("due_date", s.date().plusDays(7).format(Data.SHOWN));
        row.addProperty("active", s.upcoming() ? 0 : 1);
        row.addProperty("embedid", Data.str(s.s(), "ppt_id"));
        row.addProperty("pptlink", domainOne() + "/app/ppt/ppt_view.php?ppt_id=" + Data.str(s.s(), "ppt_id"));
        row.addProperty("rating_alert", ratingAlert(userId, s));
        row.addProperty("Topic", Data.str(s.s(), "Topic"));
        dated(row, s.batch(), s.date());
        row.addProperty("faculty_id", Data.str(s.subject(), "faculty_id"));
        row.addProperty("faculty_name", Data.str(f, "name"));
        row.addProperty("faculty_img", Data.str(f, "image"));
        return row;
    }

    private static void dated(JsonObject row, JsonObject batch, LocalDate date) {
        row.addProperty("Schedule_day", date.format(DateTimeFormatter.ofPattern("dd")));
        row.addProperty("Schedule_month", date.format(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)));
        row.addProperty("session_date", date.format(DAY));
        row.addProperty("batch_id", Data.str(batch, "batch_id"));
        row.addProperty("batch_name", Data.str(batch, "batch_name"));
    }

    /**
     * AssignedPPT (combine_data type 4): user_id (the beta_id), current_page, search_str. The PPTs
     * of the classes attended, the upcoming ones and the missed ones whose request was accepted.
     */
    static synchronized JsonObject assignedPpts(Req req) {
        String userId = userId(req, "user_id"), search = req.get("search_str").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (Session s : sessions(userId))
            if ((!s.missedBy(userId) || requestState(userId, s.id()) == 2)
                    && (s.chapter() + " " + Data.str(s.s(), "Topic")).toLowerCase(Locale.ROOT).contains(search))
                rows.add(pptRow(userId, s));
        return StubServer.page(rows, seed().get("page_size").getAsInt(), req, "schedule", "No PPTs have been assigned to you yet.");
    }

    /** The page a pptlink opens: ppt_id; the class's title and points. */
    static synchronized String pptPage(Req req) {
        List<JsonObject> all = new ArrayList<>();
        seed().getAsJsonArray("batches").forEach(b -> all.add(b.getAsJsonObject()));
        for (Session s : sessions(all))
            if (Data.str(s.s(), "ppt_id").equals(req.get("ppt_id"))) {
                StringBuilder html = new StringBuilder("<html><body><h2>" + s.chapter() + ": " + Data.str(s.s(), "Topic") + "</h2><ul>");
                for (JsonElement p : s.s().getAsJsonArray("points"))
                    html.append("<li>").append(p.getAsString()).append("</li>");
                return html.append("</ul></body></html>").toString();
            }
        return "<html><body>No such PPT.</body></html>";
    }

    /**
     * TutorMissedPPTFragment: beta_id. The user's batches, each with its subjects and, under the
     * subject's own name, {topics: the chapter names}.
     */
    static synchronized JsonObject scheduleTopics(Req req) {
        List<JsonObject> batches = batches(userId(req, "beta_id"));
        if (batches.isEmpty())
            return StubServer.answer(0, "You are not in any batch yet.");
        JsonArray out = new JsonArray();
        for (JsonObject batch : batches) {
            JsonArray subjects = new JsonArray();
            for (JsonElement e : batch.getAsJsonArray("subjects")) {
                JsonObject sub = e.getAsJsonObject(), row = new JsonObject(), topics = new JsonObject();
                JsonArray names = new JsonArray();
                sub.getAsJsonArray("chapters").forEach(ch -> names.add(Data.str(ch.getAsJsonObject(), "topic")));
                topics.add("topics", names);
                row.addProperty("subject_id", Data.str(sub, "subject_id"));
                row.addProperty("subject_name", Data.str(sub, "subject_name"));
                row.add(Data.str(sub, "subject_name"), topics);
                subjects.add(row);
            }
            JsonObject b = new JsonObject();
            b.addProperty("batch_id", Data.str(batch, "batch_id"));
            b.addProperty("batch_name", Data.str(batch, "batch_name"));
            b.add("subjects", subjects);
            out.add(b);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.add("batches", out);
        return o;
    }

    /**
     * TutorMissedPPTFragment and MissedPPTStatus: beta_id, batch_id, subject_id, topic (a chapter
     * name). The past classes of that chapter the user missed, with their PPT request's state.
     */
    static synchronized JsonObject missedTopics(Req req) {
        String userId = userId(req, "beta_id");
        JsonArray out = new JsonArray();
        for (Session s : sessions(userId))
            if (s.missedBy(userId) && Data.str(s.batch(), "batch_id").equals(req.get("batch_id"))
                    && Data.str(s.subject(), "subject_id").equals(req.get("subject_id")) && s.chapter().equals(req.get("topic"))) {
                JsonObject row = new JsonObject();
                row.addProperty("topic_name", Data.str(s.s(), "Topic"));
                row.addProperty("date", s.date().format(Data.SHOWN));
                row.addProperty("topic_id", s.id());
                row.addProperty("ap_id", Data.str(s.s(), "ap_id"));
                row.addProperty("request_ppt", requestState(userId, s.id()));
                out.add(row);
            }
        return StubServer.listAnswer(out, "missed_topics", "You attended every class of " + req.get("topic") + ".");
    }

    /** The PPT request of a missed class: user_id (the beta_id), topic_id, ap_id. */
    static synchronized JsonObject requestPpt(Req req) {
        String userId = userId(req, "user_id");
        for (Session s : sessions(userId))
            if (s.id().equals(req.get("topic_id")) && Data.str(s.s(), "ap_id").equals(req.get("ap_id")) && s.missedBy(userId)) {
                if (requestState(userId, s.id()) != 0)
                    return StubServer.answer(0, "You have already asked for the PPT of " + Data.str(s.s(), "Topic") + ".");
                requests.computeIfAbsent(userId, k -> new HashMap<>()).put(s.id(), 1);
                return StubServer.answer(1, "Your request for the PPT of " + Data.str(s.s(), "Topic") + " has been sent to your centre.");
            }
        return StubServer.answer(0, "You did not miss this class.");
    }

    /**
     * TutorScheduleNew: user_id. The classes (schedule) and other events (activity) of the user's
     * batches from schedule_days before today to as many after.
     */
    static synchronized JsonObject schedule(Req req) {
        String userId = userId(req, "user_id");
        int days = seed().get("schedule_days").getAsInt();
        LocalDate from = today().minusDays(days), to = today().plusDays(days);
        JsonArray schedule = new JsonArray(), activity = new JsonArray();
        for (Session s : sessions(userId))
            if (!s.date().isBefore(from) && !s.date().isAfter(to))
                schedule.add(pptRow(userId, s));
        for (JsonObject batch : batches(userId))
            for (JsonElement e : batch.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject(), row = new JsonObject();
                LocalDate date = today().plusDays(a.get("day").getAsInt());
                if (date.isBefore(from) || date.isAfter(to))
                    continue;
                row.addProperty("due_date", date.format(Data.SHOWN));
                for (String key : List.of("Topic", "activityName", "desc"))
                    row.addProperty(key, Data.str(a, key));
                dated(row, batch, date);
                activity.add(row);
            }
        if (schedule.isEmpty() && activity.isEmpty())
            return StubServer.answer(0, "No classes are scheduled this fortnight.");
        JsonObject o = StubServer.answer(1, "ok");
        o.add("schedule", schedule);
        o.add("activity", activity);
        return o;
    }

    /** The rating of a class: user_id, rating (1 to 5), message, faculty_id, batch_id, topic_id. */
    static synchronized JsonObject scheduleFeedback(Req req) {
        String userId = userId(req, "user_id");
        double rating = Data.parseDouble(req.get("rating"));
        for (Session s : sessions(userId))
            if (s.id().equals(req.get("topic_id")) && Data.str(s.batch(), "batch_id").equals(req.get("batch_id"))) {
                if (ratingAlert(userId, s) != 1)
                    return StubServer.answer(0, "This class cannot be rated.");
                if (rating < 1 || rating > 5)
                    return StubServer.answer(0, "Please give a rating from 1 to 5.");
                JsonObject r = new JsonObject();
                r.addProperty("rating", rating);
                r.addProperty("message", req.get("message"));
                r.addProperty("faculty_id", req.get("faculty_id"));
                ratings.put(userId + "/" + s.id(), r);
                return StubServer.answer(1, "Thank you for rating the class.");
            }
        return StubServer.answer(0, "No such class in your schedule.");
    }

    /** The stars a user gave a class (topic_id), or null (read by tests). */
    public static synchronized Double rating(String userId, String topicId) {
        JsonObject r = ratings.get(userId + "/" + topicId);
        return r == null ? null : r.get("rating").getAsDouble();
    }

    // ------------------------------------------------------------------ challenges

    /**
     * TutorUpcomingChallenge: user_id (the beta_id). Each challenge's next round after now, the
     * soonest first, with the seconds left.
     */
    static synchronized JsonObject challenges(Req req) {
        if (userId(req, "user_id") == null)
            return StubServer.answer(0, "Please log in again.");
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : seed().getAsJsonArray("challenges")) {
            JsonObject c = e.getAsJsonObject();
            LocalDateTime next = LocalDateTime.parse(Data.str(c, "first_start"), Data.TIME);
            long every = c.get("repeat_minutes").getAsLong();
            if (every > 0 && !next.isAfter(now))
                next = next.plusMinutes((Duration.between(next, now).toMinutes() / every + 1) * every);
            if (!next.isAfter(now))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("test_date&time", next.format(DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH)));
            row.addProperty("test_name", Data.str(c, "test_name"));
            row.addProperty("test_desc", Data.str(c, "test_desc"));
            row.addProperty("challenge_link", domainOne() + "/app/challenge/play_challenge.php?test_id=" + Data.str(c, "test_id"));
            row.addProperty("test_id", Data.str(c, "test_id"));
            row.addProperty("total_timeleftinSec", String.valueOf((Duration.between(now, next).toMillis() + 999) / 1000));
            row.addProperty("test_date_format", next.format(DateTimeFormatter.ofPattern("dd.MM.yyyy hh:mm:ss a", Locale.ENGLISH)));
            rows.add(row);
        }
        if (rows.isEmpty())
            return StubServer.answer(0, "No challenges are coming up.");
        rows.sort(Comparator.comparingLong(r -> Long.parseLong(Data.str(r, "total_timeleftinSec"))));
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("challenge_title", Data.str(seed(), "challenge_title"));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        o.add("challenge_array", out);
        return o;
    }

    /**
     * WebViewAutoLogin: link (absolute, or a path on the first domain) and user_id. The link with
     * a sign-in token for the user; the page opens without the app's header.
     */
    static synchronized JsonObject loginLink(Req req) {
        String userId = TestApi.userOf(req.get("user_id")), link = req.get("link").trim();
        if (userId == null)
            return StubServer.answer(0, "Please log in again.");
        if (link.isEmpty())
            return StubServer.answer(0, "No page to open.");
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        String token = HexFormat.of().formatHex(nonce);
        logins.put(token, userId);
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("link", (link.startsWith("/") ? domainOne() + link : link) + (link.contains("?") ? "&" : "?") + "token=" + token);
        o.addProperty("is_header", 1);
        return o;
    }

    /** The user a sign-in token names, or null (read by tests). */
    public static synchronized String loggedIn(String token) {
        return logins.get(token);
    }

    /** A challenge link's page: test_id, token. It tells the app's page bridge to stop loading. */
    static synchronized String challengePage(Req req) {
        JsonObject u = logins.containsKey(req.get("token")) ? StubServer.data().user(logins.get(req.get("token"))) : null;
        String body = "<p>Your sign-in has expired. Open the challenge from the app again.</p>";
        for (JsonElement e : seed().getAsJsonArray("challenges"))
            if (u != null && Data.str(e.getAsJsonObject(), "test_id").equals(req.get("test_id")))
                body = "<h2>" + Data.str(e.getAsJsonObject(), "test_name") + "</h2><p>Welcome, " + Data.str(u, "name")
                        + ". The round opens at its start time.</p>";
        return "<html><body>" + body + "<script>if (window.ANDROID_FUNCTION) ANDROID_FUNCTION.STOPLOADING();</script></body></html>";
    }

    // ------------------------------------------------------------------ barcode books

    /** A served file under /app/barcode/, registered under its name. */
    private static String serve(String name, byte[] bytes) {
        return StubServer.serve(1, "/app/barcode/", name, r -> bytes);
    }

    /** A tone of the given seconds as an 8 kHz 8-bit mono WAV: the audio the stand-in serves. */
    private static byte[] wav(int seconds, int hz) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++)
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    private static JsonObject tile(int type, String name, boolean success, String disabled) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("type_name", name);
        t.addProperty("success", success ? 1 : 0);
        t.addProperty("disabled_message", disabled);
        return t;
    }

    /**
     * BarcodeDetails: testid (the printed code), beta_id. A book: success 1 with the tiles book
     * solution, test, audio, writing sheets and PPT; a written test: success 2 with writing
     * sheets, marking, report and remedial, from the user's checked sheet.
     */
    static synchronized JsonObject barcode(Req req) throws IOException {
        String code = req.get("testid").trim(), userId = userId(req, "beta_id");
        JsonObject b = Data.obj(seed().getAsJsonObject("barcodes"), code);
        if (b == null || userId == null)
            return StubServer.answer(0, "No book or test has the code " + code + ".");
        boolean book = Data.str(b, "kind").equals("book");
        JsonObject o = StubServer.answer(book ? 1 : 2, "ok");
        o.addProperty("test_name", Data.str(b, "test_name"));
        JsonArray types = new JsonArray();
        if (book)
            bookTiles(code, b, userId, types);
        else
            sheetTiles(code, b, userId, types);
        o.add("type", types);
        return o;
    }

    private static void bookTiles(String code, JsonObject b, String userId, JsonArray types) throws IOException {
        JsonObject sol = b.getAsJsonObject("solutions"), solution = tile(0, "Book Solution", true, "");
        List<String> qids = new ArrayList<>();
        sol.getAsJsonArray("questions").forEach(q -> qids.add(Data.str(q.getAsJsonObject(), "id")));
        solution.addProperty("num_ques", qids.size());
        solution.addProperty("maxscore", Data.str(sol, "maxscore"));
        solution.addProperty("total_time", Data.str(sol, "total_time"));
        solution.addProperty("test_name", Data.str(b, "test_name"));
        solution.addProperty("qids", String.join(",", qids));
        types.add(solution);

        JsonObject t = TestApi.test(Data.str(b, "test_id")), test = tile(1, "Test", t != null, "This book has no online test.");
        TestApi.Attempt done = TestApi.attempt(userId, Data.str(b, "test_id"));
        test.addProperty("c_test", "0");
        test.addProperty("handle", 1);
        test.addProperty("ttakenid", done == null ? 0 : Integer.parseInt(done.ttakenId));
        test.addProperty("testid", Data.str(b, "test_id"));
        test.addProperty("isMock", t == null ? "0" : Data.str(t, "isMock"));
        test.addProperty("category_id", Data.str(b, "category_id"));
        test.addProperty("cat_name", Data.str(b, "category_name"));
        test.addProperty("link", "");
        test.addProperty("test_name", Data.str(t, "test_name"));
        types.add(test);

        JsonArray lessons = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("audio")) {
            JsonObject a = e.getAsJsonObject(), row = new JsonObject();
            StringBuilder html = new StringBuilder("<html><body><h3>" + Data.str(a, "ques_title") + "</h3>");
            a.getAsJsonArray("transcript").forEach(l -> html.append("<p>").append(l.getAsString()).append("</p>"));
            row.addProperty("id", Data.str(a, "id"));
            row.addProperty("ques_title", Data.str(a, "ques_title"));
            row.addProperty("text", Data.str(a, "text"));
            row.addProperty("audio_link", serve(code + "_audio_" + Data.str(a, "id") + ".wav", wav(3, 440)));
            row.addProperty("html", html.append("</body></html>").toString());
            lessons.add(row);
        }
        JsonObject audio = tile(2, "Audio", lessons.size() > 0, "This book has no audio lessons.");
        audio.add("data", lessons);
        types.add(audio);

        types.add(tile(3, "Writing Sheets", false, "This book has no writing sheets."));

        JsonArray ppts = new JsonArray();
        for (Session s : sessions(userId))
            if (Data.str(s.batch(), "batch_id").equals(Data.str(b, "batch_id")) && Data.str(s.subject(), "subject_id").equals(Data.str(b, "subject_id"))
                    && s.chapter().equals(Data.str(b, "topic")))
                ppts.add(pptRow(userId, s));
        JsonObject ppt = tile(4, "PPT", ppts.size() > 0, "The PPTs of this chapter are shared with its batch's students.");
        ppt.add("schedule", ppts);
        types.add(ppt);
    }

    private static double total(JsonObject result, String key) {
        double sum = 0;
        for (JsonElement e : result.getAsJsonArray("sections"))
            sum += e.getAsJsonObject().get(key).getAsDouble();
        return sum;
    }

    /** The sections scored under 60 percent, each with a remedial test. */
    private static List<JsonObject> weak(JsonObject result) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : result.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("score").getAsDouble() < 0.6 * s.get("total_marks").getAsDouble() && s.has("remedial_test_id"))
                out.add(s);
        }
        return out;
    }

    private static void sheetTiles(String code, JsonObject b, String userId, JsonArray types) {
        JsonObject result = Data.obj(b.getAsJsonObject("results"), userId), u = StubServer.data().user(userId);
        String notChecked = "Your answer sheets have not been checked yet.", name = Data.str(b, "test_name");
        JsonObject sheets = tile(5, "Writing Sheets", true, "");
        sheets.addProperty("test_id", Data.str(b, "test_id"));
        sheets.addProperty("test_name", name);
        sheets.addProperty("product_id", "1");
        sheets.addProperty("test_code", code);
        sheets.addProperty("chk_status", result == null ? "0" : "2");
        types.add(sheets);
        if (result == null) {
            sheets.addProperty("test_status", "pending");
            types.add(tile(6, "Marking", false, notChecked));
            types.add(tile(7, "Report", false, notChecked));
            types.add(tile(8, "Remedial", false, notChecked));
            return;
        }
        String ttaken = Data.str(result, "ttakenid"), score = TestApi.num(total(result, "score")) + " / " + TestApi.num(total(result, "total_marks"));
        List<String> marks = new ArrayList<>(List.of("Checked answer sheet: " + name, "Student: " + Data.str(u, "name"),
                "Checked on: " + Data.str(result, "checked"), "")), scheme = new ArrayList<>(List.of("Marking scheme: " + name, "")),
                report = new ArrayList<>(List.of("Report: " + name, "Student: " + Data.str(u, "name"), "Score: " + score, ""));
        for (JsonElement e : result.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            String section = Data.str(s, "name"), of = TestApi.num(s.get("score").getAsDouble()) + " / " + TestApi.num(s.get("total_marks").getAsDouble());
            marks.add(section + ": " + of);
            scheme.add(section + ": " + TestApi.num(s.get("total_marks").getAsDouble()) + " marks");
            List<String> topics = new ArrayList<>();
            s.getAsJsonArray("weak_topics").forEach(w -> topics.add(w.getAsString()));
            report.add(section + ": " + of + (topics.isEmpty() ? "" : ", work on: " + String.join(", ", topics)));
        }
        String sheetPdf = serve("sheet_" + ttaken + ".pdf", Pdf.of(marks));
        sheets.addProperty("ttaken_id", ttaken);
        sheets.addProperty("test_status", "checked");
        sheets.addProperty("pdf_link", sheetPdf);

        JsonObject marking = tile(6, "Marking", true, "");
        marking.addProperty("solution_pdf", serve("marking_" + Data.str(b, "test_id") + ".pdf", Pdf.of(scheme)));
        types.add(marking);

        JsonObject rep = tile(7, "Report", true, "");
        rep.addProperty("score", score);
        rep.addProperty("check_sheet", sheetPdf);
        rep.addProperty("report_pdf", serve("report_" + ttaken + ".pdf", Pdf.of(report)));
        rep.addProperty("ttakenId", ttaken);
        types.add(rep);

        JsonObject remedial = tile(8, "Remedial", !weak(result).isEmpty(), "You scored well in every section: no remedial test is needed.");
        remedial.addProperty("ttakenid", ttaken);
        remedial.addProperty("category_id", Data.str(b, "category_id"));
        remedial.addProperty("test_id", Data.str(b, "test_id"));
        types.add(remedial);
    }

    /**
     * BookSolution: test_id (the book's code), question_id. data: the worked solution as a JSON
     * string; the app puts the question's number in place of "Placeholder".
     */
    static synchronized JsonObject questionDetail(Req req) {
        JsonObject b = Data.obj(seed().getAsJsonObject("barcodes"), req.get("test_id"));
        if (b != null && b.has("solutions"))
            for (JsonElement e : b.getAsJsonObject("solutions").getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (!Data.str(q, "id").equals(req.get("question_id")))
                    continue;
                StringBuilder html = new StringBuilder("<html><body><h3>Question Placeholder</h3><p>" + Data.str(q, "question") + "</p><ol>");
                q.getAsJsonArray("steps").forEach(s -> html.append("<li>").append(s.getAsString()).append("</li>"));
                JsonObject data = new JsonObject();
                data.addProperty("test_name", Data.str(b, "test_name"));
                data.addProperty("html", html.append("</ol></body></html>").toString());
                if (q.get("video").getAsBoolean())
                    data.addProperty("video_link", domainOne() + "/app/barcode/solution_" + Data.str(q, "id") + ".mp4");
                if (q.get("audio").getAsBoolean()) {
                    data.addProperty("audio_link", serve("solution_" + Data.str(q, "id") + ".wav", wav(3, 523)));
                    data.addProperty("player", 1);
                }
                JsonObject o = StubServer.answer(1, "ok");
                o.addProperty("data", data.toString());
                return o;
            }
        return StubServer.answer(0, "No solution was found for this question.");
    }

    // ------------------------------------------------------------------ remedial tests of a written test

    /** The checked sheet (the user's result) a request's test_id and ttakenid name, or null. */
    private static JsonObject sheet(Req req) {
        for (Map.Entry<String, JsonElement> e : seed().getAsJsonObject("barcodes").entrySet()) {
            JsonObject b = e.getValue().getAsJsonObject();
            if (Data.str(b, "kind").equals("sheet") && Data.str(b, "test_id").equals(req.get("test_id")))
                for (Map.Entry<String, JsonElement> r : b.getAsJsonObject("results").entrySet())
                    if (Data.str(r.getValue().getAsJsonObject(), "ttakenid").equals(req.get("ttakenid"))) {
                        JsonObject result = r.getValue().getAsJsonObject().deepCopy();
                        result.addProperty("user_id", r.getKey());
                        result.addProperty("category_name", Data.str(b, "category_name"));
                        return result;
                    }
        }
        return null;
    }

    /**
     * TutorSubjectiveRemedialScreen: ttakenid, test_id (a written test). A remedial test per weak
     * section; its test_id and, once taken, its ttakenid after it was generated.
     */
    static synchronized JsonObject remedialTestwise(Req req) throws IOException {
        JsonObject result = sheet(req);
        String userId = Data.str(result, "user_id");
        JsonArray data = new JsonArray();
        for (JsonObject s : weak(result)) {
            String id = Data.str(s, "remedial_test_id");
            JsonObject t = TestApi.test(id), row = new JsonObject();
            boolean generated = remedials.contains(userId + "/" + req.get("ttakenid") + "/" + Data.str(s, "subject_id"));
            TestApi.Attempt done = generated ? TestApi.attempt(userId, id) : null;
            row.addProperty("test_name", "Remedial " + Data.str(s, "name") + ": " + Data.str(t, "test_name"));
            row.addProperty("subject_id", Data.str(s, "subject_id"));
            row.addProperty("total_questions", TestApi.questions(t));
            row.addProperty("total_time", TestApi.testSeconds(t));
            row.addProperty("test_id", generated ? id : "");
            row.addProperty("ttakenid", done == null ? "0" : done.ttakenId);
            row.addProperty("weak_topics", s.getAsJsonArray("weak_topics").toString());
            row.addProperty("section_count", t.getAsJsonArray("sections").size());
            row.addProperty("category_name", Data.str(result, "category_name"));
            row.add("lang", t.get("lang"));
            row.add("isMock", t.get("isMock"));
            row.addProperty("date", LocalDate.parse(Data.str(result, "checked")).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)));
            data.add(row);
        }
        return StubServer.listAnswer(data, "data", "No remedial test is needed for this test.");
    }

    /**
     * The remedial test of a weak section: user_id (the beta_id), category_id, subject_id, type,
     * ttakenid, test_id. The test to take (handle 1: in the app) and its test-taken id.
     */
    static synchronized JsonObject remedialGenerate(Req req) throws IOException {
        JsonObject result = sheet(req);
        String userId = Data.str(result, "user_id");
        if (!userId.equals(userId(req, "user_id")))
            return StubServer.answer(0, "This test was not taken by you.");
        for (JsonObject s : weak(result))
            if (Data.str(s, "subject_id").equals(req.get("subject_id"))) {
                String id = Data.str(s, "remedial_test_id");
                JsonObject t = TestApi.test(id), o = StubServer.answer(1, "Your remedial test is ready.");
                remedials.add(userId + "/" + req.get("ttakenid") + "/" + req.get("subject_id"));
                o.addProperty("handle", 1);
                o.addProperty("test_id", id);
                o.addProperty("ttaken_id", TestApi.ttaken(userId, id));
                o.add("isMock", t.get("isMock"));
                o.add("lang", t.get("lang"));
                o.addProperty("category_name", Data.str(result, "category_name"));
                return o;
            }
        return StubServer.answer(0, "No remedial test is needed for this subject.");
    }
}
