// Stand-in for the app's server: the student's home and settings. edit_profile, change_password,
// user_class (the subjects of the student's class), update_class, dashboard_services (feedback
// prompt, banner, slider), dashboard_rating, browse_image (the profile photo), contact_us and
// contact_us_submit (the support conversation), and faq.php (the help page). Its seed is
// stubs/server/data/student.json (system property stub.student); what requests change is kept in
// memory, on the users of Data (a test undoes its changes there) or in this class. Images are
// served from /app/images/<name>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class StudentApi {
    private StudentApi() {
    }

    private static JsonObject seed;
    private static final AtomicInteger photoCount = new AtomicInteger();

    static void register(Map<String, Handler> routes) {
        routes.put("edit_profile", StudentApi::editProfile);
        routes.put("change_password", StudentApi::changePassword);
        routes.put("user_class", StudentApi::userClass);
        routes.put("update_class", StudentApi::updateClass);
        routes.put("dashboard_services", StudentApi::dashboardServices);
        routes.put("dashboard_rating", StudentApi::dashboardRating);
        routes.put("browse_image", StudentApi::browseImage);
        routes.put("contact_us", StudentApi::contactUs);
        routes.put("contact_us_submit", StudentApi::contactUsSubmit);
        routes.put("faq.php", StudentApi::faq);
    }

    static synchronized JsonObject seed() throws IOException {
        if (seed == null)
            seed = Data.seedFile("stub.student", "stubs/server/data/student.json");
        return seed;
    }

    /** The seed's data for one student (by user_id), or an empty object. */
    static JsonObject studentSeed(String userId) throws IOException {
        JsonObject s = Data.obj(seed().getAsJsonObject("students"), userId);
        return s == null ? new JsonObject() : s;
    }

    /** MyProfile: name, email, phone and (for a known class_id) the class; the e-mail and phone must be free. */
    static JsonObject editProfile(Req req) throws IOException {
        Data d = StubServer.data();
        String name = req.get("name").trim(), email = req.get("email").trim(), phone = req.get("phone").trim();
        synchronized (d) {
            JsonObject u = d.user(req.get("user_id"));
            if (u == null)
                return StubServer.answer(0, "Unknown user.");
            if (name.isEmpty() || phone.isEmpty())
                return StubServer.answer(0, "Name and phone are required.");
            if (EntryApi.holder(d, "email", email, u) != null)
                return StubServer.answer(0, "This e-mail address is already registered.");
            if (EntryApi.holder(d, "mobile", phone, u) != null)
                return StubServer.answer(0, "This mobile number is already registered.");
            u.addProperty("name", name);
            u.addProperty("mobile", phone);
            if (!email.isEmpty())
                u.addProperty("email", email);
            JsonObject k12 = Data.obj(u, "k12");
            if (k12 != null && classOf(req.get("class_id")) != null) {
                k12.addProperty("class_id", Integer.parseInt(req.get("class_id")));
                k12.addProperty("stream_id", Data.parseInt(req.get("stream_id"), 0));
            }
        }
        return StubServer.answer(1, "Your profile has been updated.");
    }

    /**
     * ChangePassword. A student sends user_id, password and newpwd; a tutor (kpc_base_url)
     * sends user_id = beta_id, password and new_password. The old password must match.
     */
    static JsonObject changePassword(Req req) {
        Data d = StubServer.data();
        boolean tutor = !req.fields.containsKey("newpwd");
        String id = req.get("user_id"), newPassword = req.get(tutor ? "new_password" : "newpwd");
        synchronized (d) {
            JsonObject u = null;
            for (JsonObject x : d.users()) {
                boolean isTutor = x.get("user_type").getAsInt() == 8;
                if (tutor == isTutor && id.equals(Data.str(x, tutor ? "beta_id" : "user_id")))
                    u = x;
            }
            if (u == null)
                return StubServer.answer(0, "Unknown user.");
            if (!req.get("password").equals(Data.str(u, "password")))
                return StubServer.answer(0, "Current password is incorrect.");
            if (newPassword.length() < 6)
                return StubServer.answer(0, "Password should not be less than 6 characters.");
            u.addProperty("password", newPassword);
        }
        return StubServer.answer(1, "Your password has been changed.");
    }

    /** B2CHomepage: the subjects of the student's class, details[]{subject_id, subject_name, subject_icon}. */
    static JsonObject userClass(Req req) throws IOException {
        Data d = StubServer.data();
        JsonObject u = d.user(req.get("user_id"));
        JsonObject cls = u == null ? null : classOf(Data.str(Data.obj(u, "k12"), "class_id"));
        if (cls == null)
            return StubServer.answer(0, u == null ? "Unknown user." : "Choose your class first.");
        JsonArray details = new JsonArray();
        for (JsonElement id : cls.getAsJsonArray("subjects")) {
            for (JsonElement e : seed().getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("subject_id").getAsInt() != id.getAsInt())
                    continue;
                JsonObject o = new JsonObject();
                o.add("subject_id", s.get("subject_id"));
                o.add("subject_name", s.get("subject_name"));
                o.addProperty("subject_icon", image("subject_" + id.getAsInt() + ".png", png(Data.str(s, "color"))));
                details.add(o);
            }
        }
        JsonObject o = StubServer.answer(1, Data.str(cls, "name"));
        o.add("details", details);
        return o;
    }

    /** B2CDashboard after ClassSelectorNew: stores the class (one of student.json's classes) and the push token. */
    static JsonObject updateClass(Req req) throws IOException {
        Data d = StubServer.data();
        synchronized (d) {
            JsonObject u = d.user(req.get("user_id"));
            JsonObject k12 = Data.obj(u, "k12");
            if (k12 == null)
                return StubServer.answer(0, "Unknown student.");
            if (classOf(req.get("class_id")) == null)
                return StubServer.answer(0, "Choose your class.");
            k12.addProperty("class_id", Integer.parseInt(req.get("class_id")));
            k12.addProperty("stream_id", Data.parseInt(req.get("stream_id"), 0));
            if (!req.get("regId").isEmpty())
                d.saveRegId(Data.str(u, "user_id"), req.get("regId"));
            return StubServer.answer(1, "Your class has been saved.");
        }
    }

    /**
     * B2CDashboard (user_id is k12_linked_id): feedback[] holds the student's finished tests not
     * yet rated (the k12 attempts TestApi stored, not rated there nor here), banner_arr[] the
     * student's banners, slider[] the seed's slider.
     */
    static JsonObject dashboardServices(Req req) throws IOException {
        JsonObject u = StubServer.data().user(req.get("user_id"));
        if (u == null)
            return StubServer.answer(0, "Unknown user.");
        String userId = Data.str(u, "user_id");
        JsonObject mine = studentSeed(userId);
        JsonArray feedback = new JsonArray();
        for (TestApi.Attempt a : TestApi.attemptsOf(userId))
            if (!a.school && a.rating.isEmpty() && !rated(u).contains(a.testId)) {
                JsonObject t = new JsonObject();
                t.addProperty("test_id", a.testId);
                t.addProperty("test_name", Data.str(a.test, "test_name"));
                feedback.add(t);
            }
        JsonArray banners = new JsonArray();
        if (mine.has("banners")) {
            int i = 0;
            for (JsonElement e : mine.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("banner_image", image("banner_" + userId + "_" + ++i + ".png", png(Data.str(b, "color"))));
                b.remove("color");
                banners.add(b);
            }
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.add("feedback", feedback);
        o.add("banner_arr", banners);
        o.add("slider", seed().getAsJsonArray("slider").deepCopy());
        return o;
    }

    private static Set<String> rated(JsonObject u) {
        Set<String> ids = new HashSet<>();
        for (JsonElement r : u.has("ratings") ? u.getAsJsonArray("ratings") : new JsonArray())
            ids.add(Data.str(r.getAsJsonObject(), "test_id"));
        return ids;
    }

    /** UserRating: stores the rating (1 to 5) of a test on the user, so the dashboard stops asking for it. */
    static JsonObject dashboardRating(Req req) {
        JsonObject u = StubServer.data().user(req.get("user_id"));
        if (u == null)
            return StubServer.answer(0, "Unknown user.");
        double rating = Data.parseDouble(req.get("rating"));
        if (req.get("test_id").isEmpty() || rating < 1 || rating > 5)
            return StubServer.answer(0, "Please provide rating");
        JsonObject r = new JsonObject();
        for (String key : new String[]{"test_id", "message", "reasons"})
            r.addProperty(key, req.get(key));
        r.addProperty("rating", rating);
        synchronized (StubServer.data()) {
            if (!u.has("ratings"))
                u.add("ratings", new JsonArray());
            u.getAsJsonArray("ratings").add(r);
        }
        return StubServer.answer(1, "Thank you for your feedback.");
    }

    /** Upload_image: stores the "photo" part as the student's picture (none sent: removes it); answers user_img. */
    static JsonObject browseImage(Req req) {
        Data d = StubServer.data();
        Req.Upload photo = req.files.get("photo");
        if (photo != null && photo.bytes().length == 0)
            return StubServer.answer(0, "The picture is empty.");
        synchronized (d) {
            JsonObject u = d.user(req.get("user_id"));
            if (u == null)
                return StubServer.answer(0, "Unknown user.");
            String link = photo == null ? ""
                    : image("photo_" + Data.str(u, "user_id") + "_" + photoCount.incrementAndGet() + ".jpg", photo.bytes());
            String old = Data.str(u, "image");
            if (old.contains("/app/images/photo_"))
                StubServer.ROUTES.remove(old.substring(old.lastIndexOf('/') + 1));
            u.addProperty("image", link);
            JsonObject o = StubServer.answer(1, photo == null ? "Your picture has been removed." : "Your picture has been updated.");
            o.addProperty("user_img", link);
            return o;
        }
    }

    /** ContactUsNew: data[] of {message_user} or {message_k12}, client_image (the student's picture), server_image. */
    static JsonObject contactUs(Req req) throws IOException {
        JsonObject u = StubServer.data().user(req.get("user_id"));
        if (u == null)
            return StubServer.answer(0, "Unknown user.");
        JsonObject o = StubServer.answer(1, "ok");
        o.add("data", conversation(u).deepCopy());
        o.addProperty("client_image", Data.str(u, "image"));
        o.addProperty("server_image", image("support.png", png(Data.str(seed().getAsJsonObject("support"), "color"))));
        return o;
    }

    /** ContactUsNew: adds the student's message to the conversation. */
    static JsonObject contactUsSubmit(Req req) throws IOException {
        JsonObject u = StubServer.data().user(req.get("user_id"));
        if (u == null)
            return StubServer.answer(0, "Unknown user.");
        if (req.get("message").trim().isEmpty())
            return StubServer.answer(0, "Please write a message");
        JsonObject m = new JsonObject();
        m.addProperty("message_user", req.get("message"));
        conversation(u).add(m);
        return StubServer.answer(1, "Your message has been sent.");
    }

    /** The user's support conversation, kept on the user and started from the seed's. */
    private static JsonArray conversation(JsonObject u) throws IOException {
        JsonObject mine = studentSeed(Data.str(u, "user_id"));
        synchronized (StubServer.data()) {
            if (!u.has("conversation"))
                u.add("conversation", mine.has("conversation") ? mine.getAsJsonArray("conversation").deepCopy() : new JsonArray());
            return u.getAsJsonArray("conversation");
        }
    }

    /** The drawer's Help (WebLink): the FAQ page. */
    static String faq(Req req) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h2>Help</h2>");
        for (JsonElement e : seed().getAsJsonArray("faq")) {
            JsonObject f = e.getAsJsonObject();
            html.append("<h4>").append(escape(Data.str(f, "q"))).append("</h4><p>").append(escape(Data.str(f, "a"))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The class of student.json with this class_id, or null. */
    static JsonObject classOf(String classId) throws IOException {
        return Data.find(seed().getAsJsonArray("classes"), "class_id", classId);
    }

    /** Serves bytes at domain1/app/images/name and returns that link. */
    static String image(String name, byte[] bytes) {
        return StubServer.serve(1, "/app/images/", name, req -> bytes);
    }

    /** A 64x64 PNG of one colour ("#RRGGBB"): the placeholder picture of a banner, subject or avatar. */
    static byte[] png(String color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
