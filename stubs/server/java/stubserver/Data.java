// Stand-in for the app's server: its data. The seed file (stubs/server/data/seed.json, or the path in
// the system property stub.seed) plus what requests stored since the start, kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {
    /** yyyy-MM-dd HH:mm:ss, the time stamps of the answers and the seeds. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** dd MMM yyyy in English, the dates the screens show. */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final JsonObject seed;
    private volatile int versionCode;
    private final Map<String, String> regIds = new ConcurrentHashMap<>();
    private final Map<String, Integer> credits = new ConcurrentHashMap<>();

    Data() {
        seed = seedFile("stub.seed", "stubs/server/data/seed.json");
        versionCode = seed.get("version_code").getAsInt();
    }

    /** The whole seed file, for the areas that read their own parts of it. */
    public JsonObject seed() {
        return seed;
    }

    public String seedString(String key) {
        JsonElement e = seed.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The latest app version common_url reports (seeded; a test may raise it to force an update). */
    public int versionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** domain1..domain4, each https://host with no trailing slash. */
    public List<String> domains() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("domains"))
            out.add(e.getAsString());
        return out;
    }

    public List<JsonObject> users() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("users"))
            out.add(e.getAsJsonObject());
        return out;
    }

    /** The user whose user_id, k12 id or school (sas) id is the given id, or null. */
    public JsonObject user(String id) {
        for (JsonObject u : users()) {
            if (id.equals(str(u, "user_id")) || id.equals(str(obj(u, "k12"), "id")) || id.equals(str(obj(u, "sas"), "id")))
                return u;
        }
        return null;
    }

    /** The user whose user name, e-mail or mobile number is login and whose password matches, or null. */
    public JsonObject login(String login, String password) {
        for (JsonObject u : users()) {
            if (named(u, login) && password.equals(str(u, "password")))
                return u;
        }
        return null;
    }

    /** Whether login (not empty) is the user's user name or e-mail (any case) or mobile number. */
    static boolean named(JsonObject u, String login) {
        return !login.isEmpty() && (login.equalsIgnoreCase(str(u, "username")) || login.equalsIgnoreCase(str(u, "email"))
                || login.equals(str(u, "mobile")));
    }

    /** Stores the push token sent for a user id (or, before log-in, a device id). */
    public void saveRegId(String key, String regId) {
        regIds.put(key, regId);
    }

    /** The push token last stored for a user id or device id, or null. */
    public String regId(String key) {
        return regIds.get(key);
    }

    /** The user's credits: none until a credit pack's payment is approved (PacksApi) or code among the tests grants some. */
    public int credits(String userId) {
        return credits.getOrDefault(userId, 0);
    }

    /**
     * Adds n credits, or spends them when n is negative: a credit pack's approved payment
     * (PacksApi), the cost of a test or paper, or code among the tests.
     */
    public void grantCredits(String userId, int n) {
        credits.merge(userId, n, Integer::sum);
    }

    /** The member as a string, or "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The member as an object, or null when absent or null. */
    public static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    /** The first object of list whose member key is value, or null. */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (str(e.getAsJsonObject(), key).equals(value))
                return e.getAsJsonObject();
        return null;
    }

    /** A seed file's JSON object: the file named by the system property, else defaultPath. */
    static JsonObject seedFile(String property, String defaultPath) {
        try {
            return JsonParser.parseString(Files.readString(Path.of(System.getProperty(property, defaultPath)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A request field's whole number, or otherwise when it holds none. */
    static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A request field's number, or 0 when it holds none. */
    static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The time now, as TIME. */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
