// Stand-in for the game's server: an in-memory HTTP server that answers ConnectionManager's requests.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory game server on 127.0.0.1. Each path has one handler; the accounts, sessions and
 * saves live in {@link Model}.
 */
public class GameServerStub {

    static final String HEADER_SESSION_TOKEN = "X-Session-Token";

    private static final Gson GSON = new Gson();
    private static final int ROOM_SECRET_GEM = 20;
    private static final int JIROKICHI_GEM_MAX = 100;

    private final HttpServer httpServer;
    private final Model model = new Model();

    private GameServerStub(HttpServer httpServer) {
        this.httpServer = httpServer;
        httpServer.createContext("/", exchange -> send(exchange, Response.error(404, "not_found")));
        route("POST", "/user_sessions", this::postUserSessions);
        route("POST", "/users/guest", this::postGuestUser);
        route("POST", "/device_tokens", this::postDeviceTokens);
        route("GET", "/time", this::getTime);
        route("POST", "/game_data", this::postGameData);
        route("POST", "/item_uses", this::postItemUses);
        route("POST", "/jirokichi_bonuses", this::postJirokichiBonuses);
        route("POST", "/user_apps/jewel", this::patchUserAppsJewel);
    }

    /**
     * Starts a server at the port (0 picks a free one).
     */
    public static GameServerStub start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GameServerStub server = new GameServerStub(httpServer);
        httpServer.start();
        return server;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + httpServer.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /**
     * Registers a member account (used by tests).
     */
    public void addAccount(String loginId, String password) {
        model.addAccount(loginId, password, false);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(start(port).getUrl());
    }

    // ---- handlers ----

    // ログイン: {"login_id", "password", "device_token"?} → {"session_token", "login_id", "guest"}
    private Response postUserSessions(Request request) {
        String loginId = request.string("login_id");
        String password = request.string("password");
        if (loginId == null || password == null) {
            return Response.error(400, "bad_request");
        }
        Account account = model.findAccount(loginId);
        if (account == null) {
            return Response.error(404, "not_found");
        }
        if (!account.password.equals(password)) {
            return Response.error(401, "password");
        }
        String sessionToken = model.createSession(account);
        String deviceToken = request.string("device_token");
        if (deviceToken != null) {
            model.setDeviceToken(sessionToken, deviceToken);
        }
        return Response.ok(session(account, sessionToken));
    }

    // ゲスト作成: {} → {"session_token", "login_id", "password", "guest"}
    private Response postGuestUser(Request request) {
        Account account = model.createGuest();
        JsonObject body = session(account, model.createSession(account));
        body.addProperty("password", account.password);
        return Response.ok(body);
    }

    // {"token"} → {"token"}
    private Response postDeviceTokens(Request request) {
        String sessionToken = request.sessionToken();
        if (model.accountOf(sessionToken) == null) {
            return Response.error(401, "session");
        }
        String token = request.string("token");
        if (token == null) {
            return Response.error(400, "bad_request");
        }
        model.setDeviceToken(sessionToken, token);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        return Response.ok(body);
    }

    // → {"time": エポックミリ秒, "date": "yyyyMMdd"}
    private Response getTime(Request request) {
        long now = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("time", now);
        body.addProperty("date", new SimpleDateFormat("yyyyMMdd").format(new Date(now)));
        return Response.ok(body);
    }

    // {"point", "gem", "level", "item_data", "public_code"?} → {"saved_at"}
    private Response postGameData(Request request) {
        Account account = model.accountOf(request.sessionToken());
        if (account == null) {
            return Response.error(401, "session");
        }
        if (request.body == null) {
            return Response.error(400, "bad_request");
        }
        long savedAt = model.save(account, request.body);
        JsonObject body = new JsonObject();
        body.addProperty("saved_at", savedAt);
        return Response.ok(body);
    }

    // アイテム使用: {"item_code", "item_id"} → {"gem"}. 秘密部屋の鍵は部屋ごとに最初の1回だけジェムが出る
    private Response postItemUses(Request request) {
        Account account = model.accountOf(request.sessionToken());
        if (account == null) {
            return Response.error(401, "session");
        }
        String itemId = request.string("item_id");
        if (itemId == null || request.integer("item_code") == null) {
            return Response.error(400, "bad_request");
        }
        boolean first = model.useItem(account, itemId) == 1;
        JsonObject body = new JsonObject();
        body.addProperty("gem", first && itemId.startsWith("RoomSecret") ? ROOM_SECRET_GEM : 0);
        return Response.ok(body);
    }

    // ジロキチのボーナス: {"bonus"} → {"gem"}. ボーナス1につき1ジェム、1回 JIROKICHI_GEM_MAX まで
    private Response postJirokichiBonuses(Request request) {
        Account account = model.accountOf(request.sessionToken());
        if (account == null) {
            return Response.error(401, "session");
        }
        Integer bonus = request.integer("bonus");
        if (bonus == null || bonus < 0) {
            return Response.error(400, "bad_request");
        }
        JsonObject body = new JsonObject();
        body.addProperty("gem", Math.min(bonus, JIROKICHI_GEM_MAX));
        return Response.ok(body);
    }

    // くじの宝石: {"method", "count", "is_ad_lottery", "date"} → {"gem"}. 通常くじと広告くじは1日1回ずつ
    private Response patchUserAppsJewel(Request request) {
        Account account = model.accountOf(request.sessionToken());
        if (account == null) {
            return Response.error(401, "session");
        }
        Integer count = request.integer("count");
        String date = request.string("date");
        if (count == null || count < 0 || date == null) {
            return Response.error(400, "bad_request");
        }
        if (!model.drawLottery(account, "true".equals(request.string("is_ad_lottery")), date)) {
            return Response.error(409, "already_drawn");
        }
        JsonObject body = new JsonObject();
        body.addProperty("gem", count);
        return Response.ok(body);
    }

    private static JsonObject session(Account account, String sessionToken) {
        JsonObject body = new JsonObject();
        body.addProperty("session_token", sessionToken);
        body.addProperty("login_id", account.loginId);
        body.addProperty("guest", account.guest);
        return body;
    }

    // ---- model ----

    static class Account {
        final String loginId;
        final String password;
        final boolean guest;
        String publicCode;
        JsonObject saveData;
        long savedAt;
        // 最後にくじを引いた日 (通常くじと広告くじ)
        String lotteryDate;
        String adLotteryDate;
        // 使ったアイテムの回数 (item_id ごと)
        final Map<String, Integer> itemUses = new HashMap<>();

        Account(String loginId, String password, boolean guest) {
            this.loginId = loginId;
            this.password = password;
            this.guest = guest;
        }
    }

    /**
     * Accounts by login id, sessions by token, device tokens by session token.
     */
    static class Model {
        private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        private final SecureRandom random = new SecureRandom();
        private final Map<String, Account> accounts = new HashMap<>();
        private final Map<String, Account> sessions = new HashMap<>();
        private final Map<String, String> deviceTokens = new HashMap<>();

        synchronized Account addAccount(String loginId, String password, boolean guest) {
            Account account = new Account(loginId, password, guest);
            accounts.put(loginId, account);
            return account;
        }

        synchronized Account findAccount(String loginId) {
            return accounts.get(loginId);
        }

        synchronized Account createGuest() {
            String loginId;
            do {
                loginId = "g" + randomString(9);
            } while (accounts.containsKey(loginId));
            return addAccount(loginId, randomString(8), true);
        }

        synchronized String createSession(Account account) {
            String token = randomString(32);
            sessions.put(token, account);
            return token;
        }

        synchronized Account accountOf(String sessionToken) {
            return sessionToken == null ? null : sessions.get(sessionToken);
        }

        synchronized void setDeviceToken(String sessionToken, String deviceToken) {
            deviceTokens.put(sessionToken, deviceToken);
        }

        synchronized long save(Account account, JsonObject data) {
            account.saveData = data;
            account.savedAt = System.currentTimeMillis();
            JsonElement publicCode = data.get("public_code");
            if (publicCode != null && publicCode.isJsonPrimitive()) {
                account.publicCode = publicCode.getAsString();
            }
            return account.savedAt;
        }

        /**
         * Records a draw on the date; false when that kind of draw was already made that day.
         */
        synchronized boolean drawLottery(Account account, boolean adLottery, String date) {
            if (date.equals(adLottery ? account.adLotteryDate : account.lotteryDate)) {
                return false;
            }
            if (adLottery) {
                account.adLotteryDate = date;
            } else {
                account.lotteryDate = date;
            }
            return true;
        }

        /**
         * Counts one use of the item and returns how many times the account has used it.
         */
        synchronized int useItem(Account account, String itemId) {
            return account.itemUses.merge(itemId, 1, Integer::sum);
        }

        private String randomString(int length) {
            StringBuilder builder = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
            }
            return builder.toString();
        }
    }

    // ---- HTTP plumbing ----

    interface Handler {
        Response handle(Request request);
    }

    static class Request {
        final HttpExchange exchange;
        // JSON の本文 (無い、または JSON でなければ null)
        final JsonObject body;

        Request(HttpExchange exchange, JsonObject body) {
            this.exchange = exchange;
            this.body = body;
        }

        String sessionToken() {
            return exchange.getRequestHeaders().getFirst(HEADER_SESSION_TOKEN);
        }

        String string(String name) {
            if (body == null) {
                return null;
            }
            JsonElement value = body.get(name);
            return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
        }

        // 整数でなければ null
        Integer integer(String name) {
            String value = string(name);
            try {
                return value == null ? null : Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    static class Response {
        final int status;
        final JsonObject body;

        Response(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        static Response ok(JsonObject body) {
            return new Response(200, body);
        }

        static Response error(int status, String error) {
            JsonObject body = new JsonObject();
            body.addProperty("error", error);
            return new Response(status, body);
        }
    }

    private void route(final String method, final String path, final Handler handler) {
        httpServer.createContext(path, exchange -> {
            Response response;
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    response = Response.error(404, "not_found");
                } else if (!exchange.getRequestMethod().equals(method)) {
                    response = Response.error(405, "method");
                } else {
                    response = handler.handle(new Request(exchange, readBody(exchange.getRequestBody())));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = Response.error(500, "server");
            }
            send(exchange, response);
        });
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        byte[] bytes = GSON.toJson(response.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int length;
        while ((length = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, length);
        }
        in.close();
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            JsonElement element = GSON.fromJson(text, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
