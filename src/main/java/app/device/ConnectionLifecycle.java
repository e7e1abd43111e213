/*
 * Callback pair that tells a listener when syncing may start and when it has stopped.
 */
package app.device;

/**
 * 端末IDの準備と通信の状態を受け取ります.
 */
public interface ConnectionLifecycle {

    void onSyncReady();

    void onSyncStopped();
}
