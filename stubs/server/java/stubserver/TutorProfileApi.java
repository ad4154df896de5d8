// Stand-in for the app's server: a tutor centre student's profile, leave, feedback and reports.
// module_student_records.php: student_profile (courses, fee instalments, attendance by batch,
// leave records), attendance_details (each batch's classes, day by day), username_change_request
// (the one change of the log-in name offered), photo_change_request (a new photo, held for the
// centre's approval) and upload_certificate; the fee's pay link payment_processor.php, a billing
// stand-in that answers unpaid (PAY_FAILURE_0) and stores nothing. On the kpc base: student_batch
// and apply_leave (the leave form), leave_record and feedbacks (the centre's rating). On
// k12_app_services_20.php: steps_report_kpc, the month-wise reports, each a PDF served by
// monthly_report.php. Attendance is read off TutorPptApi's classes (tutor_ppt.json): a class missed
// is Absent, or Leave inside an approved leave; else Present. Its seed is
// stubs/server/data/tutor_profile.json (system property stub.tutor_profile); leaves applied,
// photos, feedback and certificates are kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public final class TutorProfileApi {
    private TutorProfileApi() {
    }

    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH),
            SHORT_MONTH = DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH);
    private static final String[] STATUS = {"Pending", "Approved", "Rejected"};
    private static JsonObject seed;
    /** user_id to the leave requests: the seed's, then those applied since the start. */
    private static final Map<String, List<Leave>> leaves = new HashMap<>();
    /** user_id to the photo waiting for the centre's approval. */
    private static final Map<String, byte[]> photos = new HashMap<>();
    /** user_id to the feedback sent on the centre: center_id, rating, message, date. */
    private static final Map<String, List<JsonObject>> feedback = new HashMap<>();
    /** user_id to the certificates uploaded. */
    private static final Map<String, List<byte[]>> certificates = new HashMap<>();

    /** A leave request for one batch; status 0 pending, 1 approved, 2 rejected. */
    private record Leave(String batchId, LocalDate from, LocalDate to, String reason, int status) {
        boolean covers(String batch, LocalDate day) {
            return batchId.equals(batch) && !day.isBefore(from) && !day.isAfter(to);
        }
    }

    static void register(Map<String, Handler> routes) {
        routes.put("student_profile", TutorProfileApi::profile);
        routes.put("attendance_details", TutorProfileApi::attendanceDetails);
        routes.put("username_change_request", TutorProfileApi::changeUsername);
        routes.put("photo_change_request", TutorProfileApi::photoChange);
        routes.put("payment_processor.php", TutorProfileApi::paymentPage);
        routes.put("student_batch", TutorProfileApi::batches);
        routes.put("apply_leave", TutorProfileApi::applyLeave);
        routes.put("leave_record", TutorProfileApi::leaveRecord);
        routes.put("feedbacks", TutorProfileApi::feedback);
        routes.put("steps_report_kpc", TutorProfileApi::reports);
        routes.put("monthly_report.php", TutorProfileApi::reportPdf);
        routes.put("upload_certificate", TutorProfileApi::uploadCertificate);
    }

    /** For tests: the photo waiting for approval, or null. */
    public static synchronized byte[] pendingPhoto(String userId) {
        return photos.get(userId);
    }

    /** For tests: the feedback sent, oldest first. */
    public static synchronized List<JsonObject> feedback(String userId) {
        List<JsonObject> out = new ArrayList<>();
        feedback.getOrDefault(userId, List.of()).forEach(f -> out.add(f.deepCopy()));
        return out;
    }

    /** For tests: the certificates uploaded, oldest first. */
    public static synchronized List<byte[]> certificates(String userId) {
        return new ArrayList<>(certificates.getOrDefault(userId, List.of()));
    }

    /** For tests: forgets what the user's requests stored here (leaves back to the seed's). */
    public static synchronized void forget(String userId) {
        seed();
        leaves.remove(userId);
        photos.remove(userId);
        feedback.remove(userId);
        certificates.remove(userId);
    }

    private static synchronized JsonObject seed() {
        if (seed == null)
            seed = Data.seedFile("stub.tutor_profile", "stubs/server/data/tutor_profile.json");
        return seed;
    }

    private static JsonObject studentSeed(String userId) {
        return seed().getAsJsonObject("students").getAsJsonObject(userId);
    }

    /** The centre's student a request names by beta_id, else by user_id; null for none. */
    private static String student(Req req) {
        String id = TutorApi.tutorId(req.get("beta_id"));
        if (id.isEmpty() && TestApi.userOf(req.get("user_id")) != null)
            id = TestApi.userOf(req.get("user_id"));
        return seed().getAsJsonObject("students").has(id) ? id : null;
    }

    private static JsonObject unknown() {
        return StubServer.answer(0, "Unknown student.");
    }

    private static List<Leave> leaves(String userId) {
        return leaves.computeIfAbsent(userId, id -> {
            List<Leave> list = new ArrayList<>();
            LocalDate today = LocalDate.now();
            for (JsonElement e : studentSeed(id).getAsJsonArray("leaves")) {
                JsonObject l = e.getAsJsonObject();
                list.add(new Leave(Data.str(l, "batch_id"), today.plusDays(l.get("from_day").getAsInt()),
                        today.plusDays(l.get("to_day").getAsInt()), Data.str(l, "reason"), l.get("status").getAsInt()));
            }
            return list;
        });
    }

    /** The batch's classes held so far, by date (newest first): Present, Leave or Absent for the user. */
    private static Map<LocalDate, String> attendance(String userId, JsonObject batch) {
        Map<LocalDate, Boolean> attended = new TreeMap<>(Comparator.reverseOrder());
        for (TutorPptApi.Session s : TutorPptApi.sessions(List.of(batch)))
            if (!s.upcoming())
                attended.merge(s.date(), !s.missedBy(userId), Boolean::logicalOr);
        Map<LocalDate, String> out = new TreeMap<>(Comparator.reverseOrder());
        attended.forEach((day, present) -> {
            boolean onLeave = leaves(userId).stream().anyMatch(l -> l.status == 1 && l.covers(Data.str(batch, "batch_id"), day));
            out.put(day, present ? "Present" : onLeave ? "Leave" : "Absent");
        });
        return out;
    }

    private static String percentage(Map<LocalDate, String> days) {
        long present = days.values().stream().filter("Present"::equals).count();
        return TestApi.num(days.isEmpty() ? 0 : Math.round(present * 10000.0 / days.size()) / 100.0).toString();
    }

    private static String batchName(String batchId) {
        return Data.str(Data.find(TutorPptApi.seed().getAsJsonArray("batches"), "batch_id", batchId), "batch_name");
    }

    /** The user's leave records, latest first: the keys MyProfileJSON and LeaveStatus read. */
    private static JsonArray leaveRows(String userId) {
        List<Leave> sorted = new ArrayList<>(leaves(userId));
        sorted.sort(Comparator.comparing(Leave::from).reversed());
        JsonArray rows = new JsonArray();
        for (Leave l : sorted) {
            JsonObject row = new JsonObject();
            row.addProperty("fromdate", l.from.format(Data.SHOWN));
            row.addProperty("todate", l.to.format(Data.SHOWN));
            row.addProperty("status", STATUS[l.status]);
            row.addProperty("status_val", l.status);
            row.addProperty("reason", l.reason);
            row.addProperty("batch_name", batchName(l.batchId));
            row.addProperty("month", l.from.format(SHORT_MONTH));
            rows.add(row);
        }
        return rows;
    }

    /** May the user still change the log-in name: only while it is the one given at enrolment. */
    private static boolean usernameChangeOffered(String userId) {
        return Data.str(StubServer.data().user(userId), "username").equals(Data.str(studentSeed(userId), "username"));
    }

    // ------------------------------------------------------------------ profile

    /** MyProfileTutor (beta_id): photo state, username_change, course, fee, attendance and leave_records. */
    static synchronized JsonObject profile(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        JsonObject mine = studentSeed(userId);
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("pic_status", photos.containsKey(userId) ? 0 : 1);
        o.addProperty("pic_change", 1);
        o.addProperty("username_change", usernameChangeOffered(userId) ? 1 : 0);
        o.addProperty("profile_pic", Data.str(StubServer.data().user(userId), "image"));

        JsonArray course = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject(), row = new JsonObject();
            row.addProperty("course_name", Data.str(c, "course_name"));
            row.addProperty("batch_name", batchName(Data.str(c, "batch_id")));
            row.addProperty("end_date", Data.str(c, "end_date"));
            course.add(row);
        }
        o.add("course", course);

        JsonArray fee = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("fees")) {
            JsonObject f = e.getAsJsonObject(), row = new JsonObject();
            boolean paid = !Data.str(f, "paid_on").isEmpty();
            row.addProperty("amount", Data.str(f, "amount"));
            row.addProperty("button_text", paid ? "Paid" : "Pay");
            row.addProperty("date", paid ? Data.str(f, "paid_on") : Data.str(f, "due"));
            row.addProperty("pay_link", paid ? "" : StubServer.data().domains().get(1) + "/k12/ccpayment/payment_processor.php?beta_id="
                    + Data.str(StubServer.data().user(userId), "beta_id") + "&fee_id=" + Data.str(f, "fee_id"));
            fee.add(row);
        }
        o.add("fee", fee);

        JsonArray attendance = new JsonArray();
        for (JsonObject b : TutorPptApi.batches(userId)) {
            JsonObject row = new JsonObject();
            row.addProperty("batch_id", Data.str(b, "batch_id"));
            row.addProperty("batch_name", Data.str(b, "batch_name"));
            row.addProperty("percentage", percentage(attendance(userId, b)));
            attendance.add(row);
        }
        o.add("attendance", attendance);
        o.add("leave_records", leaveRows(userId));
        return o;
    }

    /** ProfileAllAttendance (beta_id): batch[] of batch_id, batch_name and data[] of date, status. */
    static synchronized JsonObject attendanceDetails(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        JsonArray batches = new JsonArray();
        for (JsonObject b : TutorPptApi.batches(userId)) {
            JsonObject row = new JsonObject();
            row.addProperty("batch_id", Integer.parseInt(Data.str(b, "batch_id")));
            row.addProperty("batch_name", Data.str(b, "batch_name"));
            JsonArray data = new JsonArray();
            attendance(userId, b).forEach((day, status) -> {
                JsonObject d = new JsonObject();
                d.addProperty("date", day.format(Data.SHOWN));
                d.addProperty("status", status);
                data.add(d);
            });
            row.add("data", data);
            batches.add(row);
        }
        return StubServer.listAnswer(batches, "batch", "You are not in any batch yet.");
    }

    /** ChangeUsernameView (beta_id, username): 4 to 20 letters, digits, dots or underscores, used by no one else. */
    static JsonObject changeUsername(Req req) {
        Data d = StubServer.data();
        synchronized (d) {
            String userId = student(req);
            if (userId == null)
                return unknown();
            String name = req.get("username").trim();
            if (!usernameChangeOffered(userId))
                return StubServer.answer(0, "Your username has already been changed once.");
            if (!name.matches("[A-Za-z0-9._]{4,20}"))
                return StubServer.answer(0, "A username has 4 to 20 letters, digits, dots or underscores.");
            for (JsonObject u : d.users())
                if (!Data.str(u, "user_id").equals(userId) && (name.equalsIgnoreCase(Data.str(u, "username")) || name.equalsIgnoreCase(Data.str(u, "email"))))
                    return StubServer.answer(0, "This username is already taken.");
            d.user(userId).addProperty("username", name);
            return StubServer.answer(1, "Your username is now " + name + ".");
        }
    }

    private static boolean isImage(Req.Upload file) throws IOException {
        return file != null && ImageIO.read(new ByteArrayInputStream(file.bytes())) != null;
    }

    /** UploadProfileImage (multipart beta_id, photo): the photo waits for the centre's approval. */
    static synchronized JsonObject photoChange(Req req) throws IOException {
        String userId = student(req);
        if (userId == null)
            return unknown();
        if (photos.containsKey(userId))
            return StubServer.answer(0, "Image has already been sent for approval");
        if (!isImage(req.files.get("photo")))
            return StubServer.answer(0, "Please send a photo.");
        photos.put(userId, req.files.get("photo").bytes());
        return StubServer.answer(1, "Your photo has been sent to your centre for approval.");
    }

    /**
     * The fee's pay link (beta_id, fee_id). Payment is a billing service and is not rebuilt: this
     * page is a plain stand-in that shows the instalment and answers unpaid; nothing is stored.
     */
    static synchronized String paymentPage(Req req) {
        String userId = student(req);
        JsonObject fee = null;
        if (userId != null)
            for (JsonElement e : studentSeed(userId).getAsJsonArray("fees"))
                if (Data.str(e.getAsJsonObject(), "fee_id").equals(req.get("fee_id")))
                    fee = e.getAsJsonObject();
        StringBuilder html = new StringBuilder("<html><head><title>Fee payment</title></head><body>");
        if (fee == null)
            html.append("<p>PAY_FAILURE_0</p><p>No such fee.</p>");
        else
            html.append("<h3>Fee instalment ").append(Data.str(fee, "fee_id")).append("</h3><p>Amount: Rs ").append(Data.str(fee, "amount"))
                    .append("</p><p>PAY_FAILURE_0</p><p>The payment was not completed. Nothing was charged.</p>");
        return html.append("</body></html>").toString();
    }

    // ------------------------------------------------------------------ leave

    /** TutorApplyLeave (user_id): batch[] of id, name. */
    static synchronized JsonObject batches(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        JsonArray batch = new JsonArray();
        for (JsonObject b : TutorPptApi.batches(userId)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Data.str(b, "batch_id"));
            row.addProperty("name", Data.str(b, "batch_name"));
            batch.add(row);
        }
        JsonObject o = StubServer.answer(batch.isEmpty() ? 0 : 1, batch.isEmpty() ? "You are not in any batch yet." : "ok");
        o.add("batch", batch);
        return o;
    }

    /**
     * TutorApplyLeave (user_id, batch_id "11, 12", from_date and to_date yyyy-MM-dd, reason): a
     * pending request for each batch, unless one of them already has a leave on those dates.
     */
    static synchronized JsonObject applyLeave(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        List<String> batches = new ArrayList<>();
        for (String id : req.get("batch_id").split(","))
            if (!id.isBlank())
                batches.add(id.trim());
        List<String> mine = new ArrayList<>();
        TutorPptApi.batches(userId).forEach(b -> mine.add(Data.str(b, "batch_id")));
        if (batches.isEmpty() || !mine.containsAll(batches))
            return StubServer.answer(0, "Please select your batch.");
        LocalDate from, to;
        try {
            from = LocalDate.parse(req.get("from_date"));
            to = LocalDate.parse(req.get("to_date"));
        } catch (DateTimeParseException e) {
            return StubServer.answer(0, "Please give the from and to dates.");
        }
        if (to.isBefore(from))
            return StubServer.answer(0, "'To Date' can't be before 'From Date'");
        if (req.get("reason").isBlank())
            return StubServer.answer(0, "Please give a reason.");
        for (Leave l : leaves(userId))
            if (l.status != 2 && batches.contains(l.batchId) && !l.from.isAfter(to) && !l.to.isBefore(from))
                return StubServer.answer(0, "You have already applied for leave on these dates.");
        for (String b : batches)
            leaves(userId).add(new Leave(b, from, to, req.get("reason").trim(), 0));
        return StubServer.answer(1, "Your leave request has been sent to your centre.");
    }

    /** LeaveStatus (user_id): details[], latest first. */
    static synchronized JsonObject leaveRecord(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        return StubServer.listAnswer(leaveRows(userId), "details", "You have not applied for any leave.");
    }

    // ------------------------------------------------------------------ centre feedback, reports, certificate

    /** TutorFeedback (user_id, center_id, rating, message): 1 to 5 stars; 3 or less needs a suggestion. */
    static synchronized JsonObject feedback(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        if (!req.get("center_id").equals(Data.str(Data.obj(StubServer.data().user(userId), "tutor"), "center_id")))
            return StubServer.answer(0, "You are not a student of this centre.");
        double rating = Data.parseDouble(req.get("rating"));
        if (rating < 1 || rating > 5)
            return StubServer.answer(0, "Please provide rating");
        if (rating <= 3 && req.get("message").isBlank())
            return StubServer.answer(0, "Please write your suggestion");
        JsonObject f = new JsonObject();
        f.addProperty("center_id", req.get("center_id"));
        f.addProperty("rating", rating);
        f.addProperty("message", req.get("message").trim());
        f.addProperty("date", LocalDate.now().toString());
        feedback.computeIfAbsent(userId, k -> new ArrayList<>()).add(f);
        return StubServer.answer(1, "Thank you for your feedback.");
    }

    /** The months in which the user had classes or leave, latest first. */
    private static TreeSet<YearMonth> months(String userId) {
        TreeSet<YearMonth> months = new TreeSet<>(Comparator.reverseOrder());
        for (JsonObject b : TutorPptApi.batches(userId))
            attendance(userId, b).keySet().forEach(d -> months.add(YearMonth.from(d)));
        leaves(userId).forEach(l -> months.add(YearMonth.from(l.from)));
        return months;
    }

    /** MonthWiseReports (beta_id): reports[] of month and pdf_url, latest first. */
    static synchronized JsonObject reports(Req req) {
        String userId = student(req);
        if (userId == null)
            return unknown();
        JsonArray reports = new JsonArray();
        for (YearMonth m : months(userId)) {
            JsonObject row = new JsonObject();
            row.addProperty("month", m.format(MONTH));
            row.addProperty("pdf_url", StubServer.data().domains().get(1) + "/app/reports/monthly_report.php?beta_id="
                    + req.get("beta_id") + "&month=" + m);
            reports.add(row);
        }
        return StubServer.listAnswer(reports, "reports", "No reports yet.");
    }

    /** A month's report (beta_id, month yyyy-MM): each batch's attendance and the leaves of the month. */
    static synchronized Object reportPdf(Req req) {
        String userId = student(req);
        YearMonth month;
        try {
            month = YearMonth.parse(req.get("month"));
        } catch (DateTimeParseException e) {
            month = null;
        }
        if (userId == null || month == null || !months(userId).contains(month))
            return StubServer.answer(0, "No such report.");
        JsonObject u = StubServer.data().user(userId), tutor = Data.obj(u, "tutor");
        List<String> lines = new ArrayList<>();
        lines.add("Monthly report: " + month.format(MONTH));
        lines.add(Data.str(u, "name") + ", " + Data.str(tutor, "center_name") + " (" + Data.str(tutor, "center_number") + ")");
        lines.add("");
        for (JsonObject b : TutorPptApi.batches(userId)) {
            Map<LocalDate, String> days = new TreeMap<>();
            for (Map.Entry<LocalDate, String> e : attendance(userId, b).entrySet())
                if (YearMonth.from(e.getKey()).equals(month))
                    days.put(e.getKey(), e.getValue());
            lines.add(Data.str(b, "batch_name") + ": " + days.size() + " classes, "
                    + days.values().stream().filter("Present"::equals).count() + " present, "
                    + days.values().stream().filter("Leave"::equals).count() + " on leave, "
                    + days.values().stream().filter("Absent"::equals).count() + " absent; attendance " + percentage(days) + "%");
        }
        for (Leave l : leaves(userId))
            if (YearMonth.from(l.from).equals(month))
                lines.add("Leave " + l.from.format(Data.SHOWN) + " - " + l.to.format(Data.SHOWN) + " (" + batchName(l.batchId) + "): "
                        + l.reason + ", " + STATUS[l.status]);
        return Pdf.of(lines);
    }

    /** UploadCertificate (multipart beta_id, user_id, photo): the certificate's picture, kept for the centre. */
    static synchronized JsonObject uploadCertificate(Req req) throws IOException {
        String userId = student(req);
        if (userId == null)
            return unknown();
        if (!isImage(req.files.get("photo")))
            return StubServer.answer(0, "Please send a picture of your certificate.");
        certificates.computeIfAbsent(userId, k -> new ArrayList<>()).add(req.files.get("photo").bytes());
        return StubServer.answer(1, "Your certificate has been uploaded. Your centre will verify it.");
    }
}
