/*
 * Client for the game server's JSON API. Each request method builds a JSON body from its parameter
 * object, leaving out null fields, and passes it with a result handler to send, which queues it on
 * a single background thread. perform opens the connection, adds the session token and device id
 * headers, writes the body and reads the reply, reporting progress and errors to the
 * ConnectionListener on the main thread. Result handlers run on the background thread; most repost
 * the callback to the main thread, and login-style calls first store the returned session token.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.http.GomipoiGameSaveParam;
import app.data.http.GomipoiItemUseParam;
import app.data.http.GomipoiJirokichiBonusesParams;
import app.data.http.RegisterDeviceTokenParam;
import app.data.http.UserAppJewelParam;
import app.data.http.UserDefinitiveRegisterParam;
import app.data.http.UserSessionsParam;
import app.data.http.UsersParam;
import app.define.ConnectionCode;
import app.preference.AppPreferences;

/**
 * Client of the game server. Requests go out one at a time on a background thread, with JSON
 * bodies and the session token in a header. The server address comes from AppPreferences.
 */
public class ConnectionManager {

    /**
     * Connection events. They are delivered on the main thread.
     */
    public interface ConnectionListener {
        /**
         * Posted when a request begins; every start is followed by onConnectionFinished, even when
         * the request fails.
         */
        void onConnectionStarted();

        void onConnectionFinished();

        /**
         * Called when a request succeeds after a connection error.
         */
        void onReconnected();

        /**
         * Receives TIMEOUT for a socket timeout and NETWORK for any other I/O failure.
         */
        void onConnectionError(ConnectionCode connectionCode);

        void onUnknownError();

        /**
         * Called when the server answered with an error of its own (5xx).
         */
        void onResponseFailed(RetryData retryData);

        void onRequestFailed(RetryData retryData);

        void onStateChanged(boolean publicCodeOnly);
    }

    /**
     * Result of a save. Called on the background thread.
     */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Result of a request. Called on the main thread. success is true for HTTP 2xx; data is the
     * JSON body (empty when there is none), or {"error": "connection"} when the server could not
     * be reached.
     */
    public interface ResponseCallback {
        void onResponse(boolean success, JSONObject data);
    }

    /**
     * A failed request, kept as it was sent.
     */
    public static class RetryData {
        private final String method;
        private final String path;
        private final JSONObject body;
        private final ResultHandler handler;

        /**
         * Private, so only send creates instances; listeners can receive one but cannot build
         * their own.
         */
        private RetryData(String method, String path, JSONObject body, ResultHandler handler) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.handler = handler;
        }
    }

    // Receives the result on the background thread.
    private interface ResultHandler {
        /**
         * Called exactly once per request, after onConnectionFinished has been posted.
         */
        void onResult(boolean success, JSONObject data);
    }

    private static final String HEADER_SESSION_TOKEN = "X-Session-Token";
    private static final String HEADER_DEVICE_ID = "X-Device-Id";
    /**
     * Applies to both connect and read, so a slow server gets up to 10 seconds to accept and then
     * 10 seconds for each read.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final AppPreferences preferences;
    private final ConnectionListener listener;
    /**
     * One worker thread, so requests run strictly in queue order; a login queued before a save
     * stores its token before the save reads the token.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler; listener events and callbacks run on the UI thread in the order they
     * were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sent as a header only when set; requests performed while it is null go without it.
     */
    private String deviceId;
    // 前回の通信が接続エラーだったか (バックグラウンドスレッドだけが触る)
    private boolean disconnected = false;

    /**
     * Only the application context reaches AppPreferences, so no activity is held.
     */
    public ConnectionManager(Context context, ConnectionListener listener) {
        this.preferences = new AppPreferences(context.getApplicationContext());
        this.listener = listener;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stops the background thread. A request already queued still goes out.
     */
    public void release() {
        // After shutdown, the executor rejects any later send with a RejectedExecutionException.
        executor.shutdown();
    }

    // ログイン
    public void postUserSessions(UserSessionsParam param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "login_id", param.id);
        put(body, "password", param.password);
        put(body, "device_token", param.deviceToken);
        // storeSession saves the returned token before the callback runs, so later requests carry
        // it.
        send("POST", "/user_sessions", body, storeSession(callback));
    }

    // ゲストアカウント作成 (応答に login_id と password)
    public void postGuestUser(ResponseCallback callback) {
        // An empty object, not null, so a body of {} and a JSON content type are still sent.
        send("POST", "/users/guest", new JSONObject(), storeSession(callback));
    }

    // ゲストを会員にする (応答に login_id. ID が使われていればエラー taken)
    public void postUserDefinitiveRegister(UserDefinitiveRegisterParam param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "account", param.account);
        put(body, "login_id", param.id);
        put(body, "password", param.password);
        put(body, "device_token", param.deviceToken);
        // Plain main-thread callback, so no token is stored and the current session token stays as
        // it is.
        send("POST", "/users/definitive_register", body, onMainThread(callback));
    }

    // 新しい ID で会員登録してログイン (応答は postUserSessions と同じ. ID が使われていればエラー taken)
    public void postUser(UsersParam param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "account", param.account);
        put(body, "login_id", param.id);
        put(body, "password", param.password);
        send("POST", "/users", body, storeSession(callback));
    }

    // ログアウト: サーバーのセッションを終える
    public void deleteUserSessions(ResponseCallback callback) {
        // With no body, no Content-Type is sent; the stored token is not cleared here, whatever
        // the server answers.
        send("DELETE", "/user_sessions/current", null, onMainThread(callback));
    }

    public void registerDeviceToken(RegisterDeviceTokenParam param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "token", param.token);
        send("POST", "/device_tokens", body, onMainThread(callback));
    }

    // 応答は time (エポックミリ秒) と date (yyyyMMdd)
    public void getServerTime(ResponseCallback callback) {
        send("GET", "/time", null, onMainThread(callback));
    }

    /**
     * Saves the game data. newPublicCode is sent only when it is not null.
     */
    public void saveGameData(GomipoiGameSaveParam param, String newPublicCode, final SaveCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "point", param.point);
        put(body, "gem", param.gem);
        put(body, "level", param.level);
        put(body, "item_data", param.itemData);
        put(body, "public_code", newPublicCode);
        // This handler runs on the background thread without reposting; a 5xx reply ends in
        // onFailure here as well as in onResponseFailed for the listener.
        send("POST", "/game_data", body, (success, data) -> {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    // アイテム使用 (応答は gem: もらえたジェム)
    public void postItemUse(GomipoiItemUseParam param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "item_code", param.itemCode);
        put(body, "item_id", param.itemId);
        send("POST", "/item_uses", body, onMainThread(callback));
    }

    // ジロキチのボーナス (応答は gem: もらえたジェム)
    public void postJirokichiBonus(GomipoiJirokichiBonusesParams param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "bonus", param.bonus);
        send("POST", "/jirokichi_bonuses", body, onMainThread(callback));
    }

    // くじで当たった宝石 (応答は gem: もらえたジェム)
    public void patchUserAppsJewel(UserAppJewelParam param, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        // The enum is sent by its constant name.
        put(body, "method", param.method.name());
        put(body, "count", param.count);
        put(body, "is_ad_lottery", param.isAdLottery);
        put(body, "date", param.date);
        send("POST", "/user_apps/jewel", body, onMainThread(callback));
    }

    // フレンド一覧 (応答は friends と invite_targets)
    public void getFriends(ResponseCallback callback) {
        send("GET", "/friends", null, onMainThread(callback));
    }

    public void deleteFriend(String friendId, ResponseCallback callback) {
        send("POST", "/friends/delete", friendBody(friendId), onMainThread(callback));
    }

    public void inviteFriend(String friendId, ResponseCallback callback) {
        send("POST", "/friends/invite", friendBody(friendId), onMainThread(callback));
    }

    // フレンドと自分のポイント順位 (応答は ranking)
    public void getFriendRanking(ResponseCallback callback) {
        send("GET", "/friends/ranking", null, onMainThread(callback));
    }

    // 自分のフレンドコード (応答は code)
    public void getFriendCode(ResponseCallback callback) {
        send("GET", "/friends/code", null, onMainThread(callback));
    }

    // コードでプレイヤーを探す (応答は name と friend_id. 見つからなければエラー not_found)
    public void searchFriend(String code, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "code", code);
        send("POST", "/friends/search", body, onMainThread(callback));
    }

    // コードのプレイヤーとフレンドになる (すでにフレンドならエラー already_friend)
    public void applyFriend(String code, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "code", code);
        send("POST", "/friends/apply", body, onMainThread(callback));
    }

    // フレンドメッセージ (応答は messages)
    public void getFriendMessages(ResponseCallback callback) {
        send("GET", "/friend_messages", null, onMainThread(callback));
    }

    // メッセージのボーナスを受け取る (応答は gem)
    public void receiveFriendMessage(int systemMessageId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "system_message_id", systemMessageId);
        send("POST", "/friend_messages/receive", body, onMainThread(callback));
    }

    // おねだりできるフレンド (応答は friends)
    public void getPresentFriends(ResponseCallback callback) {
        send("GET", "/friends/present", null, onMainThread(callback));
    }

    public void requestPresent(String friendId, ResponseCallback callback) {
        send("POST", "/friends/present/request", friendBody(friendId), onMainThread(callback));
    }

    /**
     * Shared one-field body for the delete, invite and present requests; a null id leaves the body
     * as {}.
     */
    private static JSONObject friendBody(String friendId) {
        JSONObject body = new JSONObject();
        put(body, "friend_id", friendId);
        return body;
    }

    private ResultHandler onMainThread(final ResponseCallback callback) {
        // Reposting makes the callback run after the onConnectionFinished event that perform
        // posted first.
        return (success, data) -> handler.post(() -> callback.onResponse(success, data));
    }

    // 成功時にサーバーが返したセッショントークンを保存してから callback を呼ぶ
    private ResultHandler storeSession(final ResponseCallback callback) {
        final ResultHandler next = onMainThread(callback);
        return (success, data) -> {
            // Only successful replies that contain the key are stored, so a failed login keeps the
            // previous token. The write happens here, before the repost, so the callback already
            // sees the new token.
            if (success && data.has("session_token")) {
                preferences.setSessionToken(data.optString("session_token"));
            }
            next.onResult(success, data);
        };
    }

    private void send(String method, String path, JSONObject body, ResultHandler resultHandler) {
        // Wrapped as RetryData so that this same object can be handed to onResponseFailed.
        final RetryData request = new RetryData(method, path, body, resultHandler);
        // Returns at once; the request and its listener events all happen later, in submission
        // order.
        executor.execute(() -> perform(request));
    }

    // バックグラウンドスレッドで通信する
    private void perform(final RetryData request) {
        // Posted first, so the main thread always sees started before finished and before the
        // callback.
        notifyListener(() -> listener.onConnectionStarted());

        boolean success = false;
        JSONObject data;
        try {
            // The path is appended to the stored base URL as it is, for example base plus
            // /friends. The base is read per request, so a changed server URL applies from the
            // next request on.
            HttpURLConnection connection = (HttpURLConnection) new URL(preferences.getServerUrl() + request.path).openConnection();
            try {
                connection.setRequestMethod(request.method);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestProperty("Accept", "application/json");

                String sessionToken = preferences.getSessionToken();
                // A null or empty token sends no header, as happens before the first login.
                if (sessionToken != null && sessionToken.length() > 0) {
                    connection.setRequestProperty(HEADER_SESSION_TOKEN, sessionToken);
                }
                if (deviceId != null) {
                    connection.setRequestProperty(HEADER_DEVICE_ID, deviceId);
                }

                // GET and DELETE calls pass a null body, so they open no output stream and send no
                // Content-Type.
                if (request.body != null) {
                    byte[] bytes = request.body.toString().getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(bytes);
                    out.close();
                }

                int status = connection.getResponseCode();
                success = status >= 200 && status < 300;
                // Error statuses read the error stream, which can be null; readBody turns that
                // into an empty object. A 404 with no body, for instance, gives success false and
                // {}.
                data = readBody(success ? connection.getInputStream() : connection.getErrorStream());

                // Reached only once a reply has been read and parsed; the first such request after
                // an I/O failure fires onReconnected and clears the flag.
                if (disconnected) {
                    disconnected = false;
                    notifyListener(() -> listener.onReconnected());
                }
                // A 5xx still reaches the result handler with success false. For a 503, the order
                // is onResponseFailed, then onConnectionFinished, then the callback.
                if (status >= 500) {
                    notifyListener(() -> listener.onResponseFailed(request));
                }
            } finally {
                // The connection is released on every path, including the exceptions below.
                connection.disconnect();
            }
        } catch (IOException e) {
            success = false;
            // Any I/O failure, such as a refused connection or a failed write, sets the flag for
            // the next parsed reply.
            disconnected = true;
            final ConnectionCode code = e instanceof SocketTimeoutException ? ConnectionCode.TIMEOUT : ConnectionCode.NETWORK;
            notifyListener(() -> listener.onConnectionError(code));
            data = error("connection");
        } catch (JSONException e) {
            // 応答が JSON でない
            success = false;
            notifyListener(() -> listener.onUnknownError());
            data = error("unknown");
        }

        notifyListener(() -> listener.onConnectionFinished());
        // Runs on this background thread; handlers built by onMainThread repost, while the save
        // handler does not.
        request.handler.onResult(success, data);
    }

    private void notifyListener(Runnable event) {
        // With no listener, events are dropped, but callbacks still arrive because they post
        // through the handler directly.
        if (listener != null) {
            handler.post(event);
        }
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        // getErrorStream returns null when the reply has no error body.
        if (in == null) {
            return new JSONObject();
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until end of stream, then decodes all the bytes as UTF-8.
        byte[] chunk = new byte[4096];
        int length;
        try {
            while ((length = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, length);
            }
        } finally {
            in.close();
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        // A blank or whitespace-only reply becomes {}; anything else must be a JSON object, so an
        // array reply throws JSONException.
        return text.length() == 0 ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject error(String kind) {
        JSONObject data = new JSONObject();
        put(data, "error", kind);
        return data;
    }

    // null の値は入れない
    private static void put(JSONObject object, String key, Object value) {
        try {
            // putOpt does nothing for a null key or value; a JSONException, for example from a NaN
            // double, is printed and the key left out.
            object.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
