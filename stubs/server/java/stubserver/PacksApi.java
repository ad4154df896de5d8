// Stand-in for the app's server: packs and credits. credit_packs (BuyPacksNew), scholarship_product
// (BuyProducts), wallet_new (MyWalletNew), topic_name (MyPacks: a bought pack's subjects and
// chapters) and the payment page payment_processor_user.php (action mobile_payment, PaymentWebview).
// Its seed is stubs/server/data/packs.json (system property stub.packs): what is on sale, no order.
// Payment is a billing service and is not rebuilt: the page is a plain stand-in that answers unpaid
// (PAY_FAILURE_0) and stores nothing, unless code among the tests approved that user's next payment;
// then the order is stored (a credit pack's credits go to Data) and the page answers PAY_SUCCESS_1.
// Orders come from such payments only, so every user starts with none. A test pack (a product) bought
// pays for its chapters' tests and papers (covers: TestApi, PaperApi) and unlocks the reports and
// the trainer (subscribed); a credit pack does neither.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PacksApi {
    private PacksApi() {
    }

    private static JsonObject seed;
    /** Every order paid since the start. */
    private static final List<JsonObject> orders = new ArrayList<>();
    /** Users whose next payment answers paid (set by tests only). */
    private static final Set<String> approved = new HashSet<>();
    private static int lastOrder = 4000;

    static void register(Map<String, Handler> routes) {
        routes.put("credit_packs", PacksApi::creditPacks);
        routes.put("scholarship_product", PacksApi::products);
        routes.put("mobile_payment", PacksApi::paymentPage);
        routes.put("wallet_new", PacksApi::wallet);
        routes.put("topic_name", PacksApi::packTopics);
        routes.put("test_packs.html", PacksApi::packsPage);
    }

    /** For tests only: the user's next payment page answers paid (nothing else in the server does). */
    public static synchronized void approveNextPayment(String userId) {
        approved.add(userId);
    }

    static synchronized JsonObject seed() throws IOException {
        if (seed == null)
            seed = Data.seedFile("stub.packs", "stubs/server/data/packs.json");
        return seed;
    }

    /** The user's orders, newest first. */
    static synchronized List<JsonObject> orders(String userId) throws IOException {
        seed();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders)
            if (Data.str(o, "user_id").equals(userId))
                mine.add(0, o);
        return mine;
    }

    /** The test packs (products, not credit packs) the user bought, newest first. */
    private static List<JsonObject> testPacks(String userId) throws IOException {
        List<JsonObject> packs = new ArrayList<>();
        for (JsonObject o : orders(userId)) {
            JsonObject item = item(Data.str(o, "product_id"));
            if (!item.has("pack_id"))
                packs.add(item);
        }
        return packs;
    }

    /** What the reports and the personal trainer ask for: a test pack in the wallet. */
    static boolean subscribed(String userId) throws IOException {
        return !testPacks(userId).isEmpty();
    }

    /** Whether a test pack the user bought holds the chapter: its tests and papers are paid for. */
    static boolean covers(String userId, String topicId) throws IOException {
        for (JsonObject p : testPacks(userId))
            for (JsonObject t : topics(p, ""))
                if (Data.str(t, "topic_id").equals(topicId))
                    return true;
        return false;
    }

    /** The credit pack or product (by product id) on sale, or null. */
    private static JsonObject item(String productId) throws IOException {
        for (String list : new String[]{"credit_packs", "products"})
            for (JsonElement e : seed().getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                if (productId.equals(Data.str(o, o.has("pack_id") ? "product_id" : "id")))
                    return o;
            }
        return null;
    }

    private static String name(JsonObject item) {
        return Data.str(item, item.has("pack_id") ? "pack_banner" : "productname");
    }

    /** A product's chapters, or for a credit pack every chapter of the class. */
    private static List<JsonObject> topics(JsonObject item, String classId) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : TestApi.seed().getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            boolean in = item.has("topics") ? item.getAsJsonArray("topics").contains(t.get("topic_id"))
                    : Data.str(t, "class_id").equals(classId);
            if (in)
                out.add(t);
        }
        return out;
    }

    /** The online tests of a chapter. */
    private static List<String> tests(JsonObject topic) throws IOException {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : TestApi.seed().getAsJsonArray("tests"))
            if (Data.str(e.getAsJsonObject(), "topic_id").equals(Data.str(topic, "topic_id")))
                ids.add(Data.str(e.getAsJsonObject(), "test_id"));
        return ids;
    }

    /** The payment page the app loads for a product (PaymentWebview builds the same address). */
    private static String paymentLink(String userId, String productId) {
        return StubServer.data().domains().get(1) + "/k12/ccpayment/payment_processor_user.php?user_id=" + userId + "&product_id="
                + productId + "&tutor_id=0001&platform=android&mode=online&action=mobile_payment&user_type=2";
    }

    /** BuyPacksNew: the balance, the credit packs and the calculator's costs. */
    static JsonObject creditPacks(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        JsonArray packs = new JsonArray();
        for (JsonElement e : seed().getAsJsonArray("credit_packs")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("payment_link", paymentLink(userId, Data.str(p, "product_id")));
            packs.add(p);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("credits", StubServer.data().credits(userId));
        o.add("packs", packs);
        o.add("calculator", seed().getAsJsonArray("calculator").deepCopy());
        return o;
    }

    /** BuyProducts: the test packs of a class, each with its subjects' chapter and online test counts. */
    static JsonObject products(Req req) throws IOException {
        JsonArray details = new JsonArray();
        for (JsonElement e : seed().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!Data.str(p, "class_id").equals(req.get("class_id")))
                continue;
            Map<String, int[]> subjects = new LinkedHashMap<>();
            int online = 0;
            for (JsonObject t : topics(p, "")) {
                int[] counts = subjects.computeIfAbsent(Data.str(t, "subject"), k -> new int[2]);
                counts[0]++;
                counts[1] += tests(t).size();
                online += tests(t).size();
            }
            JsonArray subs = new JsonArray();
            for (Map.Entry<String, int[]> s : subjects.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("subject_name", s.getKey());
                o.addProperty("chapters", s.getValue()[0]);
                o.addProperty("online", s.getValue()[1]);
                subs.add(o);
            }
            JsonObject d = new JsonObject();
            for (String key : new String[]{"id", "productname", "description", "amount", "subjective", "paper_checks"})
                d.add(key, p.get(key));
            d.addProperty("objective", online);
            d.add("subjects", subs);
            details.add(d);
        }
        return StubServer.listAnswer(details, "details", "No test packs for this class yet.");
    }

    /**
     * PaymentWebview's page (user_id, product_id): the order summary and the payment's outcome,
     * handed to the app's HTMLOUT interface by the page's own script. Unpaid unless approved.
     */
    static String paymentPage(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        JsonObject item = item(req.get("product_id"));
        StringBuilder html = new StringBuilder("<html><head><title>Payment</title></head><body><div id=\"cart\">");
        String result;
        if (userId == null || item == null) {
            result = "PAY_FAILURE_0</p><p>No such product.";
        } else {
            html.append("<h3>").append(name(item)).append("</h3><p>Amount: Rs ").append(Data.str(item, "amount")).append("</p>");
            synchronized (PacksApi.class) {
                if (approved.remove(userId)) {
                    JsonObject order = new JsonObject();
                    order.addProperty("user_id", userId);
                    order.add("product_id", item.get(item.has("pack_id") ? "product_id" : "id"));
                    order.addProperty("order_id", ++lastOrder);
                    order.addProperty("order_date", Data.now());
                    orders.add(order);
                    if (item.has("pack_id"))
                        StubServer.data().grantCredits(userId, item.get("total_credits").getAsInt());
                    result = "PAY_SUCCESS_1</p><p>Payment received. Order " + lastOrder + ".";
                } else {
                    result = "PAY_FAILURE_0</p><p>The payment was not completed. Nothing was charged.";
                }
            }
        }
        return html.append("</div><p>").append(result).append("</p><script>window.HTMLOUT.processHTML('<head>'+")
                .append("document.getElementsByTagName('html')[0].innerHTML+'</head>');</script></body></html>").toString();
    }

    /** MyWalletNew (user_id): the balance and the packs bought, newest first. */
    static JsonObject wallet(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        if (userId == null)
            return StubServer.answer(0, "Unknown user.");
        List<JsonObject> mine = orders(userId);
        if (mine.isEmpty())
            return StubServer.answer(0, "You have not bought a test pack yet. Tap Buy Now to choose one.");
        JsonArray details = new JsonArray();
        for (JsonObject order : mine) {
            JsonObject item = item(Data.str(order, "product_id"));
            int online = 0;
            for (JsonObject t : item.has("pack_id") ? List.<JsonObject>of() : topics(item, ""))
                online += tests(t).size();
            JsonObject d = new JsonObject();
            d.add("product_id", order.get("product_id"));
            d.addProperty("product_name", name(item));
            d.addProperty("test_type", item.has("pack_id") ? "2" : Data.str(item, "test_type"));
            d.add("order_id", order.get("order_id"));
            d.add("order_date", order.get("order_date"));
            d.addProperty("test_count", item.has("pack_id") ? Data.str(item, "pack_credits") : online + " online tests");
            details.add(d);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.addProperty("credits", StubServer.data().credits(userId));
        o.add("details", details);
        return o;
    }

    /**
     * MyPacks (user_id is k12_linked_id, product_id, order_id, class_id): the pack's chapters by
     * subject with their online tests and those attempted; attempted and unattempted count the
     * pack's tests.
     */
    static JsonObject packTopics(Req req) throws IOException {
        String userId = TestApi.userOf(req.get("user_id"));
        JsonObject order = null;
        for (JsonObject o : userId == null ? List.<JsonObject>of() : orders(userId))
            if (Data.str(o, "order_id").equals(req.get("order_id")) && Data.str(o, "product_id").equals(req.get("product_id")))
                order = o;
        if (order == null)
            return StubServer.answer(0, "This pack is not in your wallet.");
        Set<String> attempted = new HashSet<>();
        for (TestApi.Attempt a : TestApi.attemptsOf(userId))
            attempted.add(a.testId);
        Map<String, JsonArray> subjects = new LinkedHashMap<>();
        int total = 0, done = 0;
        for (JsonObject t : topics(item(Data.str(order, "product_id")), req.get("class_id"))) {
            List<String> tests = tests(t);
            int taken = (int) tests.stream().filter(attempted::contains).count();
            total += tests.size();
            done += taken;
            JsonObject o = new JsonObject();
            o.add("topic_id", t.get("topic_id"));
            o.add("topic_name", t.get("topic_name"));
            o.addProperty("online_tests", tests.size());
            o.addProperty("offline_tests", 0);
            o.addProperty("attempted_tests", taken);
            o.addProperty("download_status", 1);
            o.add("sub_name", t.get("subject"));
            o.addProperty("text_line", tests.size() + " online tests, " + taken + " attempted");
            subjects.computeIfAbsent(Data.str(t, "subject"), k -> new JsonArray()).add(o);
        }
        JsonArray subs = new JsonArray();
        for (Map.Entry<String, JsonArray> s : subjects.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("subject_name", s.getKey());
            o.add("topics", s.getValue());
            subs.add(o);
        }
        JsonObject o = StubServer.answer(1, "ok");
        o.add("subjects", subs);
        o.addProperty("attempted", String.valueOf(done));
        o.addProperty("unattempted", total - done);
        return o;
    }

    /** The "Know More" page of the reports and the trainer: what is on sale. */
    static String packsPage(Req req) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h3>K12 test packs</h3><ul>");
        for (String list : new String[]{"products", "credit_packs"})
            for (JsonElement e : seed().getAsJsonArray(list))
                html.append("<li>").append(name(e.getAsJsonObject())).append(": Rs ").append(Data.str(e.getAsJsonObject(), "amount")).append("</li>");
        return html.append("</ul></body></html>").toString();
    }
}
