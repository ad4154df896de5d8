// Stand-in for the app's server: the student's reports and personal trainer. report_list (the
// reports of the attempts TestApi stores, by type and subject, paged), email_report (recorded, not
// sent), class_chapters (a subject's chapters of a class), target_areas2 / target_areas3 (the weak
// areas: each chapter section where the user answered wrong, pending or done) and target_update
// (marks them done). Subjects and classes are StudentApi's (student.json), chapters and tests
// TestApi's (tests.json). Both screens need a test pack in the wallet (PacksApi.subscribed; a
// credit pack is not one); without one they answer the app's subscribe answer, success 2.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReportsApi {
    private ReportsApi() {
    }

    private static final int REPORTS_PAGE = 10, TRAINER_PAGE = 5;
    /** user_id to the e-mails asked for: "report|ttaken_id|address". */
    private static final Map<String, List<String>> mailed = new HashMap<>();
    /** "topic_id/section" to its trainer id, handed out in the order weak areas are first seen. */
    private static final Map<String, Integer> trainerIds = new HashMap<>();
    /** "user_id/trainer_id" of the weak areas marked done. */
    private static final Set<String> done = new HashSet<>();

    static void register(Map<String, Handler> routes) {
        routes.put("report_list", ReportsApi::reportList);
        routes.put("email_report", ReportsApi::emailReport);
        routes.put("class_chapters", ReportsApi::classChapters);
        routes.put("target_areas2", ReportsApi::targetAreas2);
        routes.put("target_areas3", ReportsApi::targetAreas3);
        routes.put("target_update", ReportsApi::targetUpdate);
    }

    /** The e-mails the user asked for, each "report|ttaken_id|address" (read by tests). */
    public static synchronized List<String> mailed(String userId) {
        return new ArrayList<>(mailed.getOrDefault(userId, List.of()));
    }

    private static JsonObject subscribe() {
        JsonObject o = StubServer.answer(2, "Reports and the Personal Trainer come with a K12 test pack. Buy one to unlock them.");
        o.addProperty("url", StubServer.data().domains().get(0) + "/app/test_packs.html");
        return o;
    }

    /** The subject_id (student.json) of a chapter's subject name, or "". */
    private static String subjectId(JsonObject topic) throws IOException {
        return Data.str(Data.find(StudentApi.seed().getAsJsonArray("subjects"), "subject_name", Data.str(topic, "subject")), "subject_id");
    }

    /** StubServer's page of rows, but a page asked for past the end is success 0. */
    private static JsonObject page(List<JsonObject> rows, int size, Req req, String key, String none) {
        if (!rows.isEmpty() && Data.parseInt(req.get("current_page"), 1) > (rows.size() + size - 1) / size)
            return StubServer.answer(0, "That's all for now.");
        return StubServer.page(rows, size, req, key, none);
    }

    /**
     * MyReportsFragment (user_id is k12_linked_id, report_type 1 K12 / 2 TA / 3 both, optional
     * subject_id, current_page): details[] of the attempts, newest first, type 1 for a K12
     * attempt and 2 for a school one.
     */
    static synchronized JsonObject reportList(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        if (!PacksApi.subscribed(userId))
            return subscribe();
        int type = Data.parseInt(req.get("report_type"), 1);
        List<JsonObject> rows = new ArrayList<>();
        for (TestApi.Attempt a : TestApi.attemptsOf(userId)) {
            JsonObject topic = TestApi.topic(Data.str(a.test, "topic_id"));
            if ((type == 1 && a.school) || (type == 2 && !a.school)
                    || (req.fields.containsKey("subject_id") && !subjectId(topic).equals(req.get("subject_id"))))
                continue;
            JsonObject cls = StudentApi.classOf(Data.str(topic, "class_id"));
            JsonObject r = new JsonObject();
            r.addProperty("test_name", Data.str(a.test, "test_name"));
            r.addProperty("added_date", a.added);
            r.addProperty("total_score", TestApi.num(a.score).toString());
            r.addProperty("total_marks", TestApi.num(a.totalMarks).toString());
            r.addProperty("class_name", Data.str(cls, "name"));
            r.addProperty("subject_id", subjectId(topic));
            r.addProperty("pdf_link", a.school ? SchoolApi.reportLink(StubServer.data().user(userId), a.ttakenId)
                    : StubServer.data().domains().get(1) + "/app/reports/new_report/k12-report" + a.testId + "_" + a.ttakenId + ".pdf");
            r.addProperty("check_sheet", "");
            r.addProperty("ttaken_id", a.ttakenId);
            r.addProperty("type", a.school ? 2 : 1);
            rows.add(0, r);
        }
        return page(rows, REPORTS_PAGE, req, "details", "No reports yet. Take a test to see its report here.");
    }

    /** MyReportsFragment: user_id, ttaken_id, mail ("report" or "ans"), email. Recorded, not sent. */
    static synchronized JsonObject emailReport(Req req) {
        String userId = TestApi.userOf(req.get("user_id"));
        TestApi.Attempt found = null;
        for (TestApi.Attempt a : userId == null ? List.<TestApi.Attempt>of() : TestApi.attemptsOf(userId))
            if (a.ttakenId.equals(req.get("ttaken_id")))
                found = a;
        String email = req.get("email").trim();
        if (found == null)
            return StubServer.answer(0, "No such report.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return StubServer.answer(0, "Enter a valid email address.");
        if (!req.get("mail").equals("report"))
            return StubServer.answer(0, "An online test has no answer sheet.");
        mailed.computeIfAbsent(userId, k -> new ArrayList<>()).add("report|" + found.ttakenId + "|" + email);
        return StubServer.answer(1, "The report of " + Data.str(found.test, "test_name") + " will be sent to " + email + ".");
    }

    /** ReportsFilter (class_id, subject_id): details[]{topic_id, tag_id, topic_name}. */
    static JsonObject classChapters(Req req) throws IOException {
        JsonArray details = new JsonArray();
        for (JsonElement e : TestApi.seed().getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (!Data.str(t, "class_id").equals(req.get("class_id")) || !subjectId(t).equals(req.get("subject_id")))
                continue;
            JsonObject o = new JsonObject();
            o.add("topic_id", t.get("topic_id"));
            o.add("tag_id", t.get("topic_id"));
            o.add("topic_name", t.get("topic_name"));
            details.add(o);
        }
        return StubServer.listAnswer(details, "details", "No chapters for this subject yet.");
    }

    /**
     * The user's weak areas: each chapter section with wrong answers in the stored attempts, with
     * the explanations of those questions as the exercise; completed 1 once marked done.
     */
    private static List<JsonObject> weakAreas(String userId) throws IOException {
        Map<String, JsonObject> areas = new LinkedHashMap<>();
        for (TestApi.Attempt a : TestApi.attemptsOf(userId)) {
            JsonObject topic = TestApi.topic(Data.str(a.test, "topic_id"));
            for (int i = 0; i < a.questionIds.size(); i++) {
                if (a.results.get(i) != 2)
                    continue;
                String key = Data.str(topic, "topic_id") + "/" + a.sections.get(i);
                int id = trainerIds.computeIfAbsent(key, k -> trainerIds.size() + 1);
                JsonObject w = areas.computeIfAbsent(key, k -> new JsonObject());
                w.addProperty("trainer_id", id);
                w.addProperty("weak_area", Data.str(topic, "topic_name") + ": " + a.sections.get(i));
                String hint = explanation(a.test, a.questionIds.get(i));
                String old = Data.str(w, "excercise_suggestion");
                w.addProperty("excercise_suggestion", old.isEmpty() ? "Revise: " + hint : old.contains(hint) ? old : old + " " + hint);
                w.add("video_link", new JsonArray());
                w.add("notes_link", new JsonArray());
                w.addProperty("completed", done.contains(userId + "/" + id) ? 1 : 0);
                w.add("topic_id", topic.get("topic_id"));
                w.addProperty("subject_id", subjectId(topic));
            }
        }
        return new ArrayList<>(areas.values());
    }

    private static String explanation(JsonObject test, String questionId) {
        for (JsonElement s : test.getAsJsonArray("sections"))
            for (JsonElement q : s.getAsJsonObject().getAsJsonArray("question_array"))
                if (Data.str(q.getAsJsonObject(), "question_id").equals(questionId))
                    return Data.str(Data.obj(q.getAsJsonObject(), "explanation"), "ans_explanation").replaceAll("<[^>]+>", "");
        return "";
    }

    /** MyTrainerFragmentNew (user_id, target_type 0 pending / 1 done, optional subject_id): trainers[]. */
    static synchronized JsonObject targetAreas2(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        if (!PacksApi.subscribed(userId))
            return subscribe();
        int type = Data.parseInt(req.get("target_type"), 0);
        JsonArray trainers = new JsonArray();
        for (JsonObject w : weakAreas(userId))
            if (w.get("completed").getAsInt() == type && (!req.fields.containsKey("subject_id") || Data.str(w, "subject_id").equals(req.get("subject_id"))))
                trainers.add(w);
        return StubServer.listAnswer(trainers, "trainers", type == 0 ? "No weak topics pending. Take a test: the topics you answer wrong show here."
                : "No topics marked as revised yet.");
    }

    /**
     * PersonalTrainer (user_id, subject_id, topic_id: chapter ids joined by commas, filter ""
     * all / "1" done / "0" pending, current_page): trainers[] of those chapters, paged.
     */
    static synchronized JsonObject targetAreas3(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        if (!PacksApi.subscribed(userId))
            return StubServer.answer(0, Data.str(subscribe(), "message"));
        List<String> chapters = Arrays.asList(req.get("topic_id").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : weakAreas(userId))
            if (chapters.contains(Data.str(w, "topic_id")) && Data.str(w, "subject_id").equals(req.get("subject_id"))
                    && (req.get("filter").isEmpty() || Data.str(w, "completed").equals(req.get("filter"))))
                rows.add(w);
        return page(rows, TRAINER_PAGE, req, "trainers", "No weak topics in the chosen chapters.");
    }

    /** MyTrainerFragmentNew and MyTrainerAdapter: user_id, trainer_id (joined by commas), completed 1. */
    static synchronized JsonObject targetUpdate(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        if (!PacksApi.subscribed(userId))
            return subscribe();
        Set<String> mine = new HashSet<>();
        for (JsonObject w : weakAreas(userId))
            mine.add(Data.str(w, "trainer_id"));
        List<String> ids = new ArrayList<>(Arrays.asList(req.get("trainer_id").split(",")));
        ids.retainAll(mine);
        if (ids.isEmpty() || !req.get("completed").equals("1"))
            return StubServer.answer(0, "No such topic.");
        for (String id : ids)
            done.add(userId + "/" + id);
        return StubServer.answer(1, ids.size() + " topic(s) marked as revised.");
    }
}
