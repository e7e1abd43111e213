/*
 * Polls the server time on the main thread. start runs one check at once and then every 60
 * seconds, and each result goes straight to the callback. Each start creates a new
 * ConnectionManager, which stop releases. So start and stop must pair, or the polling and the
 * connection stay alive.
 */
package app.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.http.ConnectionManager;

import lib.util.callback.TimeCheckCallback;

import org.json.JSONObject;

/**
 * サーバーの時刻を一定時間毎に確認し、結果をコールバックへ渡します.
 */
public class TimeChecker {

    private static final long CHECK_INTERVAL_MILLIS = 60 * 1000;

    private final Context context;
    private final TimeCheckCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionManager connectionManager;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Results are passed on as received, including failures, with success false.
            connectionManager.getServerTime(new ConnectionManager.ResponseCallback() {
                @Override
                public void onResponse(boolean success, JSONObject data) {
                    callback.onTimeChecked(success, data);
                }
            });
            // Rescheduled right after the request is sent, not after its response. So the interval
            // runs from request to request, and a failed check does not stop polling.
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }
    };

    public TimeChecker(Context context, TimeCheckCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * すぐに確認し、以後は一定時間毎に確認します.
     */
    public void start() {
        // Calling stop first means a repeated start never runs two polling chains or leaks the
        // earlier connection.
        stop();
        connectionManager = new ConnectionManager(context, null);
        handler.post(checkTask);
    }

    public void stop() {
        // Removes only the pending run. A request already sent may still deliver its result after
        // this.
        handler.removeCallbacks(checkTask);
        if (connectionManager != null) {
            connectionManager.release();
            connectionManager = null;
        }
    }
}
