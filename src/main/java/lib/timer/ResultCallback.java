/*
 * Callback that DelayedAction calls on the main thread when its delay ends, always with a null
 * result.
 */
package lib.timer;

/**
 * Receives the end of a DelayedAction on the main thread.
 */
public interface ResultCallback {
    void onFinish(Object result);
}
