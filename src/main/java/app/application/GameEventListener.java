/*
 * Callbacks the game screen receives from the application about refresh, pending retries, sync
 * completion and the outcome of each save.
 */
package app.application;

import app.data.http.GomipoiGameSaveParam;
import app.http.ConnectionManager;

/**
 * ゲーム画面がアプリから受け取るイベントです.
 */
public interface GameEventListener {

    void onRefresh();

    void onRetryPending(ConnectionManager.RetryData retryData);

    void onSyncCompleted();

    void onSaveCompleted(GomipoiGameSaveParam param);

    void onSaveFailed(GomipoiGameSaveParam param);
}
