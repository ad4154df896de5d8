// Stand-in for the app's server: the school-linked (sas) account. link_code, linked_accounts and
// links_delete (AccountListingSAS: a user's own account and the students linked to it by their
// student code), my_assign_tests (the assigned tests, upcoming, attempted or missed, from TestApi's
// tests and attempts), student_material (the study files), messages, test_history (the school
// tests taken, with their report PDFs), reports_link (a page with the score of each), fees_details
// and paytm (a tutor-centre student's fees and an order id to pay the due amount; the payment
// itself is a billing stand-in in the app that answers unpaid, so no order is ever paid). Its
// seed is stubs/server/data/school.json (system property stub.school); links are kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SchoolApi {
    private SchoolApi() {
    }

    private static JsonObject seed;
    /** user_id to the user_ids of the students linked to that user. */
    private static final Map<String, List<String>> links = new HashMap<>();
    /** Order ids handed out so far (none is ever paid). */
    private static int orders;

    static void register(Map<String, Handler> routes) {
        routes.put("link_code", SchoolApi::linkCode);
        routes.put("linked_accounts", SchoolApi::linkedAccounts);
        routes.put("links_delete", SchoolApi::linksDelete);
        routes.put("my_assign_tests", SchoolApi::assignedTests);
        routes.put("student_material", SchoolApi::material);
        routes.put("messages", SchoolApi::messages);
        routes.put("test_history", SchoolApi::testHistory);
        routes.put("reports_link", SchoolApi::reportsLink);
        routes.put("fees_details", SchoolApi::fees);
        routes.put("paytm", SchoolApi::orderId);
    }

    static synchronized JsonObject seed() throws IOException {
        if (seed == null)
            seed = Data.seedFile("stub.school", "stubs/server/data/school.json");
        return seed;
    }

    /** The school account's seed (teacher, assigned tests, material, messages, history), or null. */
    private static JsonObject account(String sasId) throws IOException {
        return Data.obj(seed().getAsJsonObject("accounts"), sasId);
    }

    private static JsonArray list(JsonObject account, String key) {
        return account.getAsJsonArray(key);
    }

    /** StubServer's page of rows, school.json's page_size a page. */
    private static JsonObject page(List<JsonObject> rows, Req req, String key, String none) throws IOException {
        return StubServer.page(rows, seed().get("page_size").getAsInt(), req, key, none);
    }

    // ------------------------------------------------------------------ linked accounts

    /** The users linked to userId: the user first, then the linked students in the order linked. */
    private static List<JsonObject> linked(String userId) {
        Data d = StubServer.data();
        List<JsonObject> out = new ArrayList<>();
        out.add(d.user(userId));
        for (String id : links.getOrDefault(userId, List.of()))
            out.add(d.user(id));
        return out;
    }

    /** AccountListingSAS: user_id; data[] pairs each linked student's k12 account with its school account. */
    static synchronized JsonObject linkedAccounts(Req req) throws IOException {
        if (StubServer.data().user(req.get("user_id")) == null)
            return StubServer.answer(0, "Unknown user.");
        JsonArray data = new JsonArray();
        for (JsonObject u : linked(Data.str(StubServer.data().user(req.get("user_id")), "user_id"))) {
            JsonObject k12 = Data.obj(u, "k12"), sas = Data.obj(u, "sas");
            JsonObject school = sas == null ? null : account(Data.str(sas, "id"));
            String teacher = Data.str(school, "teacher_name");
            JsonObject row = new JsonObject();
            row.addProperty("k12_link_id", Data.str(k12, "id"));
            row.addProperty("k12_logo", Data.str(u, "image"));
            row.addProperty("k12_name", Data.str(u, "name"));
            row.addProperty("k12_school_name", Data.str(sas, "school_name"));
            row.addProperty("k12_class", k12.get("class_id").getAsInt());
            row.addProperty("k12_type", u.get("user_type").getAsInt());
            row.addProperty("k12_teacher_name", teacher);
            row.addProperty("sas_class", Data.str(sas, "class"));
            row.addProperty("sas_id", Data.str(sas, "id"));
            row.addProperty("sas_logo", Data.str(sas, "school_logo"));
            row.addProperty("sas_name", Data.str(sas, "name"));
            row.addProperty("sas_beta_id", Data.str(sas, "sas_beta_id"));
            row.addProperty("sas_school_name", Data.str(sas, "school_name"));
            row.addProperty("sas_teacher_name", teacher);
            row.addProperty("sas_type", sas == null ? 0 : sas.get("account_type").getAsInt());
            data.add(row);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.add("data", data);
        return o;
    }

    /**
     * AccountListingSAS and the dashboard's add-account dialog: user_id and student_code (a
     * student's code). Links that student to the user; the answer carries the student's school
     * account (id, name, email, account_type, sas_beta_id, school_name, class, school_logo). A
     * student with no school account is refused.
     */
    static synchronized JsonObject linkCode(Req req) {
        Data d = StubServer.data();
        String code = req.get("student_code").trim();
        JsonObject me = d.user(req.get("user_id")), student = EntryApi.holder(d, "student_code", code, null);
        if (me == null || student == null)
            return StubServer.answer(0, "No student has the code " + code + ".");
        String myId = Data.str(me, "user_id"), id = Data.str(student, "user_id");
        if (myId.equals(id))
            return StubServer.answer(0, "This is your own student code.");
        JsonObject sas = Data.obj(student, "sas");
        if (sas == null)
            return StubServer.answer(0, Data.str(student, "name") + " has no school account to link.");
        List<String> mine = links.computeIfAbsent(myId, k -> new ArrayList<>());
        if (mine.contains(id))
            return StubServer.answer(0, Data.str(student, "name") + " is already linked to your account.");
        mine.add(id);
        JsonObject o = StubServer.answer(1, Data.str(student, "name") + " has been linked to your account.");
        for (String key : List.of("id", "name", "email", "account_type", "sas_beta_id", "school_name", "class", "school_logo"))
            o.add(key, sas.get(key));
        return o;
    }

    /** AccountListingSAS: user_id and link_id (the linked student's k12 id); the user's own account stays. */
    static synchronized JsonObject linksDelete(Req req) {
        Data d = StubServer.data();
        JsonObject me = d.user(req.get("user_id")), student = d.user(req.get("link_id"));
        if (me == null || student == null)
            return StubServer.answer(0, "No such linked account.");
        if (me == student)
            return StubServer.answer(0, "Your own account cannot be removed.");
        if (!links.getOrDefault(Data.str(me, "user_id"), new ArrayList<>()).remove(Data.str(student, "user_id")))
            return StubServer.answer(0, Data.str(student, "name") + " is not linked to your account.");
        return StubServer.answer(1, Data.str(student, "name") + " has been removed from your linked accounts.");
    }

    // ------------------------------------------------------------------ assigned tests

    /**
     * The assigned tests tabs: user_id (the school account), type 1 upcoming (status "Take Test"
     * once started, else "upcoming"), 0 attempted ("Result Available", a stored TestApi attempt),
     * 2 missed ("Time Over", ended without an attempt), current_page.
     */
    static synchronized JsonObject assignedTests(Req req) throws IOException {
        JsonObject acc = account(req.get("user_id")), u = StubServer.data().user(req.get("user_id"));
        if (acc == null || u == null)
            return StubServer.answer(0, "No school account is linked.");
        String type = req.get("type"), userId = Data.str(u, "user_id");
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(acc, "assigned")) {
            JsonObject a = e.getAsJsonObject(), t = TestApi.test(Data.str(a, "test_id"));
            TestApi.Attempt done = TestApi.attempt(userId, Data.str(a, "test_id"));
            boolean started = !now.isBefore(LocalDateTime.parse(Data.str(a, "start_date"), Data.TIME));
            boolean ended = now.isAfter(LocalDateTime.parse(Data.str(a, "end_date"), Data.TIME));
            String tab = done != null ? "0" : ended ? "2" : "1";
            if (t == null || !tab.equals(type))
                continue;
            String status = done != null ? "Result Available" : ended ? "Time Over" : started ? "Take Test" : "upcoming";
            JsonObject row = new JsonObject();
            row.addProperty("testid", Data.str(a, "test_id"));
            row.addProperty("test_name", Data.str(t, "test_name"));
            row.addProperty("category", Data.str(a, "category"));
            row.addProperty("assigned_date", Data.str(a, "assigned_date"));
            row.addProperty("start_date", Data.str(a, "start_date"));
            row.addProperty("added_date", done != null ? done.added : Data.str(a, "assigned_date"));
            row.addProperty("status", status);
            row.addProperty("phase_text", status);
            row.addProperty("tot_ques", TestApi.questions(t));
            row.addProperty("tot_time", TestApi.testSeconds(t) / 60 + " min");
            row.addProperty("total_score", (done != null ? TestApi.num(done.score) : TestApi.num(TestApi.maxScore(t))).toString());
            row.addProperty("ttakenid", done != null ? Integer.parseInt(done.ttakenId) : 0);
            if (done != null)
                row.addProperty("pdf_link", reportLink(u, done.ttakenId));
            row.add("isMock", t.get("isMock"));
            row.add("lang", t.get("lang"));
            row.addProperty("lot_id", "0");
            row.addProperty("isSubjectiveTest", "0");
            rows.add(row);
        }
        String[] none = {"You have not attempted any assigned test yet.", "No upcoming tests.", "You have missed no test."};
        return page(rows, req, "assigned_tests", none[Math.min(Math.max(Data.parseInt(type, 0), 0), 2)]);
    }

    /** The school report of an attempt, where TestApi serves it (the app builds the same address). */
    static String reportLink(JsonObject user, String ttakenId) {
        return "http://www.reports.example/School_PDF/Graph-Reports/k12_sas/Report"
                + Data.str(Data.obj(user, "sas"), "sas_beta_id") + "_" + ttakenId + ".pdf";
    }

    // ------------------------------------------------------------------ material and messages

    /** StudyMaterial: user_id (the school account), current_page; each file is made from the seed's lines. */
    static synchronized JsonObject material(Req req) throws IOException {
        JsonObject acc = account(req.get("user_id"));
        if (acc == null)
            return StubServer.answer(0, "No school account is linked.");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(acc, "material")) {
            JsonObject m = e.getAsJsonObject();
            List<String> lines = new ArrayList<>();
            m.getAsJsonArray("lines").forEach(l -> lines.add(l.getAsString()));
            String name = "material_" + Data.str(m, "id") + "." + Data.str(m, "extension");
            byte[] bytes = Data.str(m, "extension").equals("pdf") ? Pdf.of(lines)
                    : String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
            JsonObject row = new JsonObject();
            for (String key : List.of("id", "title", "extension", "date"))
                row.addProperty(key, Data.str(m, key));
            row.addProperty("link", StubServer.serve(1, "/app/material/", name, r -> bytes));
            rows.add(row);
        }
        return page(rows, req, "student-material", "No assignments have been shared yet.");
    }

    /** Messages: user_id (the school account), current_page; newest first. */
    static synchronized JsonObject messages(Req req) throws IOException {
        JsonObject acc = account(req.get("user_id"));
        if (acc == null)
            return StubServer.answer(0, "No school account is linked.");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(acc, "messages")) {
            JsonObject m = e.getAsJsonObject(), row = new JsonObject();
            row.addProperty("message_date", Data.str(m, "date"));
            for (String key : List.of("from", "sender", "message"))
                row.addProperty(key, Data.str(m, key));
            rows.add(row);
        }
        return page(rows, req, "student-messages", "You have no messages.");
    }

    // ------------------------------------------------------------------ test history

    /**
     * TestHistorySAS: student_id (the school account), current_page. The assigned tests the
     * student took here (TestApi's attempts, newest first), then the earlier ones of the seed,
     * each with its report PDF.
     */
    static synchronized JsonObject testHistory(Req req) throws IOException {
        JsonObject acc = account(req.get("student_id")), u = StubServer.data().user(req.get("student_id"));
        if (acc == null || u == null)
            return StubServer.answer(0, "No school account is linked.");
        return page(taken(acc, u), req, "test_history", "You have not taken any school test yet.");
    }

    /** The school tests u took: the assigned tests taken here (newest first), then the seed's earlier ones. */
    private static List<JsonObject> taken(JsonObject acc, JsonObject u) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(acc, "assigned")) {
            TestApi.Attempt a = TestApi.attempt(Data.str(u, "user_id"), Data.str(e.getAsJsonObject(), "test_id"));
            if (a != null)
                rows.add(historyRow(a.testId, Data.str(a.test, "test_name"), a.added, a.ttakenId, a.totalMarks, a.score,
                        reportLink(u, a.ttakenId)));
        }
        rows.sort((x, y) -> Data.str(y, "added_date").compareTo(Data.str(x, "added_date")));
        for (JsonElement e : list(acc, "history")) {
            JsonObject h = e.getAsJsonObject();
            double marks = 0, score = 0;
            List<String> lines = new ArrayList<>(List.of("Test report: " + Data.str(h, "s_name"),
                    "Student: " + Data.str(u, "name") + "    Taken: " + Data.str(h, "added_date") + "    Test taken id: " + Data.str(h, "ttakenid"), ""));
            for (JsonElement s : h.getAsJsonArray("sections")) {
                JsonObject sec = s.getAsJsonObject();
                marks += sec.get("total_marks").getAsDouble();
                score += sec.get("score").getAsDouble();
                lines.add("Section " + Data.str(sec, "name") + ": " + TestApi.num(sec.get("score").getAsDouble()) + " / "
                        + TestApi.num(sec.get("total_marks").getAsDouble()));
            }
            lines.add(3, "Score: " + TestApi.num(score) + " / " + TestApi.num(marks));
            byte[] pdf = Pdf.of(lines);
            rows.add(historyRow(Data.str(h, "test_id"), Data.str(h, "s_name"), Data.str(h, "added_date"), Data.str(h, "ttakenid"),
                    marks, score, StubServer.serve(1, "/app/reports/school/", "school_report_" + Data.str(h, "ttakenid") + ".pdf", r -> pdf)));
        }
        return rows;
    }

    /** Reports: user_id (the school account); data[] a page (action) with the score of each school test taken (Test). */
    static synchronized JsonObject reportsLink(Req req) throws IOException {
        JsonObject acc = account(req.get("user_id")), u = StubServer.data().user(req.get("user_id"));
        if (acc == null || u == null)
            return StubServer.answer(0, "No school account is linked.");
        JsonArray data = new JsonArray();
        for (JsonObject t : taken(acc, u)) {
            String html = "<html><body><h3>" + Data.str(t, "s_name") + "</h3><p>" + Data.str(u, "name") + ", " + Data.str(t, "added_date")
                    + "</p><p>Score: " + Data.str(t, "total_score") + " / " + Data.str(t, "total_marks") + "</p></body></html>";
            JsonObject row = new JsonObject();
            row.addProperty("Test", Data.str(t, "s_name"));
            row.addProperty("action", StubServer.serve(1, "/app/reports/school/", "school_report_" + Data.str(t, "ttakenid") + ".html", r -> html));
            data.add(row);
        }
        return StubServer.listAnswer(data, "data", "You have not taken any school test yet.");
    }

    private static JsonObject historyRow(String testId, String name, String added, String ttakenId, double marks, double score, String pdf) {
        JsonObject row = new JsonObject();
        row.addProperty("test_id", testId);
        row.addProperty("s_name", name);
        row.addProperty("added_date", added);
        row.addProperty("ttakenid", ttakenId);
        row.addProperty("total_marks", TestApi.num(marks).toString());
        row.add("total_score", TestApi.num(score));
        row.addProperty("pdf_link", pdf);
        return row;
    }

    // ------------------------------------------------------------------ fees

    /** The fee seed of a user (course_name, batch_id, fees[]), or null. */
    private static JsonObject feeSeed(String userId) throws IOException {
        return Data.obj(seed().getAsJsonObject("fees"), userId);
    }

    private static double total(JsonObject fee, String status) {
        double sum = 0;
        for (JsonElement e : fee.getAsJsonArray("fees"))
            if (status == null || status.equalsIgnoreCase(Data.str(e.getAsJsonObject(), "fee_status")))
                sum += Double.parseDouble(Data.str(e.getAsJsonObject(), "amount"));
        return sum;
    }

    /** FeeActivity: user_id; course_name, total_fee, paid_fee, due_fee (summed from the instalments), batch_id, fees[]. */
    static synchronized JsonObject fees(Req req) throws IOException {
        JsonObject fee = feeSeed(req.get("user_id"));
        if (fee == null)
            return StubServer.answer(0, "No fee details were found for your account.");
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("course_name", Data.str(fee, "course_name"));
        o.addProperty("total_fee", TestApi.num(total(fee, null)).toString());
        o.addProperty("paid_fee", TestApi.num(total(fee, "paid")).toString());
        o.addProperty("due_fee", TestApi.num(total(fee, "due")).toString());
        o.addProperty("batch_id", Data.str(fee, "batch_id"));
        o.add("fees", fee.getAsJsonArray("fees").deepCopy());
        return o;
    }

    /** FeeActivity's pay button: user_id, batch_id; a new order id for the amount due (none due: success 0). */
    static synchronized JsonObject orderId(Req req) throws IOException {
        JsonObject fee = feeSeed(req.get("user_id"));
        if (fee == null || !Data.str(fee, "batch_id").equals(req.get("batch_id")))
            return StubServer.answer(0, "No fee is set for this batch.");
        if (total(fee, "due") == 0)
            return StubServer.answer(0, "Your fee is fully paid.");
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("order_id", "K12FEE" + req.get("user_id") + "-" + ++orders);
        return o;
    }
}
