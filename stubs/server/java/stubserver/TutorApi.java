// Stand-in for the app's server: the tutor's area (user_type 8), named by the tutor's beta_id.
// combine_data (type 0 upcoming, 1 missed, 2 test history, 3 remedial), user_request_test and
// track_downloads on the kpc base; the analysis of an attempt on the examprep base (score_card,
// rem_kpc, section_wise_analysis, time_wise_analysis, friendsInCommon); remedial_test_services.php
// (remedial_tab_list, remedial_overall, remedial_testwise, remedial_generate); the report of
// analyse_report.php (action report) and the OPTE results page. Tests and attempts are TestApi's;
// attempts made before the start, challenge results, assignments and categories are seeded in
// stubs/server/data/tutor.json (system property stub.tutor). Requests, downloads and remedial
// tests handed out are kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TutorApi {
    private TutorApi() {
    }

    private static final int PAGE = 10;
    /** A section answered right in less than half its questions is a weak topic. */
    private static final double WEAK = 0.5;

    private static JsonObject seed;
    /** user_id to the attempts seeded in tutor.json's history, by ttaken id. */
    private static final Map<String, Map<String, TestApi.Attempt>> history = new HashMap<>();
    /** user_id to the missed tests the tutor asked for again. */
    private static final Map<String, Set<String>> requests = new HashMap<>();
    /** user_id to the downloads track_downloads recorded: "type|test_id|ttaken_id|link". */
    private static final Map<String, List<String>> downloads = new HashMap<>();
    /** user_id to the remedial tests handed out. */
    private static final Map<String, List<Remedial>> remedials = new HashMap<>();
    private static int lastRemedial = 7100;

    /** A remedial test handed out for a subject: a free test of it (handle 1) or a web paper. */
    static final class Remedial {
        String categoryId, subjectId, subjectName, date, testId, ttakenId, link = "";
        int handle;
        List<String> weakTopics = new ArrayList<>();
        List<JsonObject> questions = new ArrayList<>();
    }

    static void register(Map<String, Handler> routes) {
        routes.put("combine_data", TutorApi::combineData);
        routes.put("user_request_test", TutorApi::requestTest);
        routes.put("track_downloads", TutorApi::trackDownloads);
        routes.put("score_card", TutorApi::scoreCard);
        routes.put("rem_kpc", TutorApi::brief);
        routes.put("section_wise_analysis", TutorApi::sectionWise);
        routes.put("time_wise_analysis", TutorApi::timeWise);
        routes.put("friendsInCommon", TutorApi::comparison);
        routes.put("remedial_tab_list", TutorApi::remedialTabs);
        routes.put("remedial_overall", TutorApi::remedialOverall);
        routes.put("remedial_testwise", TutorApi::remedialTestwise);
        routes.put("remedial_generate", TutorApi::remedialGenerate);
        routes.put("report", TutorApi::report);
        routes.put("opteresult.php", TutorApi::opte);
    }

    /** For tests: the downloads recorded for the tutor, oldest first ("type|test_id|ttaken_id|link"). */
    public static synchronized List<String> downloads(String userId) {
        return new ArrayList<>(downloads.getOrDefault(userId, List.of()));
    }

    /** For tests: the missed tests the tutor asked for again. */
    public static synchronized Set<String> requested(String userId) {
        return new LinkedHashSet<>(requests.getOrDefault(userId, Set.of()));
    }

    /** The user_id of the tutor with this beta_id, or "" (the upload of an attempt names a tutor so). */
    static String tutorId(String betaId) {
        for (JsonObject u : StubServer.data().users())
            if (u.get("user_type").getAsInt() == 8 && !betaId.isEmpty() && betaId.equals(Data.str(u, "beta_id")))
                return Data.str(u, "user_id");
        return "";
    }

    private static synchronized JsonObject seed() throws IOException {
        if (seed == null) {
            seed = Data.seedFile("stub.tutor", "stubs/server/data/tutor.json");
            for (String userId : seed.getAsJsonObject("tutors").keySet()) {
                Map<String, TestApi.Attempt> mine = new LinkedHashMap<>();
                for (JsonElement e : tutorSeed(userId).getAsJsonArray("history")) {
                    JsonObject h = e.getAsJsonObject();
                    Map<String, String> given = new HashMap<>();
                    h.getAsJsonObject("answers").entrySet().forEach(x -> given.put(x.getKey(), x.getValue().getAsString()));
                    TestApi.Attempt a = TestApi.score(TestApi.test(Data.str(h, "test_id")), given);
                    a.userId = userId;
                    a.testId = Data.str(h, "test_id");
                    a.ttakenId = Data.str(h, "ttaken_id");
                    a.added = Data.str(h, "taken");
                    h.getAsJsonObject("seconds").entrySet().forEach(x -> a.seconds.put(x.getKey(), x.getValue().getAsInt()));
                    mine.put(a.ttakenId, a);
                }
                history.put(userId, mine);
                for (JsonElement e : tutorSeed(userId).getAsJsonArray("remedial")) {
                    JsonObject r = e.getAsJsonObject();
                    handOut(userId, Data.str(r, "category_id"), Data.str(r, "subject_id"), Data.str(r, "assigned_on"));
                }
            }
        }
        return seed;
    }

    private static JsonObject tutorSeed(String userId) {
        return seed.getAsJsonObject("tutors").getAsJsonObject(userId);
    }

    /** The tutor a request names by user_id (its beta_id), or null. */
    private static String tutorOf(Req req) throws IOException {
        seed();
        String id = tutorId(req.get("user_id"));
        return id.isEmpty() || !seed.getAsJsonObject("tutors").has(id) ? null : id;
    }

    private static JsonObject unknown() {
        return StubServer.answer(0, "Unknown tutor.");
    }

    // ------------------------------------------------------------------ attempts

    /** The tutor's attempts: those seeded, then those uploaded, oldest first. */
    private static List<TestApi.Attempt> attempts(String userId) {
        List<TestApi.Attempt> all = new ArrayList<>(history.getOrDefault(userId, Map.of()).values());
        all.addAll(TestApi.attemptsOf(userId));
        return all;
    }

    /** Any user's attempt with this ttaken id, or null. */
    private static TestApi.Attempt byTtaken(String ttakenId) {
        for (JsonObject u : StubServer.data().users())
            for (TestApi.Attempt a : attempts(Data.str(u, "user_id")))
                if (a.ttakenId.equals(ttakenId))
                    return a;
        return null;
    }

    /** Every user's attempts of a test. */
    private static List<TestApi.Attempt> attemptsOfTest(String testId) {
        List<TestApi.Attempt> all = new ArrayList<>();
        for (JsonObject u : StubServer.data().users())
            for (TestApi.Attempt a : attempts(Data.str(u, "user_id")))
                if (a.testId.equals(testId))
                    all.add(a);
        return all;
    }

    private static TestApi.Attempt attemptOf(String userId, String testId) {
        for (TestApi.Attempt a : attempts(userId))
            if (a.testId.equals(testId))
                return a;
        return null;
    }

    private static int seconds(TestApi.Attempt a) {
        int s = 0;
        for (int v : a.seconds.values())
            s += v;
        return s;
    }

    private static double accuracy(int correct, int attempted) {
        return attempted == 0 ? 0 : Math.round(correct * 10000.0 / attempted) / 100.0;
    }

    /** 95 as "1 min 35 sec", 40 as "40 sec". */
    static String duration(int seconds) {
        return seconds >= 60 ? seconds / 60 + " min " + seconds % 60 + " sec" : seconds + " sec";
    }

    // ------------------------------------------------------------------ assigned tests and history

    private static String categoryName(String userId, String categoryId) {
        return Data.str(Data.find(tutorSeed(userId).getAsJsonArray("categories"), "category_id", categoryId), "category_name");
    }

    /** The category a test was given in: its assignment's, its remedial test's, else the first. */
    private static String categoryOf(String userId, String testId) {
        for (String list : List.of("assigned", "history")) {
            JsonObject given = Data.find(tutorSeed(userId).getAsJsonArray(list), "test_id", testId);
            if (given != null)
                return Data.str(given, "category_id");
        }
        for (Remedial r : remedials.getOrDefault(userId, List.of()))
            if (testId.equals(r.testId))
                return r.categoryId;
        return Data.str(tutorSeed(userId).getAsJsonArray("categories").get(0).getAsJsonObject(), "category_id");
    }

    /** A row of the assigned lists (TutorAssignedBean). status 2: open to take; 1: not open yet. */
    private static JsonObject assignedRow(String userId, JsonObject test, String categoryId, String date, int handle, String link, boolean open) {
        TestApi.Attempt a = attemptOf(userId, Data.str(test, "test_id"));
        JsonObject row = new JsonObject();
        row.addProperty("testid", Data.str(test, "test_id"));
        row.addProperty("test_name", Data.str(test, "test_name"));
        row.addProperty("handle", handle);
        row.addProperty("link", link);
        row.addProperty("ttakenid", a == null ? 0 : Integer.parseInt(a.ttakenId));
        row.addProperty("max_score", (int) TestApi.maxScore(test));
        row.addProperty("tot_ques", TestApi.questions(test));
        row.addProperty("total_time", TestApi.testSeconds(test));
        row.addProperty("added_date", date);
        row.addProperty("category_id", categoryId);
        row.addProperty("cat_name", categoryName(userId, categoryId));
        row.addProperty("ismock", test.get("isMock").getAsInt());
        row.addProperty("lang", test.get("lang").getAsInt());
        row.addProperty("status", open ? 2 : 1);
        return row;
    }

    /**
     * combine_data (user_id is the tutor's beta_id, current_page): type 0 the assigned tests not
     * yet due, 1 those whose due date passed unattempted (test_requested 1 once asked for again),
     * 3 the remedial tests handed out as tests (handle 1: TutorRemedialFragment opens each row in
     * TestInfo; a web paper is opened from RemedialFragment alone), 2 the test history (from_date,
     * to_date, test_type).
     */
    static synchronized JsonObject combineData(Req req) throws IOException {
        String userId = tutorOf(req);
        if (userId == null)
            return unknown();
        String today = LocalDate.now().toString();
        List<JsonObject> rows = new ArrayList<>();
        String type = req.get("type"), empty;
        if (type.equals("2"))
            return history(req, userId);
        if (type.equals("3")) {
            empty = "No remedial tests have been assigned to you yet.";
            for (Remedial r : remedials.getOrDefault(userId, List.of()))
                if (r.handle == 1)
                    rows.add(assignedRow(userId, TestApi.test(r.testId), r.categoryId, r.date, 1, "", true));
        } else {
            boolean missed = type.equals("1");
            empty = missed ? "You have not missed any test." : "No tests have been assigned to you.";
            for (JsonElement e : tutorSeed(userId).getAsJsonArray("assigned")) {
                JsonObject as = e.getAsJsonObject();
                JsonObject test = TestApi.test(Data.str(as, "test_id"));
                boolean past = Data.str(as, "due").compareTo(today) < 0;
                if (missed != past || missed && attemptOf(userId, Data.str(test, "test_id")) != null)
                    continue;
                JsonObject row = assignedRow(userId, test, Data.str(as, "category_id"), Data.str(as, "assigned_on"), 1, "",
                        Data.str(as, "assigned_on").compareTo(today) <= 0);
                if (missed)
                    row.addProperty("test_requested", requests.getOrDefault(userId, Set.of()).contains(Data.str(test, "test_id")) ? 1 : 0);
                rows.add(row);
            }
        }
        return StubServer.page(rows, PAGE, req, "test_history", empty);
    }

    /**
     * The test history (TestHistoryFragment): the tutor's attempts and challenge results, newest
     * first, taken from from_date to to_date (yyyy-MM-dd, both or neither) and of test_type 0 all,
     * 1 normal, 2 remedial, 3 subjective, 4 challenge zone.
     */
    private static JsonObject history(Req req, String userId) throws IOException {
        String from = req.get("from_date"), to = req.get("to_date"), filter = req.get("test_type");
        String[] kinds = {"", "Normal", "Remedial", "Subjective", "Challenge"};
        String kind = filter.matches("[1-4]") ? kinds[Integer.parseInt(filter)] : "";
        List<JsonObject> rows = new ArrayList<>();
        for (TestApi.Attempt a : attempts(userId)) {
            String type = "Normal";
            for (Remedial r : remedials.getOrDefault(userId, List.of()))
                type = a.testId.equals(r.testId) ? "Remedial" : type;
            for (JsonElement h : tutorSeed(userId).getAsJsonArray("history"))
                if (Data.str(h.getAsJsonObject(), "ttaken_id").equals(a.ttakenId))
                    type = Data.str(h.getAsJsonObject(), "type");
            String categoryId = categoryOf(userId, a.testId);
            rows.add(historyRow(a.testId, Data.str(a.test, "test_name"), 1, "", a.ttakenId, (int) a.totalMarks, a.results.size(), seconds(a),
                    a.added, a.attempted(), a.correct, TestApi.num(a.score) + "/" + TestApi.num(a.totalMarks), type, categoryId,
                    categoryName(userId, categoryId), (int) a.percentage()));
        }
        for (JsonElement e : tutorSeed(userId).getAsJsonArray("challenges")) {
            JsonObject c = e.getAsJsonObject();
            String ttaken = Data.str(c, "ttaken_id");
            String link = StubServer.serve(2, "/mobile/", "challenge_" + ttaken + ".html", r -> "<html><body><h3>" + Data.str(c, "test_name")
                    + "</h3><p>Score " + Data.str(c, "score") + " / " + Data.str(c, "max_score") + ", " + Data.str(c, "correct") + " correct of "
                    + Data.str(c, "attempted") + " attempted.</p></body></html>");
            String categoryId = categoryOf(userId, "");
            rows.add(historyRow(Data.str(c, "test_id"), Data.str(c, "test_name"), 0, link,
                    ttaken, c.get("max_score").getAsInt(), c.get("questions").getAsInt(), c.get("seconds").getAsInt(), Data.str(c, "taken"),
                    c.get("attempted").getAsInt(), c.get("correct").getAsInt(), Data.str(c, "score") + "/" + Data.str(c, "max_score"), "Challenge",
                    categoryId, categoryName(userId, categoryId), c.get("score").getAsInt() * 100 / c.get("max_score").getAsInt()));
        }
        rows.removeIf(r -> !kind.isEmpty() && !kind.equals(Data.str(r, "test_type"))
                || !from.isEmpty() && Data.str(r, "added_date").compareTo(from) < 0
                || !to.isEmpty() && Data.str(r, "added_date").compareTo(to) > 0);
        rows.sort(Comparator.comparing((JsonObject r) -> Data.str(r, "taken")).reversed());
        return StubServer.page(rows, PAGE, req, "test_history", "No tests were taken in this period.");
    }

    private static JsonObject historyRow(String testId, String name, int handle, String link, String ttaken, int maxScore, int questions,
                                         int seconds, String taken, int attempted, int correct, String score, String type,
                                         String categoryId, String categoryName, int percentage) {
        JsonObject row = new JsonObject();
        row.addProperty("testid", testId);
        row.addProperty("test_name", name);
        row.addProperty("handle", handle);
        row.addProperty("link", link);
        row.addProperty("pdf_link", "");
        row.addProperty("ttakenid", ttaken);
        row.addProperty("max_score", maxScore);
        row.addProperty("tot_ques", questions);
        row.addProperty("total_time", seconds);
        row.addProperty("taken", taken);
        row.addProperty("added_date", taken.substring(0, 10));
        row.addProperty("tot_attempt", String.valueOf(attempted));
        row.addProperty("tot_correct", String.valueOf(correct));
        row.addProperty("score", score);
        row.addProperty("test_type", type);
        row.addProperty("category_id", categoryId);
        row.addProperty("cat_name", categoryName);
        row.addProperty("ismock", "0");
        row.addProperty("status", "1");
        row.addProperty("percentage", percentage);
        row.addProperty("graph_data", name + "<br>Accuracy: " + accuracy(correct, attempted) + "%");
        row.addProperty("subjective", 0);
        row.addProperty("is_remedial", type.equals("Remedial") ? 1 : 0);
        return row;
    }

    /** A missed test asked for again (user_id beta_id, test_id): once per test. */
    static synchronized JsonObject requestTest(Req req) throws IOException {
        String userId = tutorOf(req);
        if (userId == null)
            return unknown();
        String testId = req.get("test_id");
        boolean missed = false;
        for (JsonElement e : tutorSeed(userId).getAsJsonArray("assigned"))
            missed |= Data.str(e.getAsJsonObject(), "test_id").equals(testId)
                    && Data.str(e.getAsJsonObject(), "due").compareTo(LocalDate.now().toString()) < 0 && attemptOf(userId, testId) == null;
        if (!missed)
            return StubServer.answer(0, "This test is not one of your missed tests.");
        if (!requests.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(testId))
            return StubServer.answer(0, "You have already requested this test.");
        return StubServer.answer(1, "Your request for " + Data.str(TestApi.test(testId), "test_name") + " has been sent to your centre.");
    }

    /** A report or answer sheet downloaded from the history (type 1 report, 2 answer sheet). */
    static synchronized JsonObject trackDownloads(Req req) throws IOException {
        String userId = tutorOf(req);
        if (userId == null)
            return unknown();
        if (req.get("test_id").isEmpty() || req.get("link").isEmpty())
            return StubServer.answer(0, "test_id and link are required.");
        downloads.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(req.get("type") + "|" + req.get("test_id") + "|" + req.get("ttaken_id") + "|" + req.get("link"));
        return StubServer.answer(1, "ok");
    }

    /**
     * analyse_report.php?action=report (testId, tTakenId, user_id the beta_id): link to the
     * attempt's report PDF, report_version 1 (always fetched anew).
     */
    static synchronized JsonObject report(Req req) throws IOException {
        String userId = tutorOf(req);
        TestApi.Attempt a = userId == null ? null : byTtaken(req.get("tTakenId"));
        if (a == null || !a.userId.equals(userId) || !a.testId.equals(req.get("testId")))
            return StubServer.answer(0, "No report was found for this test.");
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("link", StubServer.serve(1, "/app/reports/", "tutor_report_" + a.ttakenId + ".pdf", r -> TestApi.report(a)));
        o.addProperty("report_version", 1);
        return o;
    }

    /** The OPTE results page (stuid the beta_id). */
    static synchronized Object opte(Req req) throws IOException {
        seed();
        String userId = tutorId(req.get("stuid"));
        if (userId.isEmpty() || !seed.getAsJsonObject("tutors").has(userId))
            return "<html><body><p>No OPTE results were found.</p></body></html>";
        StringBuilder html = new StringBuilder("<html><body><h3>OPTE results</h3><table>");
        for (JsonElement e : tutorSeed(userId).getAsJsonArray("opte")) {
            JsonObject r = e.getAsJsonObject();
            html.append("<tr><td>").append(Data.str(r, "exam")).append("</td><td>").append(Data.str(r, "date")).append("</td><td>")
                    .append(Data.str(r, "score")).append("</td><td>Rank ").append(Data.str(r, "rank")).append("</td></tr>");
        }
        return html.append("</table></body></html>");
    }

    // ------------------------------------------------------------------ analysis of an attempt

    /** The attempt a request names by test_taken_id, ttakenid, ttaken_id or testtaken_id. */
    private static TestApi.Attempt requested(Req req) throws IOException {
        seed();
        for (String key : List.of("test_taken_id", "ttakenid", "ttaken_id", "testtaken_id"))
            if (!req.get(key).isEmpty())
                return byTtaken(req.get(key));
        return null;
    }

    /**
     * The analysis pages are for subscribers: a student enrolled in a centre's batch, or one who
     * bought a test pack. Others get user_subscribed 0 and the message the pages show instead.
     */
    private static JsonObject analysis(TestApi.Attempt a) throws IOException {
        JsonObject user = StubServer.data().user(a.userId);
        JsonObject centre = user != null && user.has("tutor") ? user.getAsJsonObject("tutor") : null;
        boolean subscribed = centre != null && !Data.str(centre, "batch_id").isEmpty() || PacksApi.subscribed(a.userId);
        JsonObject o = StubServer.answer(1, subscribed ? "ok" : "Subscribe to a pack to see the full analysis.");
        o.addProperty("user_subscribed", subscribed ? 1 : 0);
        return o;
    }

    /** ScoreCard (test_taken_id): the attempt's Score_Card, as TestApi's scorecard answers it. */
    static synchronized JsonObject scoreCard(Req req) throws IOException {
        TestApi.Attempt a = requested(req);
        return a == null ? StubServer.answer(0, "This attempt has not been uploaded yet.") : TestApi.scoreCard(a);
    }

    /** BriefAnalysisFragment: score, accuracy, percentage, counts, average time and rating (0 unrated). */
    static synchronized JsonObject brief(Req req) throws IOException {
        TestApi.Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "This attempt has not been uploaded yet.");
        JsonObject o = analysis(a);
        o.addProperty("score", TestApi.num(a.score) + "/" + TestApi.num(a.totalMarks));
        o.addProperty("accuracy", accuracy(a.correct, a.attempted()) + "%");
        o.addProperty("percentage", a.percentage() + "%");
        o.addProperty("correct", a.correct);
        o.addProperty("total_que", a.results.size());
        o.addProperty("attempt", a.attempted());
        o.addProperty("avg_time_per_que", duration(a.results.isEmpty() ? 0 : seconds(a) / a.results.size()));
        o.addProperty("rating", a.rating.isEmpty() ? 0 : (int) Double.parseDouble(a.rating));
        return o;
    }

    /** SectionalAnalysisFragment: per section its questions, attempted, correct, score and time. */
    static synchronized JsonObject sectionWise(Req req) throws IOException {
        TestApi.Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "This attempt has not been uploaded yet.");
        JsonArray sections = new JsonArray();
        int n = 0;
        for (JsonElement e : a.test.getAsJsonArray("sections")) {
            String name = Data.str(e.getAsJsonObject(), "name");
            int questions = 0, attempted = 0, correct = 0, time = 0;
            double score = 0;
            for (int i = 0; i < a.sections.size(); i++) {
                if (!a.sections.get(i).equals(name))
                    continue;
                questions++;
                attempted += a.results.get(i) == 0 ? 0 : 1;
                correct += a.results.get(i) == 1 ? 1 : 0;
                score += a.marks.get(i);
                time += a.seconds.getOrDefault(a.questionIds.get(i), 0);
            }
            JsonObject s = new JsonObject();
            s.addProperty("sec_num", String.valueOf(++n));
            s.addProperty("sec_name", name);
            s.addProperty("sec_ques", String.valueOf(questions));
            s.addProperty("sec_attempt", String.valueOf(attempted));
            s.addProperty("sec_correct", String.valueOf(correct));
            s.addProperty("sec_score", TestApi.num(score).toString());
            s.addProperty("sec_timetaken", duration(time));
            sections.add(s);
        }
        JsonObject o = analysis(a);
        o.add("sections", sections);
        return o;
    }

    /**
     * TimeAnalysisFragment: per question its section as topic, its time, saved 1 when answered in
     * less than the section's time per question (else 0) and result 1 correct, 0 wrong, 2 not
     * attempted; saved_time adds up the time saved.
     */
    static synchronized JsonObject timeWise(Req req) throws IOException {
        TestApi.Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "This attempt has not been uploaded yet.");
        Map<String, Integer> allowed = new HashMap<>();
        for (JsonElement e : a.test.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            allowed.put(Data.str(s, "name"), s.get("time_sec").getAsInt() / s.getAsJsonArray("question_array").size());
        }
        JsonArray rows = new JsonArray();
        int saved = 0;
        for (int i = 0; i < a.questionIds.size(); i++) {
            int time = a.seconds.getOrDefault(a.questionIds.get(i), 0), limit = allowed.get(a.sections.get(i));
            boolean quick = a.results.get(i) != 0 && time < limit;
            saved += quick ? limit - time : 0;
            JsonObject q = new JsonObject();
            q.addProperty("que_no", i + 1);
            q.addProperty("topic_name", a.sections.get(i));
            q.addProperty("time", duration(time));
            q.addProperty("saved", quick ? 1 : 0);
            q.addProperty("result", a.results.get(i) == 1 ? 1 : a.results.get(i) == 2 ? 0 : 2);
            rows.add(q);
        }
        JsonObject o = analysis(a);
        o.addProperty("saved_time", duration(saved));
        o.add("time_analysis", rows);
        return o;
    }

    /**
     * ComparativeAnalysisFragment: the attempt against the best attempt of the same test by anyone
     * (percentile: the share of attempts scoring below).
     */
    static synchronized JsonObject comparison(Req req) throws IOException {
        TestApi.Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "This attempt has not been uploaded yet.");
        List<TestApi.Attempt> all = attemptsOfTest(a.testId);
        TestApi.Attempt top = a;
        for (TestApi.Attempt x : all)
            top = x.score > top.score ? x : top;
        JsonObject o = analysis(a);
        JsonObject image = new JsonObject(), percentile = new JsonObject(), score = new JsonObject(), time = new JsonObject(),
                acc = new JsonObject(), graph = new JsonObject();
        image.addProperty("you", Data.str(StubServer.data().user(a.userId), "image"));
        image.addProperty("topper", Data.str(StubServer.data().user(top.userId), "image"));
        o.addProperty("topper_name", top == a ? "You" : Data.str(StubServer.data().user(top.userId), "name"));
        for (String who : List.of("you", "topper")) {
            TestApi.Attempt x = who.equals("you") ? a : top;
            int below = 0;
            for (TestApi.Attempt y : all)
                below += y.score < x.score ? 1 : 0;
            percentile.addProperty(who, all.size() <= 1 ? 100 : below * 100 / (all.size() - 1));
            score.addProperty(who, TestApi.num(x.score) + "/" + TestApi.num(x.totalMarks));
            time.addProperty(who, duration(x.results.isEmpty() ? 0 : seconds(x) / x.results.size()));
            acc.addProperty(who, accuracy(x.correct, x.attempted()) + "%");
            graph.addProperty(who, "'" + (who.equals("you") ? "You" : "Topper") + "', " + x.attempted() + ", " + x.correct + ", " + TestApi.num(x.score));
        }
        o.add("image", image);
        o.add("percentile", percentile);
        o.add("score", score);
        o.add("avg_time", time);
        o.add("accuracy", acc);
        o.add("graph", graph);
        return o;
    }

    // ------------------------------------------------------------------ remedial tests

    /** A subject's id and name (student.json's subjects) for a test, through its chapter. */
    private static JsonObject subjectOf(JsonObject test) throws IOException {
        return Data.find(StudentApi.seed().getAsJsonArray("subjects"), "subject_name", Data.str(TestApi.topic(Data.str(test, "topic_id")), "subject"));
    }

    /** The weak sections of the attempts, by subject id: each section answered right in less than half its questions. */
    private static Map<String, Map<String, List<JsonObject>>> weakTopics(List<TestApi.Attempt> attempts) throws IOException {
        Map<String, Map<String, List<JsonObject>>> bySubject = new LinkedHashMap<>();
        for (TestApi.Attempt a : attempts) {
            JsonObject subject = subjectOf(a.test);
            for (JsonElement e : a.test.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject();
                int questions = 0, correct = 0;
                for (int i = 0; i < a.sections.size(); i++)
                    if (a.sections.get(i).equals(Data.str(s, "name"))) {
                        questions++;
                        correct += a.results.get(i) == 1 ? 1 : 0;
                    }
                if (subject == null || correct >= questions * WEAK)
                    continue;
                List<JsonObject> qs = bySubject.computeIfAbsent(Data.str(subject, "subject_id"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Data.str(s, "name"), k -> new ArrayList<>());
                s.getAsJsonArray("question_array").forEach(q -> qs.add(q.getAsJsonObject()));
            }
        }
        return bySubject;
    }

    private static List<TestApi.Attempt> inCategory(String userId, String categoryId) {
        List<TestApi.Attempt> list = new ArrayList<>();
        for (TestApi.Attempt a : attempts(userId))
            if (categoryOf(userId, a.testId).equals(categoryId))
                list.add(a);
        return list;
    }

    /**
     * Hands out (or finds) the tutor's remedial test of a subject in a category: a free test of the
     * subject the tutor has not taken (handle 1), else a web paper of the weak topics' questions
     * (handle 0, served at html_link). Null when the subject has no weak topic there.
     */
    private static Remedial handOut(String userId, String categoryId, String subjectId, String date) throws IOException {
        for (Remedial r : remedials.getOrDefault(userId, List.of()))
            if (r.categoryId.equals(categoryId) && r.subjectId.equals(subjectId) && (r.handle == 0 || attemptOf(userId, r.testId) == null))
                return r;
        Map<String, List<JsonObject>> weak = weakTopics(inCategory(userId, categoryId)).get(subjectId);
        if (weak == null)
            return null;
        Remedial r = new Remedial();
        r.categoryId = categoryId;
        r.subjectId = subjectId;
        r.date = date;
        r.weakTopics.addAll(weak.keySet());
        weak.values().forEach(r.questions::addAll);
        for (JsonElement e : TestApi.seed().getAsJsonArray("tests")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject subject = subjectOf(t);
            if (r.testId == null && subject != null && Data.str(subject, "subject_id").equals(subjectId)
                    && TestApi.cost(t) == 0 && attemptOf(userId, Data.str(t, "test_id")) == null) {
                r.testId = Data.str(t, "test_id");
                r.ttakenId = TestApi.ttaken(userId, r.testId);
                r.handle = 1;
            }
        }
        r.subjectName = subjectName(subjectId);
        if (r.handle == 0) {
            r.ttakenId = String.valueOf(++lastRemedial);
            r.testId = "rem" + r.ttakenId;
            r.link = StubServer.serve(2, "/app/test_platform/", "remedial_" + r.ttakenId + ".html", req -> paper(r));
        }
        remedials.computeIfAbsent(userId, k -> new ArrayList<>()).add(r);
        return r;
    }

    /** The web remedial paper: its weak topics' questions, each with its options. */
    private static String paper(Remedial r) {
        StringBuilder html = new StringBuilder("<html><body><h3>" + r.subjectName + " Remedial Test</h3>");
        int n = 0;
        for (JsonObject q : r.questions) {
            html.append("<div class=question><p>").append(++n).append(". ").append(Data.str(q, "question")).append("</p><ol>");
            JsonElement options = q.get("options");
            if (options != null && options.isJsonArray())
                for (JsonElement o : options.getAsJsonArray())
                    html.append("<li>").append(o.isJsonPrimitive() ? o.getAsString() : o.toString()).append("</li>");
            html.append("</ol></div>");
        }
        return html.append("</body></html>").toString();
    }

    /** TutorRemedialScreen's tabs: the categories in which the tutor has weak topics. */
    static synchronized JsonObject remedialTabs(Req req) throws IOException {
        String userId = tutorOf(req);
        if (userId == null)
            return unknown();
        JsonArray data = new JsonArray();
        for (JsonElement e : tutorSeed(userId).getAsJsonArray("categories"))
            if (!weakTopics(inCategory(userId, Data.str(e.getAsJsonObject(), "category_id"))).isEmpty())
                data.add(e.getAsJsonObject().deepCopy());
        return StubServer.listAnswer(data, "data", "Well done! You have no weak topics to work on.");
    }

    private static JsonObject remedialRow(String subjectId, String subjectName, Map<String, List<JsonObject>> weak, Remedial handed) {
        JsonObject row = new JsonObject();
        int questions = 0;
        for (List<JsonObject> qs : weak.values())
            questions += qs.size();
        JsonArray topics = new JsonArray();
        weak.keySet().forEach(topics::add);
        row.addProperty("test_name", subjectName + " Remedial Test");
        row.addProperty("subject_id", subjectId);
        row.addProperty("weak_topics", topics.toString());
        row.addProperty("total_questions", questions);
        row.addProperty("total_time", 60 * questions);
        row.addProperty("test_id", handed == null ? "" : handed.testId);
        return row;
    }

    private static String subjectName(String subjectId) throws IOException {
        return Data.str(Data.find(StudentApi.seed().getAsJsonArray("subjects"), "subject_id", subjectId), "subject_name");
    }

    /** RemedialFragment (category_id, current_page): a remedial test per subject with weak topics. */
    static synchronized JsonObject remedialOverall(Req req) throws IOException {
        String userId = tutorOf(req);
        if (userId == null)
            return unknown();
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<JsonObject>>> e : weakTopics(inCategory(userId, req.get("category_id"))).entrySet()) {
            Remedial handed = null;
            for (Remedial r : remedials.getOrDefault(userId, List.of()))
                handed = r.categoryId.equals(req.get("category_id")) && r.subjectId.equals(e.getKey()) ? r : handed;
            rows.add(remedialRow(e.getKey(), subjectName(e.getKey()), e.getValue(), handed));
        }
        return StubServer.page(rows, PAGE, req, "data", "No remedial tests in this category.");
    }

    /** BriefAnalysisFragment's remedial list of one attempt (ttakenid, test_id): its weak topics by subject. */
    static synchronized JsonObject remedialTestwise(Req req) throws IOException {
        TestApi.Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "This attempt has not been uploaded yet.");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Map<String, List<JsonObject>>> e : weakTopics(List.of(a)).entrySet()) {
            JsonObject row = remedialRow(e.getKey(), subjectName(e.getKey()), e.getValue(), null);
            row.addProperty("ttakenid", "0");
            row.addProperty("section_count", a.test.getAsJsonArray("sections").size());
            row.addProperty("category_name", categoryName(a.userId, categoryOf(a.userId, a.testId)));
            data.add(row);
        }
        return StubServer.listAnswer(data, "data", "No weak topics in this test.");
    }

    /**
     * remedial_generate (user_id beta_id, category_id, subject_id; type 1 from an attempt's
     * analysis with its test_id and ttakenid, 2 from the remedial list): the remedial test handed
     * out, {handle, test_id, ttaken_id, html_link, isMock, lang, category_name}.
     */
    static synchronized JsonObject remedialGenerate(Req req) throws IOException {
        String userId = tutorOf(req);
        if (userId == null)
            return unknown();
        String categoryId = req.get("category_id");
        if (req.get("type").equals("1")) {
            TestApi.Attempt a = requested(req);
            if (a == null || !a.userId.equals(userId))
                return StubServer.answer(0, "This attempt has not been uploaded yet.");
            categoryId = categoryOf(userId, a.testId);
        }
        Remedial r = handOut(userId, categoryId, req.get("subject_id"), LocalDate.now().toString());
        if (r == null)
            return StubServer.answer(0, "You have no weak topics in this subject.");
        JsonObject test = r.handle == 1 ? TestApi.test(r.testId) : null;
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("handle", r.handle);
        o.addProperty("test_id", r.testId);
        o.addProperty("ttaken_id", r.ttakenId);
        o.addProperty("html_link", r.link);
        o.addProperty("is_header", 1);
        o.addProperty("isMock", test == null ? 0 : test.get("isMock").getAsInt());
        o.addProperty("lang", test == null ? 1 : test.get("lang").getAsInt());
        o.addProperty("category_name", categoryName(userId, categoryId));
        return o;
    }
}
