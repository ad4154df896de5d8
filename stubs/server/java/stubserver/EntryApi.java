// Stand-in for the app's server: entering the app. common_url (the domains and the latest
// version), android_user (the push token), user_auth (the log-in, the app's R.string.userAuth),
// social_login (Google or Facebook), sign_up (R.string.arg_signUp) and forgot_password.
package stubserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

final class EntryApi {
    private EntryApi() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("common_url", EntryApi::commonUrl);
        routes.put("android_user", EntryApi::androidUser);
        routes.put("user_auth", EntryApi::userAuth);
        routes.put("social_login", EntryApi::socialLogin);
        routes.put("sign_up", EntryApi::signUp);
        routes.put("forgot_password", EntryApi::forgotPassword);
    }

    /** SplashScreen.getDomain: domain1..domain4 and version_code. */
    static JsonObject commonUrl(Req req) {
        Data d = StubServer.data();
        JsonObject o = StubServer.answer(1, "ok");
        List<String> domains = d.domains();
        for (int i = 0; i < domains.size(); i++)
            o.addProperty("domain" + (i + 1), domains.get(i));
        o.addProperty("version_code", d.versionCode());
        return o;
    }

    /** The push token, stored for the user (or, before log-in, for the device). */
    static JsonObject androidUser(Req req) {
        String key = req.get("user_id").isEmpty() ? req.get("device_id") : req.get("user_id");
        if (key.isEmpty())
            return StubServer.answer(0, "user_id or device_id is required");
        StubServer.data().saveRegId(key, req.get("regId"));
        return StubServer.answer(1, "registered");
    }

    /** The log-in: email holds the user name, e-mail or mobile number typed. */
    static JsonObject userAuth(Req req) {
        Data d = StubServer.data();
        JsonObject u;
        synchronized (d) {
            u = d.login(req.get("email").trim(), req.get("password"));
        }
        if (u == null)
            return StubServer.answer(0, "Invalid username or password.");
        String userId = Data.str(u, "user_id");
        if (!req.get("regId").isEmpty())
            d.saveRegId(userId, req.get("regId"));

        JsonObject o = StubServer.answer(1, "Logged in successfully.");
        int userType = u.get("user_type").getAsInt();
        if (userType != 8) {
            studentAnswer(d, u, o);
            return o;
        }
        shared(d, u, o);
        JsonObject tutor = Data.obj(u, "tutor");
        JsonObject details = new JsonObject();
        details.addProperty("user_type", userType);
        details.addProperty("user_id", userId);
        details.addProperty("c_name", Data.str(u, "name"));
        details.addProperty("beta_id", Data.str(u, "beta_id"));
        details.addProperty("mobileno", Data.str(u, "mobile"));
        details.addProperty("image", Data.str(u, "image"));
        details.add("account_type", u.get("account_type"));
        for (String key : List.of("batch_id", "center_id", "center_number", "center_name", "center_image"))
            details.addProperty(key, Data.str(tutor, key));
        for (String key : List.of("ntse", "opte_link", "username_change", "UpcomingCZ_bool", "UpcomingCZ_name"))
            o.add(key, tutor.get(key));
        o.add("new_details", details);
        return o;
    }

    /** The keys of every log-in answer: user_type, share_link and the base URLs. */
    private static void shared(Data d, JsonObject u, JsonObject o) {
        o.addProperty("user_type", u.get("user_type").getAsInt());
        o.addProperty("share_link", d.seedString("share_link"));
        JsonObject baseUrls = d.seed().getAsJsonObject("base_urls");
        for (String key : baseUrls.keySet())
            o.add(key, baseUrls.get(key));
    }

    /** The keys the student log-in screens read (log-in, social log-in, sign-up), added to o. */
    static void studentAnswer(Data d, JsonObject u, JsonObject o) {
        shared(d, u, o);
        o.addProperty("user_id", Data.str(u, "user_id"));
        o.addProperty("beta_id", Data.str(u, "beta_id"));
        o.addProperty("email", Data.str(u, "email"));
        o.addProperty("common_phone", Data.str(u, "mobile"));
        o.addProperty("common_name", Data.str(u, "name"));
        o.addProperty("market_store", d.seedString("market_store"));
        o.addProperty("exception_market_store", d.seedString("exception_market_store"));
        o.addProperty("user_img", Data.str(u, "image"));
        o.addProperty("student_code", Data.str(u, "student_code"));

        JsonObject k12Seed = Data.obj(u, "k12");
        JsonObject k12 = new JsonObject();
        k12.addProperty("id", Data.str(k12Seed, "id"));
        k12.addProperty("email", Data.str(u, "email"));
        k12.addProperty("name", Data.str(u, "name"));
        k12.add("class_id", k12Seed.get("class_id"));
        k12.add("stream_id", k12Seed.get("stream_id"));
        JsonObject sas = Data.obj(u, "sas");
        k12.add("sas", sas == null ? new JsonObject() : sas.deepCopy());
        JsonObject details = new JsonObject();
        details.add("k12", k12);
        o.add("details", details);
    }

    /** Sign-up of a student: a taken mobile number is error_type 1, a taken e-mail error_type 2. */
    static JsonObject signUp(Req req) {
        Data d = StubServer.data();
        String name = req.get("student_name").trim(), email = req.get("email").trim(), mobile = req.get("mobile").trim();
        String password = req.get("password");
        synchronized (d) {
            int errorType = 0;
            String message = null;
            if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
                message = "Name, e-mail, mobile number and password are required.";
            } else if (holder(d, "mobile", mobile, null) != null) {
                errorType = 1;
                message = "This mobile number is already registered.";
            } else if (holder(d, "email", email, null) != null) {
                errorType = 2;
                message = "This e-mail address is already registered.";
            }
            if (message != null) {
                JsonObject o = StubServer.answer(0, message);
                o.addProperty("error_type", errorType);
                return o;
            }
            JsonObject o = StubServer.answer(1, "Your account has been created.");
            studentAnswer(d, newStudent(d, name, email, mobile, password), o);
            return o;
        }
    }

    /**
     * Google (social_type gmail) or Facebook log-in: the account linked to that social id, else the
     * student with that e-mail, else a new student. The answer carries the account's password,
     * which the app saves to log in again at its next start.
     */
    static JsonObject socialLogin(Req req) {
        Data d = StubServer.data();
        String type = req.get("social_type"), socialId = req.get("social_id"), email = req.get("email").trim();
        if (socialId.isEmpty())
            return StubServer.answer(0, "The sign-in returned no account.");
        synchronized (d) {
            JsonObject u = null;
            for (JsonObject x : d.users())
                if (type.equals(Data.str(x, "social_type")) && socialId.equals(Data.str(x, "social_id")))
                    u = x;
            if (u == null && !email.isEmpty())
                u = holder(d, "email", email, null);
            if (u == null && email.isEmpty())
                return StubServer.answer(0, "Your " + type + " account shares no e-mail address. Sign up with your e-mail instead.");
            if (u == null) {
                String name = req.get("name").trim();
                byte[] pass = new byte[6];
                RANDOM.nextBytes(pass);
                u = newStudent(d, name.isEmpty() ? email : name, email, "", HexFormat.of().formatHex(pass));
            }
            if (u.get("user_type").getAsInt() == 8)
                return StubServer.answer(0, "Tutors log in with their user name and password.");
            if (Data.str(u, "social_id").isEmpty()) {
                u.addProperty("social_type", type);
                u.addProperty("social_id", socialId);
            }
            JsonObject o = StubServer.answer(1, "Logged in successfully.");
            studentAnswer(d, u, o);
            o.addProperty("password", Data.str(u, "password"));
            return o;
        }
    }

    /** user_name is the registered mobile number (or e-mail or user name); answers the phone the password goes to. */
    static JsonObject forgotPassword(Req req) {
        Data d = StubServer.data();
        String login = req.get("user_name").trim();
        synchronized (d) {
            for (JsonObject u : d.users()) {
                if (!Data.named(u, login))
                    continue;
                if (Data.str(u, "mobile").length() < 4)
                    return StubServer.answer(0, "No mobile number is registered for this account.");
                JsonObject o = StubServer.answer(1, "Your password has been sent to your registered mobile number.");
                o.addProperty("phone", Data.str(u, "mobile"));
                return o;
            }
        }
        return StubServer.answer(0, "This mobile number is not registered with us.");
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The user other than self whose e-mail (any case) or mobile number is value, or null. */
    static JsonObject holder(Data d, String field, String value, JsonObject self) {
        for (JsonObject u : d.users())
            if (u != self && !value.isEmpty() && value.equalsIgnoreCase(Data.str(u, field)))
                return u;
        return null;
    }

    /** Stores a new student (user_type 0, no class chosen yet) and returns it. Call holding d's lock. */
    static JsonObject newStudent(Data d, String name, String email, String mobile, String password) {
        int max = 0;
        for (JsonObject u : d.users())
            max = Math.max(max, Integer.parseInt(Data.str(u, "user_id")));
        String id = String.valueOf(max + 1);
        JsonObject u = new JsonObject();
        u.addProperty("user_id", id);
        u.addProperty("email", email);
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("name", name);
        u.addProperty("user_type", 0);
        u.addProperty("beta_id", "");
        u.addProperty("student_code", "K12S" + id);
        u.addProperty("image", "");
        JsonObject k12 = new JsonObject();
        k12.addProperty("id", id);
        k12.addProperty("class_id", 0);
        k12.addProperty("stream_id", 0);
        u.add("k12", k12);
        u.add("sas", JsonNull.INSTANCE);
        d.seed().getAsJsonArray("users").add(u);
        return u;
    }
}
