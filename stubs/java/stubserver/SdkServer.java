/*
 * Replacement server for the outside servers the SDK and the demo talk to (the maker's account,
 * pay and log servers, the game's login-check server), written for this project from the
 * callers. It keeps its state in memory. Start it with main() (README) or in-process from tests;
 * the demo's settings point every address at 127.0.0.1:18766.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class SdkServer {

    public static final int DEFAULT_PORT = 18766;

    private final HttpServer http;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
    private final Set<String> usedValidates = ConcurrentHashMap.newKeySet();
    /** The account server's state (set by Accounts.register). */
    Accounts accounts;
    /** Set by Payments.register. */
    Payments payments;

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        route("/log/upload", this::logRecord);
        route("/log/track", this::logRecord);
        route("/api/YDun/Validate", this::validateCaptcha);
        Accounts.register(this);
        Payments.register(this);
        Platform.register(this);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("replacement server on http://127.0.0.1:" + server.port());
    }

    public SdkServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the server wrote to its log, oldest first. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** The log records posted to path ("/log/upload", "/log/track"). */
    public List<JsonObject> records(String path) {
        return new ArrayList<>(records.getOrDefault(path, new ArrayList<>()));
    }

    /** The cashier's orders (a test marks one paid here). */
    public Payments payments() {
        return payments;
    }

    // ---- the account server's state, for tests (nameOrId: account id, login name or phone) ----

    /** The account as JSON (kind, account, phone, boundTo, bindChannel, indulge, ...); null when none. */
    public JsonObject account(String nameOrId) {
        return accounts.snapshot(nameOrId);
    }

    /** The last SMS code the server sent to mobile (any purpose); null when none. */
    public String lastSmsCode(String mobile) {
        return accounts.lastSmsCode(mobile);
    }

    /** Logins of the account answer 11004 until activateaccount is sent this code. */
    public void requireActivation(String nameOrId, String code) {
        accounts.requireActivation(nameOrId, code);
    }

    /** Logins of the account answer 11035 until cancellogoff. */
    public void putUnderLogoffReview(String nameOrId) {
        accounts.putUnderLogoffReview(nameOrId);
    }

    /**
     * Sets one field of the account's userinfo.indulge (realNameAuthLevel, indulgeLevel, indulge,
     * isRealNameAuth, remainTime, heartbeatValue, sdkInfo, ...); value null removes it. With
     * nameOrId null the value holds for every account that has no value of its own.
     */
    public void setIndulge(String nameOrId, String field, Object value) {
        accounts.setIndulge(nameOrId, field, value);
    }

    /** Binds a phone to the account (forgot-password codes go there). */
    public void setPhone(String nameOrId, String mobile) {
        accounts.setPhone(nameOrId, mobile);
    }

    /** Ends every token the server gave the account (valitoken then answers 11006). */
    public void revokeTokens(String nameOrId) {
        accounts.revokeTokens(nameOrId);
    }

    void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    // ---- handlers ----

    private Reply logRecord(Request request) {
        JsonObject record = JsonParser.parseString(request.body).getAsJsonObject();
        records.computeIfAbsent(request.path, p -> new CopyOnWriteArrayList<>()).add(record);
        return Reply.json("{\"resultCode\":10000}");
    }

    /** The captcha's validate string is good once: well-formed and never seen before. */
    private Reply validateCaptcha(Request request) {
        String validate = request.json().has("validate") ? request.json().get("validate").getAsString() : "";
        boolean good = validate.contains(":") && usedValidates.add(validate);
        log("captcha validate " + validate + " -> " + (good ? "pass" : "reject"));
        return good ? Reply.envelope(10000, "验证通过", "") : Reply.envelope(10001, "验证失败", "");
    }

    // ---- plumbing ----

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** Serves path with handler (modules add their routes in their register method). */
    void route(String path, Handler handler) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = handler.handle(new Request(exchange));
                } catch (Exception e) {
                    log("error on " + path + ": " + e);
                    reply = Reply.envelope(-1, "服务器错误", "");
                }
                byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(reply.status, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        });
    }

    static final class Request {
        final String path;
        final String body;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getHttpContext().getPath();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            }
        }

        JsonObject json() {
            return JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        }

        String param(String name) {
            return params.getOrDefault(name, "");
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(String body) {
            return new Reply(200, "application/json; charset=UTF-8", body);
        }

        /** The account server's envelope {resultCode, resultInfo, datum}. */
        static Reply envelope(int resultCode, String resultInfo, Object datum) {
            JsonObject json = new JsonObject();
            json.addProperty("resultCode", resultCode);
            json.addProperty("resultInfo", resultInfo);
            if (datum instanceof JsonElement) {
                json.add("datum", (JsonElement) datum);
            } else {
                json.addProperty("datum", String.valueOf(datum));
            }
            return json(json.toString());
        }

        /** A value inside an address's query. */
        static String urlEncode(String text) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Text inside a page's HTML. */
        static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
