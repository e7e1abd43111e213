/*
 * Runs ResultCallback.onFinish(null) once on the main thread after a fixed delay, using a
 * main-looper Handler and a single Runnable. start removes any pending run before posting, so
 * repeated starts push the deadline back instead of queueing extra calls. cancel removes the
 * pending run.
 */
package lib.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls ResultCallback.onFinish once on the main thread after a delay. It can be cancelled and
 * started again.
 */
public class DelayedAction {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis;
    private final ResultCallback callback;

    /**
     * One shared instance, so removeCallbacks in start and cancel finds exactly the post made
     * earlier.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                // The callback always gets null as its result; a null callback makes the run do
                // nothing.
                callback.onFinish(null);
            }
        }
    };

    public DelayedAction(long delayMillis, ResultCallback callback) {
        this.delayMillis = delayMillis;
        this.callback = callback;
    }

    /**
     * A start while the action is pending restarts the delay.
     */
    public void start() {
        // Example: with a 500 ms delay, a start at 0 ms and another at 300 ms fire once, at 800
        // ms.
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
