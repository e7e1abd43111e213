/*
 * Receives a success flag and optional data when a time check finishes.
 */
package lib.util.callback;

/**
 * 時刻確認の結果を受け取ります.
 */
public interface TimeCheckCallback {
    void onTimeChecked(boolean success, Object data);
}
