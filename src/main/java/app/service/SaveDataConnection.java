/*
 * Bridges a bound SaveDataService to one app-side SaveDataListener. The ServiceConnection from
 * getServiceConnection stores the service on connect and installs a single fixed service listener.
 * That listener reads the listener field at each notification, so setListener may be called
 * before, during or after binding. Saves go straight to the service while it is connected and are
 * dropped otherwise.
 */
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.data.http.GomipoiGameSaveParam;
import app.http.ConnectionManager;

/**
 * SaveDataServiceとの接続です. サービスへは一度だけリスナーを登録し、
 * その通知をsetListenerで渡されたSaveDataListenerへ振り替えます.
 */
public class SaveDataConnection {

    private SaveDataService service;
    private SaveDataListener listener;

    /**
     * Renames service events for the app: retry-needed becomes onRetryFailed, and
     * connection-restored becomes onSyncReady. Connection loss is not passed on.
     */
    private final SaveDataService.SaveDataListener serviceListener = new SaveDataService.SaveDataListener() {
        @Override
        public void onRetryNeeded(ConnectionManager.RetryData retryData) {
            if (listener != null) {
                listener.onRetryFailed(retryData);
            }
        }

        @Override
        public void onConnectionRestored() {
            if (listener != null) {
                listener.onSyncReady();
            }
        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onSaveSucceeded(GomipoiGameSaveParam saveParam) {
            if (listener != null) {
                listener.onSaveCompleted(saveParam);
            }
        }

        @Override
        public void onSaveFailed(GomipoiGameSaveParam saveParam) {
            if (listener != null) {
                listener.onSaveFailed(saveParam);
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // When fromBinder gives null, no listener is installed and saveGameData stays a no-op.
            service = SaveDataService.fromBinder(binder);
            if (service != null) {
                service.setListener(serviceListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After disconnection, saves are ignored until the next onServiceConnected.
            service = null;
        }
    };

    /**
     * 接続前に呼ばれても保持しておき、接続後の通知から渡します. nullで解除します.
     */
    public void setListener(SaveDataListener listener) {
        this.listener = listener;
    }

    /**
     * ゲームデータを保存します. サービスに接続していなければ何もしません.
     */
    public void saveGameData(GomipoiGameSaveParam param) {
        if (service != null) {
            service.saveGameData(param, null);
        }
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }
}
