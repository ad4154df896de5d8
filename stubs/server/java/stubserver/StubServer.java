// Stand-in for the app's server (its backend can't be had). Answers the app's requests on this
// machine: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, with the same handler. The app's JVM
// points the host names at it with -Djdk.net.hosts.file=stubs/hosts and trusts its certificate
// with -Djavax.net.ssl.trustStore=target/stubs/stub.p12 (made by stubs/make-keystore.sh).
// Every answer is computed from the seed data (Data) and what earlier requests stored, and
// carries a fresh token header (Token).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Action name to endpoint. Each area adds its own in its register method. */
    static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

    static {
        EntryApi.register(ROUTES);
        StudentApi.register(ROUTES);
        TestApi.register(ROUTES);
        PaperApi.register(ROUTES); // after TestApi: it adds the written papers to test_name and k12_certificate
        PacksApi.register(ROUTES);
        ReportsApi.register(ROUTES);
        SchoolApi.register(ROUTES);
        TutorApi.register(ROUTES);
        TutorPptApi.register(ROUTES); // after TutorApi: combine_data type 4 and a written test's remedial services
        TutorProfileApi.register(ROUTES); // its own actions only: profile, leave, centre feedback, month-wise reports
    }

    private static Data data;
    private static boolean started;

    private StubServer() {
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server: https on 127.0.0.1:443, http on 127.0.0.1:80");
    }

    /**
     * Starts the server once per JVM (later calls do nothing). System properties: stub.keystore
     * (default target/stubs/stub.p12, password "changeit"), stub.seed (default
     * stubs/server/data/seed.json), stub.log=true to print each request.
     */
    public static synchronized void start() {
        if (started)
            return;
        try {
            data();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stubs/stub.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            // The JDK's own TLS: under Robolectric another provider (Conscrypt) comes first.
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);

            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", StubServer::serve);
                s.setExecutor(pool);
                s.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start (run stubs/make-keystore.sh first; ports 443 and 80 need root): " + e, e);
        }
    }

    /** The server's data: the seed plus what requests stored. Tests use it to set things up. */
    public static synchronized Data data() {
        if (data == null) {
            try {
                data = new Data();
            } catch (Exception e) {
                throw new IllegalStateException("stub server: cannot read the seed data: " + e, e);
            }
        }
        return data;
    }

    /** {"success":success,"message":message}, the shape of every answer; endpoints add their keys. */
    public static JsonObject answer(int success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    /** rows under key, or success 0 with the message none when there are no rows. */
    static JsonObject listAnswer(JsonArray rows, String key, String none) {
        if (rows.isEmpty())
            return answer(0, none);
        JsonObject o = answer(1, "ok");
        o.add(key, rows);
        return o;
    }

    /**
     * One page of rows, size a page, under key with current_page and total_pages: the page the
     * request's current_page asks for (from 1), or the last one when it asks past the end; no rows:
     * success 0 with the message none.
     */
    static JsonObject page(List<JsonObject> rows, int size, Req req, String key, String none) {
        if (rows.isEmpty())
            return answer(0, none);
        int pages = (rows.size() + size - 1) / size;
        int page = Math.min(Math.max(Data.parseInt(req.get("current_page"), 1), 1), pages);
        JsonArray out = new JsonArray();
        rows.subList((page - 1) * size, Math.min(page * size, rows.size())).forEach(out::add);
        JsonObject o = answer(1, "ok");
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages);
        o.add(key, out);
        return o;
    }

    /**
     * Serves what handler answers under name (the action of a path is its last segment) and
     * returns the link: domain number (1 to 4) + folder + name.
     */
    static String serve(int domain, String folder, String name, Handler handler) {
        ROUTES.put(name, handler);
        return data().domains().get(domain - 1) + folder + name;
    }

    /**
     * The action a request asks for: the path's segment after ".php/" (module_xxx.php/action),
     * else the action field (k12_app_services_20.php with action=...), else the path's last segment.
     */
    static String actionOf(Req req) {
        String p = req.path;
        int php = p.indexOf(".php/");
        if (php >= 0 && php + 5 < p.length())
            return p.substring(php + 5).replaceAll("/+$", "");
        if (!req.get("action").isEmpty())
            return req.get("action");
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private static void serve(HttpExchange ex) {
        try {
            int code = 200;
            Object result;
            String action = "";
            try {
                Req req = new Req(ex);
                action = actionOf(req);
                Handler h = ROUTES.get(action);
                result = h != null ? h.handle(req) : answer(0, "unknown action " + action);
                if (Boolean.getBoolean("stub.log"))
                    System.err.println("stub server: " + req.method + " " + req.host + req.path + " action=" + action + " fields=" + req.fields.keySet());
            } catch (Exception e) {
                code = 500;
                result = answer(0, "stub server error in " + action + ": " + e);
                e.printStackTrace();
            }
            byte[] out;
            String type;
            if (result instanceof byte[] bytes) {
                out = bytes;
                type = "application/octet-stream";
            } else if (result instanceof JsonElement json) {
                out = json.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("token", Token.make());
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
