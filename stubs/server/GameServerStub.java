// Stand-in for the game's server: an in-memory HTTP server that answers ConnectionManager's requests.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * In-memory game server on 127.0.0.1. Each path has one handler; the accounts, sessions and
 * saves live in {@link Model}.
 */
public class GameServerStub {

    static final String HEADER_SESSION_TOKEN = "X-Session-Token";

    private static final Gson GSON = new Gson();
    private static final int ROOM_SECRET_GEM = 20;
    private static final int JIROKICHI_GEM_MAX = 100;
    // フレンドになったときと招待されたときのメッセージのボーナス
    private static final int FRIEND_GEM = 10;
    private static final int INVITE_GEM = 5;
    private static final int MESSAGE_FRIEND = 1;
    private static final int MESSAGE_INVITE = 6;

    private final HttpServer httpServer;
    private final Model model = new Model();

    private GameServerStub(HttpServer httpServer) {
        this.httpServer = httpServer;
        httpServer.createContext("/", exchange -> send(exchange, Response.error(404, "not_found")));
        route("POST", "/user_sessions", this::postUserSessions);
        route("DELETE", "/user_sessions/current", this::deleteUserSessions);
        route("POST", "/users/guest", this::postGuestUser);
        session("POST", "/users/definitive_register", this::postUserDefinitiveRegister);
        route("POST", "/users", this::postUsers);
        session("POST", "/device_tokens", this::postDeviceTokens);
        route("GET", "/time", this::getTime);
        session("POST", "/game_data", this::postGameData);
        session("POST", "/item_uses", this::postItemUses);
        session("POST", "/jirokichi_bonuses", this::postJirokichiBonuses);
        session("POST", "/user_apps/jewel", this::patchUserAppsJewel);
        session("GET", "/friends", this::getFriends);
        session("POST", "/friends/delete", this::deleteFriend);
        session("POST", "/friends/invite", this::inviteFriend);
        session("GET", "/friends/ranking", this::getFriendRanking);
        session("GET", "/friends/code", this::getFriendCode);
        session("POST", "/friends/search", this::searchFriend);
        session("POST", "/friends/apply", this::applyFriend);
        session("GET", "/friend_messages", this::getFriendMessages);
        session("POST", "/friend_messages/receive", this::receiveFriendMessage);
        session("GET", "/friends/present", this::getPresentFriends);
        session("POST", "/friends/present/request", this::requestPresent);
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

    // ログアウト: ヘッダーのセッションを終える → {}
    private Response deleteUserSessions(Request request) {
        if (!model.endSession(request.sessionToken())) {
            return Response.error(401, "session");
        }
        return Response.ok(new JsonObject());
    }

    // ゲストを会員に: {"account", "login_id", "password", "device_token"?} → {"login_id", "guest"}. 使用中の ID は 409 taken
    private Response postUserDefinitiveRegister(Request request, Account account) {
        if (!account.guest) {
            return Response.error(409, "not_guest");
        }
        String name = request.string("account");
        String loginId = request.string("login_id");
        String password = request.string("password");
        if (name == null || loginId == null || password == null) {
            return Response.error(400, "bad_request");
        }
        if (!model.register(account, name, loginId, password)) {
            return Response.error(409, "taken");
        }
        String deviceToken = request.string("device_token");
        if (deviceToken != null) {
            model.setDeviceToken(request.sessionToken(), deviceToken);
        }
        JsonObject body = new JsonObject();
        body.addProperty("login_id", account.loginId);
        body.addProperty("guest", account.guest);
        return Response.ok(body);
    }

    // 新しい会員: {"account", "login_id", "password"} → {"session_token", "login_id", "guest"}. 使用中の ID は 409 taken
    private Response postUsers(Request request) {
        String name = request.string("account");
        String loginId = request.string("login_id");
        String password = request.string("password");
        if (name == null || loginId == null || password == null) {
            return Response.error(400, "bad_request");
        }
        Account account = model.createMember(name, loginId, password);
        if (account == null) {
            return Response.error(409, "taken");
        }
        return Response.ok(session(account, model.createSession(account)));
    }

    // {"token"} → {"token"}
    private Response postDeviceTokens(Request request, Account account) {
        String token = request.string("token");
        if (token == null) {
            return Response.error(400, "bad_request");
        }
        model.setDeviceToken(request.sessionToken(), token);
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
    private Response postGameData(Request request, Account account) {
        if (request.body == null) {
            return Response.error(400, "bad_request");
        }
        long savedAt = model.save(account, request.body);
        JsonObject body = new JsonObject();
        body.addProperty("saved_at", savedAt);
        return Response.ok(body);
    }

    // アイテム使用: {"item_code", "item_id"} → {"gem"}. 秘密部屋の鍵は部屋ごとに最初の1回だけジェムが出る
    private Response postItemUses(Request request, Account account) {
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
    private Response postJirokichiBonuses(Request request, Account account) {
        Integer bonus = request.integer("bonus");
        if (bonus == null || bonus < 0) {
            return Response.error(400, "bad_request");
        }
        JsonObject body = new JsonObject();
        body.addProperty("gem", Math.min(bonus, JIROKICHI_GEM_MAX));
        return Response.ok(body);
    }

    // くじの宝石: {"method", "count", "is_ad_lottery", "date"} → {"gem"}. 通常くじと広告くじは1日1回ずつ
    private Response patchUserAppsJewel(Request request, Account account) {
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

    // ---- friends (every answer is computed from the Model under its lock) ----

    // → {"friends": [{"friend_id", "name", "level", "life"}], "invite_targets": [{"friend_id", "name", "can_invite"}]}.
    // 招待対象はフレンドのフレンドのうち自分でもフレンドでもない人. 生命は最後のセーブから1時間ごとに1%減る
    private Response getFriends(Request request, Account me) {
        synchronized (model) {
            long now = System.currentTimeMillis();
            JsonArray friends = new JsonArray();
            for (Account friend : sortedByName(me.friends)) {
                JsonObject item = friendItem(friend);
                item.addProperty("level", friend.level());
                item.addProperty("life", friend.savedAt == 0 ? 0 : (int) Math.max(0, 100 - (now - friend.savedAt) / 3600000L));
                friends.add(item);
            }
            JsonArray targets = new JsonArray();
            for (Account target : model.inviteTargets(me)) {
                JsonObject item = friendItem(target);
                item.addProperty("can_invite", !me.invited.contains(target));
                targets.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("friends", friends);
            body.add("invite_targets", targets);
            return Response.ok(body);
        }
    }

    // {"friend_id"} → {}. フレンドでなければ 404 not_found
    private Response deleteFriend(Request request, Account me) {
        synchronized (model) {
            Account friend = model.byFriendId.get(request.string("friend_id"));
            if (friend == null || !me.friends.contains(friend)) {
                return Response.error(404, "not_found");
            }
            me.friends.remove(friend);
            friend.friends.remove(me);
            return Response.ok(new JsonObject());
        }
    }

    // {"friend_id"} → {}. 相手に招待のメッセージが届く. 招待対象でなければ 404 not_found、招待済みは 409 already_invited
    private Response inviteFriend(Request request, Account me) {
        synchronized (model) {
            Account target = model.byFriendId.get(request.string("friend_id"));
            if (target == null || !model.inviteTargets(me).contains(target)) {
                return Response.error(404, "not_found");
            }
            if (!me.invited.add(target)) {
                return Response.error(409, "already_invited");
            }
            model.addMessage(target, me, MESSAGE_INVITE, INVITE_GEM);
            return Response.ok(new JsonObject());
        }
    }

    // → {"ranking": [{"rank", "points", "name", "extra"}]}: 自分とフレンドを保存されたポイントの多い順に. 同点は同じ順位
    private Response getFriendRanking(Request request, Account me) {
        synchronized (model) {
            List<Account> players = sortedByName(me.friends);
            players.add(me);
            players.sort(Comparator.comparingInt(Account::points).reversed());
            JsonArray ranking = new JsonArray();
            int rank = 0;
            for (int i = 0; i < players.size(); i++) {
                Account player = players.get(i);
                if (i == 0 || player.points() != players.get(i - 1).points()) {
                    rank = i + 1;
                }
                JsonObject item = new JsonObject();
                item.addProperty("rank", rank);
                item.addProperty("points", player.points());
                item.addProperty("name", player.displayName());
                item.addProperty("extra", "Lv." + player.level());
                ranking.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("ranking", ranking);
            return Response.ok(body);
        }
    }

    // → {"code"}: アカウントごとのフレンドコード
    private Response getFriendCode(Request request, Account me) {
        JsonObject body = new JsonObject();
        body.addProperty("code", me.friendCode);
        return Response.ok(body);
    }

    // {"code"} → {"name", "friend_id"}. 無いコードと自分のコードは 404 not_found
    private Response searchFriend(Request request, Account me) {
        synchronized (model) {
            Account found = model.byFriendCode.get(request.string("code"));
            if (found == null || found == me) {
                return Response.error(404, "not_found");
            }
            return Response.ok(friendItem(found));
        }
    }

    // {"code"} → {"name", "friend_id"}: 双方をフレンドにして相手にメッセージを送る. フレンド済みは 409 already_friend
    private Response applyFriend(Request request, Account me) {
        synchronized (model) {
            Account other = model.byFriendCode.get(request.string("code"));
            if (other == null || other == me) {
                return Response.error(404, "not_found");
            }
            if (!me.friends.add(other)) {
                return Response.error(409, "already_friend");
            }
            other.friends.add(me);
            model.addMessage(other, me, MESSAGE_FRIEND, FRIEND_GEM);
            return Response.ok(friendItem(other));
        }
    }

    // → {"messages": [...]}: 届いたメッセージ (received true) と、招待対象の行 (received false, can_invite)
    private Response getFriendMessages(Request request, Account me) {
        synchronized (model) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonArray messages = new JsonArray();
            for (Message message : me.messages) {
                JsonObject item = new JsonObject();
                item.addProperty("system_message_id", message.id);
                item.addProperty("message_type", message.type);
                item.addProperty("friend_id", message.from.friendId);
                item.addProperty("sent_at", format.format(new Date(message.sentAt)));
                item.addProperty("received", true);
                item.addProperty("accepted", message.accepted);
                if (message.type == MESSAGE_FRIEND) {
                    item.addProperty("friendship_bonus_friend_count", message.friendCount);
                    item.addProperty("friendship_bonus_jewel_count", message.gem);
                } else {
                    item.addProperty("invite_new_comer_bonus_jewel_count", message.gem);
                }
                messages.add(item);
            }
            // 招待の行の日時は今 (届いたメッセージの後ろに並ぶ)
            String now = format.format(new Date());
            for (Account target : model.inviteTargets(me)) {
                JsonObject item = new JsonObject();
                item.addProperty("friend_id", target.friendId);
                item.addProperty("sent_at", now);
                item.addProperty("message_type", MESSAGE_INVITE);
                item.addProperty("invite_new_comer_bonus_jewel_count", INVITE_GEM);
                item.addProperty("received", false);
                item.addProperty("can_invite", !me.invited.contains(target));
                messages.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("messages", messages);
            return Response.ok(body);
        }
    }

    // {"system_message_id"} → {"gem"}. ボーナスは1回だけで、2回目は 409 already_received
    private Response receiveFriendMessage(Request request, Account me) {
        Integer id = request.integer("system_message_id");
        synchronized (model) {
            for (Message message : me.messages) {
                if (id != null && message.id == id) {
                    if (message.accepted) {
                        return Response.error(409, "already_received");
                    }
                    message.accepted = true;
                    JsonObject body = new JsonObject();
                    body.addProperty("gem", message.gem);
                    return Response.ok(body);
                }
            }
            return Response.error(404, "not_found");
        }
    }

    // → {"friends": [{"friend_id", "name", "requestable"}]}: おねだりは相手ごとに1日1回
    private Response getPresentFriends(Request request, Account me) {
        synchronized (model) {
            String today = today();
            JsonArray friends = new JsonArray();
            for (Account friend : sortedByName(me.friends)) {
                JsonObject item = friendItem(friend);
                item.addProperty("requestable", !today.equals(me.presentRequestDates.get(friend)));
                friends.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("friends", friends);
            return Response.ok(body);
        }
    }

    // {"friend_id"} → {}. フレンドでなければ 404 not_found、今日おねだり済みは 409 already_requested
    private Response requestPresent(Request request, Account me) {
        synchronized (model) {
            Account friend = model.byFriendId.get(request.string("friend_id"));
            if (friend == null || !me.friends.contains(friend)) {
                return Response.error(404, "not_found");
            }
            String today = today();
            if (today.equals(me.presentRequestDates.get(friend))) {
                return Response.error(409, "already_requested");
            }
            me.presentRequestDates.put(friend, today);
            return Response.ok(new JsonObject());
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static JsonObject friendItem(Account account) {
        JsonObject item = new JsonObject();
        item.addProperty("friend_id", account.friendId);
        item.addProperty("name", account.displayName());
        return item;
    }

    private static List<Account> sortedByName(Set<Account> accounts) {
        List<Account> list = new ArrayList<>(accounts);
        list.sort(Comparator.comparing(Account::displayName));
        return list;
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
        String loginId;
        String password;
        boolean guest;
        // アカウント名 (会員登録で付く)
        String name;
        String publicCode;
        JsonObject saveData;
        long savedAt;
        // 最後にくじを引いた日 (通常くじと広告くじ)
        String lotteryDate;
        String adLotteryDate;
        // 使ったアイテムの回数 (item_id ごと)
        final Map<String, Integer> itemUses = new HashMap<>();
        // フレンド: 公開のID、フレンドコード、フレンド、招待した相手、届いたメッセージ、相手ごとの最後におねだりした日
        String friendId;
        String friendCode;
        final Set<Account> friends = new LinkedHashSet<>();
        final Set<Account> invited = new HashSet<>();
        final List<Message> messages = new ArrayList<>();
        final Map<Account, String> presentRequestDates = new HashMap<>();

        Account(String loginId, String password, boolean guest) {
            this.loginId = loginId;
            this.password = password;
            this.guest = guest;
        }

        String displayName() {
            return name != null ? name : loginId;
        }

        // 最後のセーブのレベルとポイント (セーブが無ければ 1 と 0)
        int level() {
            return saveData != null && saveData.has("level") ? saveData.get("level").getAsInt() : 1;
        }

        int points() {
            return saveData != null && saveData.has("point") ? saveData.get("point").getAsInt() : 0;
        }
    }

    // 届いたフレンドメッセージ. gem は受け取りで1回だけもらえる宝石
    static class Message {
        final int id;
        final int type;
        final Account from;
        final int friendCount;
        final int gem;
        final long sentAt = System.currentTimeMillis();
        boolean accepted;

        Message(int id, int type, Account from, int friendCount, int gem) {
            this.id = id;
            this.type = type;
            this.from = from;
            this.friendCount = friendCount;
            this.gem = gem;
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
        // フレンドIDとフレンドコードからアカウントを引く
        final Map<String, Account> byFriendId = new HashMap<>();
        final Map<String, Account> byFriendCode = new HashMap<>();
        private int messageCount = 0;

        synchronized Account addAccount(String loginId, String password, boolean guest) {
            Account account = new Account(loginId, password, guest);
            accounts.put(loginId, account);
            do {
                account.friendId = "f" + randomString(12);
            } while (byFriendId.containsKey(account.friendId));
            byFriendId.put(account.friendId, account);
            do {
                account.friendCode = String.valueOf(100000000 + random.nextInt(900000000));
            } while (byFriendCode.containsKey(account.friendCode));
            byFriendCode.put(account.friendCode, account);
            return account;
        }

        /**
         * Friends of the account's friends that are neither the account nor its friends, by name.
         */
        synchronized List<Account> inviteTargets(Account account) {
            Set<Account> targets = new HashSet<>();
            for (Account friend : account.friends) {
                targets.addAll(friend.friends);
            }
            targets.remove(account);
            targets.removeAll(account.friends);
            return sortedByName(targets);
        }

        /**
         * Adds a message from another player; a friend message counts the receiver's friends.
         */
        synchronized void addMessage(Account to, Account from, int type, int gem) {
            to.messages.add(new Message(++messageCount, type, from, to.friends.size(), gem));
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

        /**
         * Makes a member account; null when the login id is taken.
         */
        synchronized Account createMember(String name, String loginId, String password) {
            if (accounts.containsKey(loginId)) {
                return null;
            }
            Account account = addAccount(loginId, password, false);
            account.name = name;
            return account;
        }

        /**
         * Turns the account into a member under the new login id; false when another account has that id.
         */
        synchronized boolean register(Account account, String name, String loginId, String password) {
            Account holder = accounts.get(loginId);
            if (holder != null && holder != account) {
                return false;
            }
            accounts.remove(account.loginId);
            account.loginId = loginId;
            account.password = password;
            account.guest = false;
            account.name = name;
            accounts.put(loginId, account);
            return true;
        }

        synchronized String createSession(Account account) {
            String token = randomString(32);
            sessions.put(token, account);
            return token;
        }

        synchronized Account accountOf(String sessionToken) {
            return sessionToken == null ? null : sessions.get(sessionToken);
        }

        synchronized boolean endSession(String sessionToken) {
            deviceTokens.remove(sessionToken);
            return sessionToken != null && sessions.remove(sessionToken) != null;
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

    interface SessionHandler {
        Response handle(Request request, Account account);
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

    /**
     * A route that needs the session header: without a known session the answer is 401 session.
     */
    private void session(final String method, final String path, final SessionHandler handler) {
        route(method, path, request -> {
            Account account = model.accountOf(request.sessionToken());
            return account == null ? Response.error(401, "session") : handler.handle(request, account);
        });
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
