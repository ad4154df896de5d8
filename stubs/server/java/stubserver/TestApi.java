// Stand-in for the app's server: the online objective test. test_name (the tests of a chapter, with
// the credit check: a test pack bought pays for its chapters, PacksApi.covers), combine_report,
// test_json (the paper), zip_images (its pictures, zipped at run time from
// stubs/server/data/test-images/), submit_test_data and SubmitTestJsonK12 (the attempt,
// stored and scored from the stand-in's own answer key), scorecard(_sas), finished(_sas), the
// report PDF, k12_certificate and test_rating. Its seed is stubs/server/data/tests.json (system
// property stub.tests). Attempts, unlocked tests and ratings are kept in memory per user, keyed
// by the seed's user_id (a k12 or school id names the same user). Credits are Data's, by user_id.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

final class TestApi {
    private TestApi() {
    }

    /** The engine rewrites src=http://www.quizhost.example/<path> to the unzipped file <path>. */
    private static final Pattern IMAGE = Pattern.compile("src=[\"']?http://www\\.quizhost\\.example/([^\\s\"'>]+)");

    private static JsonObject seed;
    /** user_id to test_id to the stored attempt. */
    private static final Map<String, Map<String, Attempt>> attempts = new HashMap<>();
    /** user_id to the paid tests whose credits were spent. */
    private static final Map<String, Set<String>> unlocked = new HashMap<>();
    /** "user_id/test_id" to the test-taken id handed out with the paper and used by the attempt. */
    private static final Map<String, String> ttakenIds = new HashMap<>();
    private static int lastTtaken = 9000;

    /** One user's uploaded attempt, scored against the test's answer key. */
    static final class Attempt {
        String userId, testId, ttakenId, added, rating = "", comment = "";
        /** Uploaded by a school-linked user (SubmitTestJsonK12). */
        boolean school;
        JsonObject test;
        final List<String> questionIds = new ArrayList<>(), given = new ArrayList<>(), keys = new ArrayList<>(), sections = new ArrayList<>();
        /** Per question: 1 correct, 2 wrong, 0 not attempted (the engine's codes). */
        final List<Integer> results = new ArrayList<>();
        /** question_id to the seconds spent on it, as uploaded (the tutor's time analysis reads it). */
        final Map<String, Integer> seconds = new HashMap<>();
        final List<Double> marks = new ArrayList<>();
        int correct, wrong;
        double score, totalMarks;

        int attempted() {
            return correct + wrong;
        }

        double percentage() {
            return totalMarks == 0 ? 0 : Math.round(score / totalMarks * 10000) / 100.0;
        }
    }

    static void register(Map<String, Handler> routes) {
        routes.put("test_name", TestApi::testList);
        routes.put("combine_report", TestApi::combineReport);
        routes.put("test_json", TestApi::testJson);
        routes.put("zip_images", TestApi::zipImages);
        routes.put("submit_test_data", TestApi::submitTestData);
        routes.put("SubmitTestJsonK12", TestApi::submitTestJsonK12);
        routes.put("scorecard", TestApi::scorecard);
        routes.put("scorecard_sas", TestApi::scorecard);
        routes.put("finished", TestApi::finished);
        routes.put("finished_sas", TestApi::finished);
        routes.put("k12_certificate", TestApi::certificate);
        routes.put("test_rating", TestApi::testRating);
    }

    static synchronized JsonObject seed() throws IOException {
        if (seed == null)
            seed = Data.seedFile("stub.tests", "stubs/server/data/tests.json");
        return seed;
    }

    static JsonObject test(String testId) throws IOException {
        return Data.find(seed().getAsJsonArray("tests"), "test_id", testId);
    }

    static JsonObject topic(String topicId) throws IOException {
        return Data.find(seed().getAsJsonArray("topics"), "topic_id", topicId);
    }

    /** The seed user_id of a user id, k12 id or school id; null for "" or an unknown id. */
    static String userOf(String id) {
        JsonObject u = id.isEmpty() ? null : StubServer.data().user(id);
        return u == null ? null : Data.str(u, "user_id");
    }

    /** The user's stored attempts, oldest first (the reports and packs areas read them). */
    static synchronized List<Attempt> attemptsOf(String userId) {
        return new ArrayList<>(attempts.getOrDefault(userId, Map.of()).values());
    }

    static Attempt attempt(String userId, String testId) {
        return userId == null ? null : attempts.getOrDefault(userId, Map.of()).get(testId);
    }

    static String ttaken(String userId, String testId) {
        return ttakenIds.computeIfAbsent(userId + "/" + testId, k -> String.valueOf(++lastTtaken));
    }

    /** The credits a test costs (0: free). */
    static int cost(JsonObject test) {
        return test.has("credits") ? test.get("credits").getAsInt() : 0;
    }

    /** How many questions a test has. */
    static int questions(JsonObject test) {
        int n = 0;
        for (JsonElement s : test.getAsJsonArray("sections"))
            n += s.getAsJsonObject().getAsJsonArray("question_array").size();
        return n;
    }

    /** The seconds a test allows, its sections' times added up. */
    static int testSeconds(JsonObject test) {
        int n = 0;
        for (JsonElement s : test.getAsJsonArray("sections"))
            n += s.getAsJsonObject().get("time_sec").getAsInt();
        return n;
    }

    /** The highest score of a test: each section's correct marks for each of its questions. */
    static double maxScore(JsonObject test) {
        double n = 0;
        for (JsonElement s : test.getAsJsonArray("sections"))
            n += s.getAsJsonObject().get("correct").getAsDouble() * s.getAsJsonObject().getAsJsonArray("question_array").size();
        return n;
    }

    private static JsonObject answer(int success, int updateEntry, String message) {
        JsonObject o = StubServer.answer(success, message);
        o.addProperty("update_entry", updateEntry);
        return o;
    }

    /** A whole number as an integer (20, not 20.0), else as it is. */
    static JsonPrimitive num(double d) {
        return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }

    // ------------------------------------------------------------------ list

    /**
     * TestList (user_id is k12_linked_id, topic_id the chapter): credits (the balance), tag_id,
     * combine_link ("" until two tests of the chapter are taken) and tests[] = one tab per test
     * "tab", {test_type: the tab, test_detail[]: the rows}. status 0 (the app's "buy" dialog) for a
     * test that costs more credits than the user has and was not paid for yet (its credits spent, or
     * a test pack bought that holds the chapter); phase_text "Result Available" once an attempt is
     * stored, else "Take Test".
     */
    static synchronized JsonObject testList(Req req) throws IOException {
        String userId = userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        JsonObject topic = topic(req.get("topic_id"));
        if (topic == null)
            return StubServer.answer(0, "No tests found for this chapter.");
        int credits = StubServer.data().credits(userId);
        boolean pack = PacksApi.covers(userId, Data.str(topic, "topic_id"));
        Map<String, JsonArray> tabs = new LinkedHashMap<>();
        for (JsonElement e : seed().getAsJsonArray("tests")) {
            JsonObject t = e.getAsJsonObject();
            if (!Data.str(t, "topic_id").equals(Data.str(topic, "topic_id")))
                continue;
            String testId = Data.str(t, "test_id");
            int cost = cost(t), questions = questions(t), seconds = testSeconds(t);
            boolean paid = pack || unlocked.getOrDefault(userId, Set.of()).contains(testId);
            JsonObject row = new JsonObject();
            row.add("test_id", t.get("test_id"));
            row.addProperty("test_name", Data.str(t, "test_name"));
            row.addProperty("lot_id", 0);
            row.addProperty("questions", questions);
            row.addProperty("download_status", 1);
            row.addProperty("phase_text", attempt(userId, testId) != null ? "Result Available" : "Take Test");
            row.addProperty("status", cost == 0 || paid || credits >= cost ? 1 : 0);
            row.add("test_type", t.get("difficulty"));
            row.addProperty("class_id", Data.str(topic, "class_id"));
            row.addProperty("online_type", 1);
            row.addProperty("timeline", questions + " questions, " + seconds / 60 + " min, "
                    + (cost == 0 ? "free" : paid ? "paid" : cost + " credits"));
            row.add("isMock", t.get("isMock"));
            row.add("lang", t.get("lang"));
            tabs.computeIfAbsent(Data.str(t, "tab"), k -> new JsonArray()).add(row);
        }
        JsonArray tests = new JsonArray();
        for (Map.Entry<String, JsonArray> tab : tabs.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("test_type", tab.getKey());
            o.add("test_detail", tab.getValue());
            tests.add(o);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("credits", credits);
        o.add("tag_id", topic.get("topic_id"));
        o.addProperty("combine_link", combinedLink(userId, topic));
        o.add("tests", tests);
        return o;
    }

    private static List<Attempt> topicAttempts(String userId, JsonObject topic) {
        List<Attempt> list = new ArrayList<>();
        for (Attempt a : attempts.getOrDefault(userId, Map.of()).values())
            if (Data.str(a.test, "topic_id").equals(Data.str(topic, "topic_id")))
                list.add(a);
        return list;
    }

    /** An HTML page of the chapter's attempts, served once two exist; else "". */
    private static String combinedLink(String userId, JsonObject topic) {
        List<Attempt> list = topicAttempts(userId, topic);
        if (list.size() < 2)
            return "";
        String name = "combined_" + userId + "_" + Data.str(topic, "topic_id") + ".html";
        return StubServer.serve(1, "/app/reports/combined/", name, req -> {
            StringBuilder html = new StringBuilder("<html><body><h3>" + Data.str(topic, "topic_name") + ": combined report</h3><table>");
            synchronized (TestApi.class) {
                for (Attempt a : topicAttempts(userId, topic))
                    html.append("<tr><td>").append(Data.str(a.test, "test_name")).append("</td><td>").append(a.added).append("</td><td>")
                            .append(num(a.score)).append(" / ").append(num(a.totalMarks)).append("</td><td>").append(a.percentage()).append("%</td></tr>");
            }
            return html.append("</table></body></html>");
        });
    }

    /** TestList's "e-mail the combined report" (user_id, tag_id, email). */
    static synchronized JsonObject combineReport(Req req) throws IOException {
        String userId = userOf(req.get("user_id"));
        JsonObject topic = topic(req.get("tag_id"));
        if (userId == null || topic == null)
            return StubServer.answer(0, "Unknown user or chapter.");
        if (combinedLink(userId, topic).isEmpty())
            return StubServer.answer(0, "Attempt at least two tests from a chapter to see the combined report");
        if (!req.get("email").contains("@"))
            return StubServer.answer(0, "Enter a valid e-mail address.");
        return StubServer.answer(1, "The combined report of " + Data.str(topic, "topic_name") + " has been sent to " + req.get("email") + ".");
    }

    // ------------------------------------------------------------------ paper and images

    /**
     * The paper, as TestInfo and the engine read it: test_name, totalquestions, totalsections,
     * total_time_in_sec, test_taken_id (when the user is known), sections[] {name, section_no,
     * questions, time_sec, correct, incorrect, section_marks (correct x questions),
     * question_array[] as in tests.json}. TestInfo sends test_id and user_id; TestAnalysisNew sends
     * testid (and CallAddr's user_idd). A test that costs credits is served only to a known user: the first time, its
     * cost is taken from the user's credits (none: refused), unless a test pack bought holds its chapter.
     */
    static synchronized JsonObject testJson(Req req) throws IOException {
        String testId = req.get("test_id").isEmpty() ? req.get("testid") : req.get("test_id");
        JsonObject t = test(testId);
        if (t == null)
            return StubServer.answer(0, "No such test.");
        // CallAddr adds user_idd (the user_id preference) to every request.
        String userId = userOf(req.get("user_id").isEmpty() ? req.get("user_idd") : req.get("user_id"));
        int cost = cost(t);
        if (cost > 0) {
            if (userId == null)
                return StubServer.answer(0, "Sign in to open this test.");
            Set<String> paid = unlocked.computeIfAbsent(userId, k -> new HashSet<>());
            if (!paid.contains(testId) && !PacksApi.covers(userId, Data.str(t, "topic_id"))) {
                if (StubServer.data().credits(userId) < cost)
                    return StubServer.answer(0, "You need to buy credits to take this test.");
                StubServer.data().grantCredits(userId, -cost);
                paid.add(testId);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("test_name", Data.str(t, "test_name"));
        JsonArray sections = new JsonArray();
        int questions = 0, seconds = 0;
        for (JsonElement e : t.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            int n = s.getAsJsonArray("question_array").size();
            JsonObject sec = new JsonObject();
            sec.addProperty("name", Data.str(s, "name"));
            sec.addProperty("section_no", sections.size() + 1);
            sec.addProperty("questions", n);
            sec.add("time_sec", s.get("time_sec"));
            sec.add("correct", s.get("correct"));
            sec.add("incorrect", s.get("incorrect"));
            sec.addProperty("section_marks", num(s.get("correct").getAsDouble() * n).toString());
            sec.add("question_array", s.getAsJsonArray("question_array").deepCopy());
            sections.add(sec);
            questions += n;
            seconds += s.get("time_sec").getAsInt();
        }
        o.addProperty("totalquestions", String.valueOf(questions));
        o.addProperty("totalsections", String.valueOf(sections.size()));
        o.addProperty("total_time_in_sec", seconds);
        if (userId != null)
            o.addProperty("test_taken_id", ttaken(userId, testId));
        o.add("sections", sections);
        return o;
    }

    /**
     * zip_images (test_id; lang_id is the same for both languages): link to a zip of the images
     * the test's questions name, each stored under its path on the image host; or success 0 "No
     * images found" for a test without images.
     */
    static JsonObject zipImages(Req req) throws IOException {
        JsonObject t = test(req.get("test_id"));
        if (t == null)
            return StubServer.answer(0, "No such test.");
        Set<String> paths = new LinkedHashSet<>();
        Matcher m = IMAGE.matcher(t.toString());
        while (m.find())
            paths.add(m.group(1));
        if (paths.isEmpty())
            return StubServer.answer(0, "No images found for this test.");
        Path dir = Path.of(System.getProperty("stub.test_images", "stubs/server/data/test-images"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String p : paths) {
                zip.putNextEntry(new ZipEntry(p));
                zip.write(Files.readAllBytes(dir.resolve(p.substring(p.lastIndexOf('/') + 1))));
                zip.closeEntry();
            }
        }
        byte[] zip = bytes.toByteArray();
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("link", StubServer.serve(1, "/app/test_images/", "test_images_" + Data.str(t, "test_id") + ".zip", r -> zip));
        return o;
    }

    // ------------------------------------------------------------------ attempts

    /**
     * BackgroundUploading, a k12 user's attempt: uid (k12_linked_id), testid and XML, the shape of
     * CommonUtilities.genUploadData:
     * <pre>
     * &lt;test user_id test_id test_name ttakenId totalsections totalquestions totalscore attempted
     *       correct score stamptime rating comment language&gt;
     *   &lt;question section_no question_id ques_type answer_given correct result time/&gt; ...
     * &lt;/test&gt;
     * </pre>
     * Only question_id and answer_given ("u" when not answered) are read: the score is the
     * stand-in's own. Answers {success, update_entry, message, ttakenid}: 1/1 stored, 0/1 already
     * stored, 0/0 refused.
     */
    static JsonObject submitTestData(Req req) {
        Map<String, String> given = new HashMap<>(), times = new HashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(req.get("XML")))).getDocumentElement();
            NodeList questions = root.getElementsByTagName("question");
            for (int i = 0; i < questions.getLength(); i++) {
                Element q = (Element) questions.item(i);
                given.put(q.getAttribute("question_id"), q.getAttribute("answer_given"));
                times.put(q.getAttribute("question_id"), q.getAttribute("time"));
            }
        } catch (Exception e) {
            return answer(0, 0, "The attempt could not be read.");
        }
        // A tutor has no linked k12 id: the upload names the tutor by beta_idd alone.
        String uid = req.get("uid").isEmpty() ? TutorApi.tutorId(req.get("beta_idd")) : req.get("uid");
        return store(uid, req.get("testid"), given, times, false);
    }

    /**
     * BackgroundUploading, a school-linked user's attempt: uid (sas_linked_id), testid, ttakenid
     * and json (URL-encoded once more by the app), the shape of
     * CommonUtilities.genUploadSasDataJSON: the test_info columns as members and questions[] of
     * {section_no, question_id, ques_type, answer_given, correct, result, time}. Read and answered
     * as submit_test_data.
     */
    static JsonObject submitTestJsonK12(Req req) {
        Map<String, String> given = new HashMap<>(), times = new HashMap<>();
        try {
            String json = req.get("json").trim();
            if (!json.startsWith("{"))
                json = URLDecoder.decode(json, StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                given.put(Data.str(q, "question_id"), Data.str(q, "answer_given"));
                times.put(Data.str(q, "question_id"), Data.str(q, "time"));
            }
        } catch (Exception e) {
            return answer(0, 0, "The attempt could not be read.");
        }
        return store(req.get("uid"), req.get("testid"), given, times, true);
    }

    private static synchronized JsonObject store(String uid, String testId, Map<String, String> given, Map<String, String> times, boolean school) {
        String userId = userOf(uid);
        JsonObject t;
        try {
            t = test(testId);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (userId == null || t == null)
            return answer(0, 0, "Unknown user or test.");
        Attempt old = attempt(userId, testId);
        if (old != null) {
            JsonObject o = answer(0, 1, "This test was already submitted.");
            o.addProperty("ttakenid", old.ttakenId);
            return o;
        }
        Attempt a = score(t, given);
        a.userId = userId;
        a.testId = testId;
        a.ttakenId = ttaken(userId, testId);
        a.school = school;
        times.forEach((q, s) -> a.seconds.put(q, s.matches("\\d+") ? Integer.parseInt(s) : 0));
        a.added = Data.now();
        attempts.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(testId, a);
        // The report's address is made by the app: TestAnalysisNew's report_link.
        String report = school
                ? "Report" + Data.str(Data.obj(StubServer.data().user(userId), "sas"), "sas_beta_id") + "_" + a.ttakenId + ".pdf"
                : "k12-report" + testId + "_" + a.ttakenId + ".pdf";
        StubServer.ROUTES.put(report, req -> report(a));
        JsonObject o = answer(1, 1, "Your test has been submitted.");
        o.addProperty("ttakenid", a.ttakenId);
        return o;
    }

    /**
     * Scores the answers given (question_id to answer) against the test's key, as the engine
     * does: an answer equal to the decoded key (ignoring case) earns the section's correct marks,
     * any other answer but "u" or "" loses its incorrect marks.
     */
    static Attempt score(JsonObject test, Map<String, String> given) {
        Attempt a = new Attempt();
        a.test = test;
        for (JsonElement e : test.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            double plus = s.get("correct").getAsDouble(), minus = s.get("incorrect").getAsDouble();
            for (JsonElement qe : s.getAsJsonArray("question_array")) {
                JsonObject q = qe.getAsJsonObject();
                String id = Data.str(q, "question_id");
                String key = new String(Base64.getMimeDecoder().decode(Data.str(q, "answer")), StandardCharsets.UTF_8);
                String answer = given.getOrDefault(id, "u");
                if (answer.isEmpty())
                    answer = "u";
                int result = answer.equals("u") ? 0 : answer.equalsIgnoreCase(key) ? 1 : 2;
                double marks = result == 1 ? plus : result == 2 ? -minus : 0;
                a.questionIds.add(id);
                a.given.add(answer);
                a.keys.add(key);
                a.sections.add(Data.str(s, "name"));
                a.results.add(result);
                a.marks.add(marks);
                a.correct += result == 1 ? 1 : 0;
                a.wrong += result == 2 ? 1 : 0;
                a.score += marks;
                a.totalMarks += plus;
            }
        }
        return a;
    }

    /** The stored attempt of a score card or answers request: scorecard/finished send userid, the _sas ones sas_id. */
    private static Attempt requested(Req req) {
        String userId = userOf(req.get(req.get("action").endsWith("_sas") ? "sas_id" : "userid"));
        return attempt(userId, req.get("testid"));
    }

    /**
     * TestAnalysisNew: Score_Card {correct, wrong, score, total_marks, total_attempted,
     * total_questions, percentage, test_name, test_add (yyyy-MM-dd HH:mm:ss), ttaken_id}.
     */
    static synchronized JsonObject scorecard(Req req) {
        Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "You have not taken this test yet.");
        return scoreCard(a);
    }

    /** The Score_Card answer of an attempt (the examprep score_card's too, TutorApi). */
    static JsonObject scoreCard(Attempt a) {
        JsonObject card = new JsonObject();
        card.addProperty("correct", String.valueOf(a.correct));
        card.addProperty("wrong", String.valueOf(a.wrong));
        card.add("score", num(a.score));
        card.add("total_marks", num(a.totalMarks));
        card.addProperty("total_attempted", a.attempted());
        card.addProperty("total_questions", a.results.size());
        card.addProperty("percentage", a.percentage());
        card.addProperty("test_name", Data.str(a.test, "test_name"));
        card.addProperty("test_add", a.added);
        card.addProperty("ttaken_id", a.ttakenId);
        JsonObject o = StubServer.answer(1, "ok");
        o.add("Score_Card", card);
        return o;
    }

    /** TestAnalysisNew's review: resume {question_id: {answer (given, "u" if none), answered (1 correct, 2 wrong, 0 not attempted)}}, every question in order. */
    static synchronized JsonObject finished(Req req) {
        Attempt a = requested(req);
        if (a == null)
            return StubServer.answer(0, "You have not taken this test yet.");
        JsonObject resume = new JsonObject();
        for (int i = 0; i < a.questionIds.size(); i++) {
            JsonObject q = new JsonObject();
            q.addProperty("answer", a.given.get(i));
            q.addProperty("answered", a.results.get(i));
            resume.add(a.questionIds.get(i), q);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.add("resume", resume);
        return o;
    }

    /** The report PDF of an attempt: the score, then each section's and each question's. */
    static byte[] report(Attempt a) {
        JsonObject u = StubServer.data().user(a.userId);
        List<String> lines = new ArrayList<>();
        synchronized (TestApi.class) {
            lines.add("Test report: " + Data.str(a.test, "test_name"));
            lines.add("Student: " + Data.str(u, "name") + "    Taken: " + a.added + "    Test taken id: " + a.ttakenId);
            lines.add("");
            lines.add("Score: " + num(a.score) + " / " + num(a.totalMarks) + " (" + a.percentage() + "%)");
            lines.add("Correct: " + a.correct + "    Wrong: " + a.wrong + "    Not attempted: " + (a.results.size() - a.attempted()));
            if (!a.rating.isEmpty())
                lines.add("Your rating: " + a.rating + (a.comment.isEmpty() ? "" : " (" + a.comment + ")"));
            lines.add("");
            for (JsonElement e : a.test.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject();
                double marks = 0;
                for (int i = 0; i < a.sections.size(); i++)
                    marks += a.sections.get(i).equals(Data.str(s, "name")) ? a.marks.get(i) : 0;
                lines.add("Section " + Data.str(s, "name") + ": " + num(marks) + " / "
                        + num(s.get("correct").getAsDouble() * s.getAsJsonArray("question_array").size()));
            }
            lines.add("");
            String[] verdict = {"not attempted", "correct", "wrong"};
            for (int i = 0; i < a.questionIds.size(); i++)
                lines.add("Q" + (i + 1) + ": your answer " + a.given.get(i) + ", answer " + a.keys.get(i) + ", "
                        + verdict[a.results.get(i)] + " (" + num(a.marks.get(i)) + ")");
        }
        return Pdf.of(lines);
    }

    /**
     * TestAnalysisNew's share: link to the attempt's certificate (ttaken_id), a picture framed in
     * gold (80% and more), silver (60%) or bronze with a bar as long as the percentage.
     */
    static synchronized JsonObject certificate(Req req) throws IOException {
        Attempt found = null;
        for (Map<String, Attempt> mine : attempts.values())
            for (Attempt a : mine.values())
                if (a.ttakenId.equals(req.get("ttaken_id")))
                    found = a;
        if (found == null)
            return StubServer.answer(0, "No certificate for this attempt.");
        return certificateOf(found.ttakenId, found.percentage());
    }

    /** The link to the certificate of an attempt (a written paper's too) with this percentage. */
    static JsonObject certificateOf(String ttakenId, double p) throws IOException {
        Color band = Color.decode(p >= 80 ? "#C9A227" : p >= 60 ? "#9E9E9E" : "#A0522D");
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 160; x++) {
                boolean frame = x < 8 || y < 8 || x >= 152 || y >= 92;
                boolean bar = y >= 60 && y < 72 && x >= 20 && x < 20 + (int) (120 * Math.max(0, Math.min(p, 100)) / 100);
                img.setRGB(x, y, frame || bar ? band.getRGB() : Color.WHITE.getRGB());
            }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        byte[] bytes = png.toByteArray();
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("link", StubServer.serve(1, "/app/certificates/", "certificate_" + ttakenId + ".png", r -> bytes));
        return o;
    }

    /** RateTest and BriefAnalysisFragment: test_id, ttakenid, rating (above 0, at most 5), comment. */
    static synchronized JsonObject testRating(Req req) {
        Attempt found = null;
        for (Map<String, Attempt> mine : attempts.values()) {
            Attempt a = mine.get(req.get("test_id"));
            if (a != null && a.ttakenId.equals(req.get("ttakenid")))
                found = a;
        }
        if (found == null)
            return StubServer.answer(0, "No attempt of this test was found.");
        double rating = Data.parseDouble(req.get("rating"));
        if (rating <= 0 || rating > 5)
            return StubServer.answer(0, "Please rate this test to continue");
        found.rating = num(rating).toString();
        found.comment = req.get("comment").trim();
        return StubServer.answer(1, "Thank you for rating " + Data.str(found.test, "test_name") + ".");
    }
}
