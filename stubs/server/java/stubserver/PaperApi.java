// Stand-in for the app's server: the written papers (stubs/server/data/papers.json, system property
// stub.papers). A paper belongs to a chapter of tests.json and is listed in TestList with the
// chapter's online tests (test_name, wrapped here). test_pdf, download_test and question_pdf give
// the paper, a PDF made at run time, for its download credits (taken once); multiple_images stores
// the photographed answer sheets of the user's lot of the paper and paper_proceed submits them for
// evaluation for its upload credits (neither costs credits when a test pack bought holds the paper's
// chapter, PacksApi.covers). result_status, my_uploads_new, solution_pdf and test_score
// (the report and checked-sheet PDFs; k12_certificate, wrapped here) follow the lot. test_order
// finds a paper by its code for the direct upload; k12_credits is the balance. Marking is a
// teacher's work: only code among the tests marks a lot (mark). What requests change is kept in
// memory per user; credits are Data's.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PaperApi {
    private PaperApi() {
    }

    private static JsonObject seed;
    /** "user_id/test_id" to that user's copy of the paper. */
    private static final Map<String, Copy> copies = new LinkedHashMap<>();
    private static int lastLot = 6000;

    /** One user's paper: paid for, e-mailed, and its lot of answer sheets (lot 0 until the first sheet). */
    private static final class Copy {
        String userId;
        JsonObject paper;
        boolean paid;
        final List<String> mailedTo = new ArrayList<>();
        int lot;
        final Map<Integer, Req.Upload> sheets = new TreeMap<>();
        /** When the sheets were submitted for evaluation, or null. */
        String submitted;
        /** The marks of each question, or null until marked. */
        double[] marks;
    }

    static void register(Map<String, Handler> routes) {
        Handler tests = routes.get("test_name"), certificate = routes.get("k12_certificate");
        routes.put("test_name", req -> withPapers(req, tests.handle(req)));
        routes.put("k12_certificate", req -> certificate(req, certificate));
        routes.put("test_pdf", PaperApi::testPdf);
        routes.put("download_test", PaperApi::downloadTest);
        routes.put("question_pdf", PaperApi::questionPdf);
        routes.put("multiple_images", PaperApi::sheet);
        routes.put("paper_proceed", PaperApi::proceed);
        routes.put("result_status", PaperApi::resultStatus);
        routes.put("solution_pdf", PaperApi::solutions);
        routes.put("test_score", PaperApi::testScore);
        routes.put("test_order", PaperApi::testOrder);
        routes.put("k12_credits", PaperApi::credits);
        routes.put("my_uploads_new", PaperApi::myUploads);
    }

    private static synchronized List<JsonObject> papers() throws IOException {
        if (seed == null)
            seed = Data.seedFile("stub.papers", "stubs/server/data/papers.json");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("papers"))
            out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject paper(String testId) throws IOException {
        papers();
        return Data.find(seed.getAsJsonArray("papers"), "test_id", testId.trim());
    }

    /** The copy of a paper for a user id, k12 id or school id; null for an unknown user or paper. */
    private static Copy copy(String id, String testId) throws IOException {
        String userId = TestApi.userOf(id);
        JsonObject p = paper(testId);
        if (userId == null || p == null)
            return null;
        Copy c = copies.computeIfAbsent(userId + "/" + Data.str(p, "test_id"), k -> new Copy());
        c.userId = userId;
        c.paper = p;
        return c;
    }

    /** The user's copy whose lot has this id, or null. */
    private static Copy byLot(String id, String lot) {
        String userId = TestApi.userOf(id);
        for (Copy c : copies.values())
            if (c.userId.equals(userId) && c.lot != 0 && String.valueOf(c.lot).equals(lot))
                return c;
        return null;
    }

    private static JsonArray questions(Copy c) {
        return c.paper.getAsJsonArray("questions");
    }

    private static double maxMarks(JsonObject paper) {
        double max = 0;
        for (JsonElement q : paper.getAsJsonArray("questions"))
            max += q.getAsJsonObject().get("marks").getAsDouble();
        return max;
    }

    private static double score(Copy c) {
        double sum = 0;
        for (double m : c.marks)
            sum += m;
        return sum;
    }

    /** The paper's download or evaluation credits; none when a test pack the user bought holds its chapter. */
    private static int cost(Copy c, String key) throws IOException {
        return PacksApi.covers(c.userId, Data.str(c.paper, "topic_id")) ? 0 : c.paper.get(key).getAsInt();
    }

    /** "" before the paper is had, then Downloaded, Uploaded (submitted) and Result Available (marked). */
    private static String phase(Copy c) {
        if (c.marks != null)
            return "Result Available";
        if (c.submitted != null)
            return "Uploaded";
        return c.paid || c.lot != 0 ? "Downloaded" : "";
    }

    // ------------------------------------------------------------------ the paper

    /**
     * TestList: adds a "Written Papers" tab of the chapter's papers to the online tests' answer,
     * each row as TestList reads it with online_type 0 and the credits of downloading and of
     * evaluation (none when a test pack bought holds the chapter).
     */
    static synchronized Object withPapers(Req req, Object answer) throws IOException {
        if (!(answer instanceof JsonObject o) || !o.has("tests"))
            return answer;
        JsonArray rows = new JsonArray();
        for (JsonObject p : papers()) {
            if (!Data.str(p, "topic_id").equals(req.get("topic_id")))
                continue;
            Copy c = copy(req.get("user_id"), Data.str(p, "test_id"));
            JsonObject row = new JsonObject();
            row.add("test_id", p.get("test_id"));
            row.addProperty("test_name", Data.str(p, "test_name"));
            row.addProperty("lot_id", c.lot);
            row.addProperty("questions", questions(c).size());
            row.addProperty("download_status", 1);
            row.addProperty("phase_text", phase(c));
            row.addProperty("status", 1);
            row.add("test_type", p.get("difficulty"));
            row.addProperty("class_id", Data.str(TestApi.topic(Data.str(p, "topic_id")), "class_id"));
            row.addProperty("online_type", 0);
            row.addProperty("timeline", questions(c).size() + " questions, " + TestApi.num(maxMarks(p)) + " marks, " + Data.str(p, "minutes") + " min");
            row.addProperty("download_credits", String.valueOf(cost(c, "download_credits")));
            row.addProperty("upload_credits", String.valueOf(cost(c, "upload_credits")));
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            JsonObject tab = new JsonObject();
            tab.addProperty("test_type", "Written Papers");
            tab.add("test_detail", rows);
            o.getAsJsonArray("tests").add(tab);
        }
        return o;
    }

    /** DownloadFragment: the paper's PDF link; success 2 (buy credits) while the user can't pay for it. */
    static synchronized JsonObject testPdf(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        if (c == null)
            return StubServer.answer(0, "No such paper.");
        int cost = cost(c, "download_credits");
        if (!c.paid && StubServer.data().credits(c.userId) < cost)
            return StubServer.answer(2, "You need " + cost + " credit(s) to download or e-mail this paper. Buy credits to continue.");
        List<String> lines = new ArrayList<>(List.of(Data.str(c.paper, "test_name"),
                "Time: " + Data.str(c.paper, "minutes") + " minutes    Maximum marks: " + TestApi.num(maxMarks(c.paper)), ""));
        for (int i = 0; i < questions(c).size(); i++) {
            JsonObject q = questions(c).get(i).getAsJsonObject();
            lines.add("Q" + (i + 1) + ". " + Data.str(q, "q") + " (" + Data.str(q, "marks") + " marks)");
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("test_pdf", StudentApi.image("paper_" + Data.str(c.paper, "test_id") + ".pdf", Pdf.of(lines)));
        return o;
    }

    /** Takes the paper's download credits the first time the user has it; the refusal, or null. */
    private static String pay(Copy c) throws IOException {
        int cost = cost(c, "download_credits");
        if (c.paid)
            return null;
        if (StubServer.data().credits(c.userId) < cost)
            return "You need " + cost + " credit(s) to download or e-mail this paper. Buy credits to continue.";
        StubServer.data().grantCredits(c.userId, -cost);
        c.paid = true;
        return null;
    }

    /** DownloadFragment, once the PDF is saved: records the download. */
    static synchronized JsonObject downloadTest(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        if (c == null)
            return StubServer.answer(0, "No such paper.");
        String refused = pay(c);
        return refused != null ? StubServer.answer(0, refused) : StubServer.answer(1, Data.str(c.paper, "test_name") + " has been downloaded.");
    }

    /** DownloadFragment: e-mails the paper (mail=ques_pdf) to the address given. */
    static synchronized JsonObject questionPdf(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        String email = req.get("email").trim();
        if (c == null)
            return StubServer.answer(0, "No such paper.");
        if (!email.contains("@"))
            return StubServer.answer(0, "Enter a valid e-mail address.");
        String refused = pay(c);
        if (refused != null)
            return StubServer.answer(0, refused);
        c.mailedTo.add(email);
        return StubServer.answer(1, "The question paper has been sent to " + email + ".");
    }

    /** For tests: the addresses a user's paper was e-mailed to. */
    public static synchronized List<String> mailedTo(String userId, String testId) throws IOException {
        Copy c = copy(userId, testId);
        return c == null ? List.of() : new ArrayList<>(c.mailedTo);
    }

    // ------------------------------------------------------------------ answer sheets

    /**
     * BackgroundSheetUploading: one sheet (multipart: user_id, test_id, sheet_no, paper_lot_id,
     * order_id, product_id, photo). paper_lot_id 0 is the user's lot of the paper, opened by its
     * first sheet; any other must be that lot. Answers paper_lot_id.
     */
    static synchronized JsonObject sheet(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        Req.Upload photo = req.files.get("photo");
        int sheetNo = Data.parseInt(req.get("sheet_no"), 0), lot = Data.parseInt(req.get("paper_lot_id"), 0);
        if (c == null || photo == null || photo.bytes().length == 0 || sheetNo < 1)
            return StubServer.answer(0, "The sheet could not be read.");
        if (c.submitted != null)
            return StubServer.answer(0, "The sheets of this paper were already submitted.");
        if (lot != 0 && lot != c.lot)
            return StubServer.answer(0, "This sheet does not belong to your paper.");
        if (c.lot == 0)
            c.lot = ++lastLot;
        c.sheets.put(sheetNo, photo);
        JsonObject o = StubServer.answer(1, "Sheet " + sheetNo + " uploaded.");
        o.addProperty("paper_lot_id", String.valueOf(c.lot));
        return o;
    }

    /** For tests: how many sheets the server holds of a user's paper. */
    public static synchronized int sheets(String userId, String testId) throws IOException {
        Copy c = copy(userId, testId);
        return c == null ? 0 : c.sheets.size();
    }

    /** UploadFragmentNew (user_id, order_id, paper_lot_id): submits the lot for evaluation for the paper's upload credits. */
    static synchronized JsonObject proceed(Req req) throws IOException {
        Copy c = byLot(req.get("user_id"), req.get("paper_lot_id"));
        if (c == null || c.sheets.isEmpty())
            return StubServer.answer(0, "No answer sheets were uploaded for this paper.");
        if (c.submitted == null) {
            int cost = cost(c, "upload_credits");
            if (StubServer.data().credits(c.userId) < cost)
                return StubServer.answer(0, "You need " + cost + " credits to have this paper evaluated. Buy credits to continue.");
            StubServer.data().grantCredits(c.userId, -cost);
            c.submitted = Data.now();
        }
        return StubServer.answer(1, "Your " + c.sheets.size() + " answer sheet(s) have been submitted for evaluation.");
    }

    /** UploadFragmentNew (user_id, paper_lot_id): result_status, message, uploaded_sheets, added_date. */
    static synchronized JsonObject resultStatus(Req req) {
        Copy c = byLot(req.get("user_id"), req.get("paper_lot_id"));
        if (c == null || c.submitted == null)
            return StubServer.answer(0, "No answer sheets have been submitted for this paper.");
        JsonObject o = StubServer.answer(1, c.marks == null ? "Your sheets are evaluated within 7 days." : "See your report in the Reports tab.");
        o.addProperty("result_status", c.marks == null ? "Under Evaluation" : "Evaluated");
        o.addProperty("uploaded_sheets", c.sheets.size());
        o.addProperty("added_date", c.submitted);
        return o;
    }

    /** For tests only, the teacher's work: the marks of each question of a submitted paper. */
    public static synchronized void mark(String userId, String testId, double... marks) throws IOException {
        Copy c = copy(userId, testId);
        if (c == null || c.submitted == null || marks.length != questions(c).size())
            throw new IllegalStateException("no submitted paper " + testId + " of " + userId + " with " + marks.length + " questions");
        c.marks = marks.clone();
    }

    /**
     * MyUploadsActivity (user_id, current_page, subject_id): the user's submitted papers, newest
     * first, ten a page.
     */
    static synchronized JsonObject myUploads(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (Copy c : copies.values()) {
            if (!c.userId.equals(userId) || c.submitted == null
                    || !(req.get("subject_id").isEmpty() || Data.str(c.paper, "subject_id").equals(req.get("subject_id"))))
                continue;
            JsonObject topic = TestApi.topic(Data.str(c.paper, "topic_id"));
            JsonObject d = new JsonObject();
            d.addProperty("lot_id", c.lot);
            d.add("test_id", c.paper.get("test_id"));
            d.addProperty("test_name", Data.str(c.paper, "test_name"));
            d.add("topic_id", topic.get("topic_id"));
            d.addProperty("topic_name", Data.str(topic, "topic_name"));
            d.add("subject_id", c.paper.get("subject_id"));
            JsonObject subject = Data.find(StudentApi.seed().getAsJsonArray("subjects"), "subject_id", Data.str(c.paper, "subject_id"));
            if (subject != null)
                d.add("subject_name", subject.get("subject_name"));
            d.addProperty("que_count", questions(c).size());
            d.addProperty("total_sheets", c.sheets.size());
            d.addProperty("status", c.marks == null ? "Pending" : "Evaluated");
            d.addProperty("test_date", c.submitted);
            rows.add(0, d);
        }
        return StubServer.page(rows, 10, req, "details", "You have not uploaded any answer sheets yet.");
    }

    // ------------------------------------------------------------------ solutions and report

    /** SolutionsFragment: data.solution_pdf, once the sheets are submitted. */
    static synchronized JsonObject solutions(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        if (c == null || c.submitted == null)
            return StubServer.answer(0, "Solutions are available once you submit your answer sheets.");
        List<String> lines = new ArrayList<>(List.of("Solutions: " + Data.str(c.paper, "test_name"), ""));
        for (int i = 0; i < questions(c).size(); i++) {
            JsonObject q = questions(c).get(i).getAsJsonObject();
            lines.add("Q" + (i + 1) + ". " + Data.str(q, "q"));
            lines.add("    " + Data.str(q, "solution"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("solution_pdf", StudentApi.image("solutions_" + Data.str(c.paper, "test_id") + ".pdf", Pdf.of(lines)));
        JsonObject o = StubServer.answer(1, "ok");
        o.add("data", data);
        return o;
    }

    /**
     * ReportsFragment: once marked, total_marks ("score/maximum"), percentage_data, ttaken_id (the
     * lot), pdf_link (the report) and check_sheet (the checked sheets).
     */
    static synchronized JsonObject testScore(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        if (c == null || c.marks == null)
            return StubServer.answer(0, c != null && c.submitted != null ? "Your answer sheets are being evaluated. Your report will be here soon."
                    : "Submit your answer sheets to get your report.");
        String name = Data.str(c.paper, "test_name"), total = TestApi.num(score(c)) + "/" + TestApi.num(maxMarks(c.paper));
        List<String> report = new ArrayList<>(List.of("Report: " + name, "Student: " + Data.str(StubServer.data().user(c.userId), "name")
                + "    Submitted: " + c.submitted, "", "Marks: " + total, ""));
        for (int i = 0; i < c.marks.length; i++)
            report.add("Q" + (i + 1) + ": " + TestApi.num(c.marks[i]) + " of " + Data.str(questions(c).get(i).getAsJsonObject(), "marks") + " marks");
        List<String> checked = new ArrayList<>(List.of("Checked answer sheets: " + name, ""));
        for (Map.Entry<Integer, Req.Upload> s : c.sheets.entrySet())
            checked.add("Sheet " + s.getKey() + ": " + s.getValue().fileName() + ", " + s.getValue().bytes().length + " bytes, checked");
        checked.add("Marks: " + total);
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("total_marks", total);
        o.addProperty("percentage_data", (int) Math.round(score(c) * 100 / maxMarks(c.paper)));
        o.addProperty("ttaken_id", String.valueOf(c.lot));
        o.addProperty("pdf_link", StudentApi.image("paper_report_" + c.lot + ".pdf", Pdf.of(report)));
        o.addProperty("check_sheet", StudentApi.image("checked_sheets_" + c.lot + ".pdf", Pdf.of(checked)));
        return o;
    }

    /** k12_certificate: a marked paper's certificate by its lot, else the online test's. */
    static Object certificate(Req req, Handler tests) throws Exception {
        synchronized (PaperApi.class) {
            for (Copy c : copies.values())
                if (c.marks != null && String.valueOf(c.lot).equals(req.get("ttaken_id")))
                    return TestApi.certificateOf(String.valueOf(c.lot), score(c) * 100 / maxMarks(c.paper));
        }
        return tests.handle(req);
    }

    // ------------------------------------------------------------------ direct upload

    /** SubjectiveTestDirectUploadStartScreen: the paper of a code; test_status 1 once its sheets were submitted. */
    static synchronized JsonObject testOrder(Req req) throws IOException {
        Copy c = copy(req.get("user_id"), req.get("test_id"));
        if (c == null)
            return StubServer.answer(0, "Invalid test code. Check the code printed on your paper.");
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("test_status", c.submitted != null ? 1 : 0);
        o.addProperty("test_name", Data.str(c.paper, "test_name"));
        return o;
    }

    /** The user's credits (user_id). */
    static JsonObject credits(Req req) {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("credits", StubServer.data().credits(userId));
        return o;
    }
}
