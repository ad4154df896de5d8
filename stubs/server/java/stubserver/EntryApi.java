// Stand-in for the app's server: entering the app. common_url (the domains and the latest
// version), android_user (the push token) and user_auth (the log-in, the app's R.string.userAuth).
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class EntryApi {
    private EntryApi() {
    }

    static void register(Map<String, Handler> routes) {
        routes.put("common_url", EntryApi::commonUrl);
        routes.put("android_user", EntryApi::androidUser);
        routes.put("user_auth", EntryApi::userAuth);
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
        JsonObject u = d.login(req.get("email").trim(), req.get("password"));
        if (u == null)
            return StubServer.answer(0, "Invalid username or password.");
        String userId = Data.str(u, "user_id");
        if (!req.get("regId").isEmpty())
            d.saveRegId(userId, req.get("regId"));

        JsonObject o = StubServer.answer(1, "Logged in successfully.");
        int userType = u.get("user_type").getAsInt();
        o.addProperty("user_type", userType);
        o.addProperty("share_link", d.seedString("share_link"));
        JsonObject baseUrls = d.seed().getAsJsonObject("base_urls");
        for (String key : baseUrls.keySet())
            o.add(key, baseUrls.get(key));

        if (userType == 8) {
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

        o.addProperty("user_id", userId);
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
        return o;
    }
}
