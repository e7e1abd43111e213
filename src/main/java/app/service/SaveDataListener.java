/*
 * Callbacks through which SaveDataConnection reports sync readiness, save results and failed
 * retries to the app.
 */
package app.service;

import app.data.http.GomipoiGameSaveParam;
import app.http.ConnectionManager;

/**
 * セーブデータサービスの状態をアプリへ伝えるリスナーです.
 */
public interface SaveDataListener {

    void onSyncReady();

    void onSaveCompleted(GomipoiGameSaveParam param);

    void onRetryFailed(ConnectionManager.RetryData retryData);

    void onSaveFailed(GomipoiGameSaveParam param);
}
