/*
 * Bound service that sends game-save requests through a ConnectionManager and reports the results
 * to a single SaveDataListener. onBind resolves the device id. setListener then builds a new
 * ConnectionManager, so save calls do nothing until a listener has been set. onUnbind releases the
 * manager, tells the listener the connection is lost, and drops it. A failed save is reported on
 * the main thread with a copy of the request whose status is set to 0. A successful save is
 * reported on whatever thread ConnectionManager calls back on.
 */
package app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.data.http.GomipoiGameSaveParam;
import app.define.ConnectionCode;
import app.device.ConnectionLifecycle;
import app.device.DeviceIdResolver;
import app.http.ConnectionManager;

/**
 * Service for saving game data.
 */
public class SaveDataService extends Service implements ConnectionLifecycle {

    /**
     * Listener for service states.
     */
    public interface SaveDataListener {
        /**
         * Called when a request needs a retry.
         * @param retryData The retry parameters, or null.
         */
        void onRetryNeeded(ConnectionManager.RetryData retryData);

        /**
         * Called when ConnectionManager reports that it has reconnected.
         */
        void onConnectionRestored();

        /**
         * Called when the service stops its connection.
         */
        void onConnectionLost();

        /**
         * Called upon successful save.
         * @param saveParam The saved data.
         */
        void onSaveSucceeded(GomipoiGameSaveParam saveParam);

        /**
         * Called upon failed save.
         * @param saveParam The failed data.
         */
        void onSaveFailed(GomipoiGameSaveParam saveParam);
    }

    /**
     * Callback run when a save request finishes.
     */
    public interface CompletionCallback {
        /**
         * Called once the save succeeded or failed.
         */
        void onDone();
    }

    /**
     * Simple LocalBinder for Service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service, so same-process clients can call its methods directly.
         */
        public SaveDataService getService() {
            return SaveDataService.this;
        }
    }

    /**
     * Unwraps the LocalBinder that onBind returns. Any binder the checks do not match yields null.
     */
    public static SaveDataService fromBinder(IBinder binder) {
        if (binder instanceof LocalBinder) {
            return ((LocalBinder)binder).getService();
        } else if (binder instanceof SaveDataService) {
            return (SaveDataService)binder;
        } else {
            return null;
        }
    }

    /**
     * One binder per service instance, handed to every client that binds.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Set on every bind, and otherwise resolved lazily in startConnection.
     */
    private String deviceId;
    private ConnectionManager connectionManager;
    private SaveDataListener listener;

    protected void startConnection() {
        // Each call releases the previous ConnectionManager and builds a new one. Only connection
        // errors and failed requests or responses reach the listener, as retry requests.
        if (connectionManager != null) {
            connectionManager.release();
        }
        // Start, finish and state-change events are ignored here.
        connectionManager = new ConnectionManager(getApplicationContext(), new ConnectionManager.ConnectionListener() {
            @Override
            public void onConnectionStarted() {
            }

            @Override
            public void onConnectionFinished() {
            }

            @Override
            public void onReconnected() {
                if (listener != null) {
                    listener.onConnectionRestored();
                }
            }

            @Override
            public void onConnectionError(ConnectionCode connectionCode) {
                if (listener != null) {
                    // Connection and unknown errors carry no retry data, so the listener receives
                    // null.
                    listener.onRetryNeeded(null);
                }
            }

            @Override
            public void onUnknownError() {
                if (listener != null) {
                    listener.onRetryNeeded(null);
                }
            }

            @Override
            public void onResponseFailed(ConnectionManager.RetryData retryData) {
                if (listener != null) {
                    listener.onRetryNeeded(retryData);
                }
            }

            @Override
            public void onRequestFailed(ConnectionManager.RetryData retryData) {
                if (listener != null) {
                    listener.onRetryNeeded(retryData);
                }
            }

            @Override
            public void onStateChanged(boolean publicCodeOnly) {
            }
        });

        // Normally onBind has already set the device id. The service passes itself as the
        // ConnectionLifecycle, and its sync callbacks do nothing.
        if (deviceId == null) {
            deviceId = DeviceIdResolver.resolve(getApplicationContext(), this);
        }
        connectionManager.setDeviceId(deviceId);
    }

    /**
     * Attempts to save game data.
     * @param saveParam The data to be saved.
     */
    public void saveGameData(final GomipoiGameSaveParam saveParam, final String newPublicCode) {
        // Without an earlier setListener there is no manager, so the call returns silently and no
        // listener method runs.
        if (connectionManager == null) {
            return;
        }

        connectionManager.saveGameData(saveParam, newPublicCode, new ConnectionManager.SaveCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSaveSucceeded(saveParam);
                }
            }

            @Override
            public void onFailure() {
                // Failure is reported through the main looper, unlike success, which runs on the
                // caller's thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The status is set to 0 on the object returned by copy(), not on
                        // saveParam itself.
                        GomipoiGameSaveParam failedSaveParam = saveParam.copy();
                        failedSaveParam.status = 0;
                        if (listener != null) {
                            listener.onSaveFailed(failedSaveParam);
                        }
                    }
                });
            }
        });
    }

    /**
     * Attempts to save game data.
     * @param saveParam The data to be saved.
     * @param completionCallback Callback called when process is completed.
     */
    public void saveGameData(final GomipoiGameSaveParam saveParam, final String newPublicCode, final CompletionCallback completionCallback) {
        // In this early return completionCallback is never called, so a caller waiting for onDone
        // hears nothing.
        if (connectionManager == null) {
            return;
        }

        connectionManager.saveGameData(saveParam, newPublicCode, new ConnectionManager.SaveCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSaveSucceeded(saveParam);
                }

                // completionCallback is not null-checked. onDone runs after the listener has been
                // told.
                completionCallback.onDone();
            }

            @Override
            public void onFailure() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GomipoiGameSaveParam failedSaveParam = saveParam.copy();
                        failedSaveParam.status = 0;
                        if (listener != null) {
                            listener.onSaveFailed(failedSaveParam);
                        }

                        // On failure, onDone also runs on the main thread, after onSaveFailed.
                        completionCallback.onDone();
                    }
                });
            }
        });
    }

    /**
     * Sets the save data listener.
     * @param listener The save data listener.
     */
    public void setListener(SaveDataListener listener) {
        // The listener is stored before the connection is built, so manager callbacks can already
        // reach it. Each call replaces the previous manager.
        this.listener = listener;
        startConnection();
    }

    @Override
    public void onSyncReady() {
    }

    protected void stopConnection() {
        if (this.connectionManager != null) {
            this.connectionManager.release();
        }
        if (listener != null) {
            listener.onConnectionLost();
        }

        // Clearing the listener after notifying it means later manager callbacks reach no one.
        listener = null;
    }

    @Override
    public void onSyncStopped() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Resolves the device id again on every bind, replacing any value cached earlier.
        deviceId = DeviceIdResolver.resolve(getApplicationContext(), this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the connection and notifies the listener before the superclass handles the
        // unbind.
        stopConnection();
        return super.onUnbind(intent);
    }
}
