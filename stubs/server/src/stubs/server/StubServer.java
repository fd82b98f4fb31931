package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own backend (the real one is not available): a small in-memory server on
 * 127.0.0.1 that answers the API the app calls, in the app's envelope
 * {"errno", "error", "data", "authorizeToken", "serverTimeMs"}.
 *
 * Users are known by the token it hands out; a new user has no credits, a question costs the
 * config's "questionIntegral" and is refused when the credits are short, and credits only come
 * from a purchase callback for a trade the user made. Config and products are read from a JSON
 * file on every request, so a run may replace it. Answers are computed from the question's text
 * by a plain stand-in for the answering model and turn ready on the second poll.
 *
 * Run alone: java -cp <test classes and org.json> stubs.server.StubServer [port] [config.json]
 */
public final class StubServer {
    /** errno of a question refused for want of credits. */
    public static final int ERRNO_NO_CREDITS = 200001;

    private final HttpServer server;
    private final File configFile;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Trade> trades = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextId = 1;

    private static final class User {
        final String id;
        long integral;
        final List<JSONObject> chats = new ArrayList<>();
        final Map<Integer, Integer> polls = new HashMap<>();
        final Map<Integer, JSONObject> replies = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static final class Trade {
        final User user;
        final String productCode;
        final int quantity;
        boolean credited;

        Trade(User user, String productCode, int quantity) {
            this.user = user;
            this.productCode = productCode;
            this.quantity = quantity;
        }
    }

    public StubServer(int port, File configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File config = new File(args.length > 1 ? args[1] : "stubs/server/config.json");
        new StubServer(port, config).start();
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized long credits(String userId) {
        for (User user : users.values()) {
            if (user.id.equals(userId)) {
                return user.integral;
            }
        }
        return -1;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pages/")) {
                String name = path.substring("/pages/".length()).replace(".html", "");
                send(exchange, 200, "text/html", "<html><body><h1>" + name + "</h1><p>Page " + name
                        + " of the stand-in server.</p></body></html>");
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            JSONObject envelope;
            synchronized (this) {
                String token = token(exchange.getRequestHeaders().getFirst("authorize-token"));
                User user = users.get(token);
                String newToken = "";
                if (user == null) {
                    newToken = UUID.randomUUID().toString();
                    user = new User(String.valueOf(10000 + users.size()));
                    users.put(newToken, user);
                }
                envelope = answer(path, params, user);
                envelope.put("authorizeToken", newToken);
            }
            if (envelope == null) {
                send(exchange, 404, "text/plain", "no such path");
                return;
            }
            envelope.put("serverTimeMs", System.currentTimeMillis());
            send(exchange, 200, "application/json", envelope.toString());
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    private JSONObject answer(String path, Map<String, String> params, User user) throws IOException, JSONException {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        JSONObject data = new JSONObject();
        switch (path) {
            case "/api/config":
                for (String key : new String[]{"messages", "lastest", "checkUpdate", "inputTxtLimit",
                        "questionIntegral", "userAgreement", "privacyAgreement"}) {
                    data.put(key, config.opt(key));
                }
                data.put("userAgreement", absolute(config.optString("userAgreement")));
                data.put("privacyAgreement", absolute(config.optString("privacyAgreement")));
                JSONObject latest = config.optJSONObject("lastest");
                if (latest != null) {
                    data.put("lastest", new JSONObject(latest.toString()).put("url", absolute(latest.optString("url"))));
                }
                return ok(data);
            case "/api/user":
                return ok(data.put("userId", user.id).put("portrait", "").put("integral", user.integral));
            case "/api/chats":
                return ok(data.put("chats", new JSONArray(user.chats)));
            case "/api/question": {
                String content = params.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return error(100010, "The question is empty.");
                }
                long cost = config.optLong("questionIntegral");
                if (user.integral < cost) {
                    return error(ERRNO_NO_CREDITS, "Not enough credits: a question costs " + cost + ", you have " + user.integral + ".");
                }
                user.integral -= cost;
                JSONObject chat = chat(content, 0);
                user.chats.add(chat);
                return ok(data.put("chat", chat).put("integral", user.integral).put("rotationTime", 500));
            }
            case "/api/reply": {
                int chatId = Integer.parseInt(params.getOrDefault("chatId", "0"));
                JSONObject question = null;
                for (JSONObject chat : user.chats) {
                    if (chat.getInt("chatId") == chatId && chat.getInt("type") == 0) {
                        question = chat;
                    }
                }
                if (question == null) {
                    return error(100011, "No such question.");
                }
                JSONObject reply = user.replies.get(chatId);
                if (reply == null) {
                    if (user.polls.merge(chatId, 1, Integer::sum) < 2) {
                        return ok(data.put("status", 0));
                    }
                    reply = chat(reply(question.getString("content")), 1);
                    user.replies.put(chatId, reply);
                    user.chats.add(reply);
                }
                return ok(data.put("status", 1).put("chat", reply));
            }
            case "/api/recharge/products":
                return ok(data.put("products", config.optJSONArray("products"))
                        .put("currency", config.optString("currency"))
                        .put("currencySymbol", config.optString("currencySymbol"))
                        .put("payVendors", new JSONArray().put("google")));
            case "/api/trade": {
                JSONArray items = new JSONArray(params.getOrDefault("trades", "[]"));
                JSONObject item = items.optJSONObject(0);
                JSONObject product = item == null ? null : product(config, item.optString("productCode"));
                if (product == null) {
                    return error(100020, "Unknown product.");
                }
                String transactionId = "T" + (nextId++);
                trades.put(transactionId, new Trade(user, product.getString("productCode"), product.getInt("quantity")));
                return ok(data.put("transactionId", transactionId).put("googleParameter", new JSONObject()
                        .put("obfuscatedAccountId", user.id)
                        .put("obfuscatedProfileId", transactionId)
                        .put("isOfferPersonalized", false)));
            }
            case "/callback/payment/google": {
                JSONObject purchase = new JSONObject(params.getOrDefault("purchaseData", "{}"));
                Trade trade = trades.get(purchase.optString("obfuscatedProfileId"));
                if (trade == null || !trade.productCode.equals(purchase.optString("productId"))
                        || params.getOrDefault("signature", "").isEmpty()) {
                    return error(100021, "Unknown purchase.");
                }
                if (!trade.credited) {
                    trade.credited = true;
                    trade.user.integral += trade.quantity;
                }
                return ok(data.put("integral", trade.user.integral));
            }
            case "/api/feedback": {
                String content = params.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return error(100030, "The feedback is empty.");
                }
                feedback.add(content);
                return ok(data.put("count", feedback.size()));
            }
            default:
                return null;
        }
    }

    /**
     * The stand-in for the answering model: the reply is built from the question's own words.
     */
    static String reply(String question) {
        String[] words = question.trim().split("\\s+");
        String longest = "";
        for (String word : words) {
            if (word.length() > longest.length()) {
                longest = word;
            }
        }
        return "You asked: \"" + question.trim() + "\" (" + words.length + " words, "
                + question.trim().length() + " characters). The key word seems to be \"" + longest + "\".";
    }

    private JSONObject chat(String content, int type) throws JSONException {
        return new JSONObject().put("chatId", nextId++).put("content", content).put("type", type)
                .put("createTime", System.currentTimeMillis() / 1000).put("color", type == 0 ? "#333333" : "#1E6FD9");
    }

    private static JSONObject product(JSONObject config, String code) {
        JSONArray products = config.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product != null && code.equals(product.optString("productCode"))) {
                return product;
            }
        }
        return null;
    }

    private String absolute(String url) {
        return url.startsWith("/") ? baseUrl() + url : url;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errno", 0).put("error", "").put("data", data);
    }

    private static JSONObject error(int errno, String message) throws JSONException {
        return new JSONObject().put("errno", errno).put("error", message);
    }

    private static String token(String header) {
        if (header == null || header.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getUrlDecoder().decode(header.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
