/*
 * Receives Firebase instance-ID token refreshes and stores each non-null token in AppPreferences.
 * A token that differs from the stored one is marked as updated and handed to GBApplication as
 * pending. The constructor publishes itself through a static field, so other code can fetch the
 * running service and attach a TokenListener. That listener hears about every non-null token
 * together with the stored updated flag. The static helpers read the saved token and the flag
 * straight from preferences, so they work even when no service instance exists.
 */
package app.notification;

import android.content.Context;

import app.application.GBApplication;
import app.preference.AppPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Holds the most recently constructed service, and stays null until the system has created
     * one.
     */
    private static InstanceIDListenerService instance;

    public interface TokenListener {
        void onTokenChanged(String token, boolean synced);
    }

    private TokenListener tokenListener;
    /**
     * Set to true once saveToken has seen a non-null token. It lives only in memory and is not
     * persisted.
     */
    private boolean tokenReceived;

    public InstanceIDListenerService() {
        tokenReceived = false;
        instance = this;
    }

    public static InstanceIDListenerService getInstance() {
        return instance;
    }

    private void saveToken(String token) {
        if (token == null) {
            return;
        }

        tokenReceived = true;

        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        String currentToken = appPreferences.getPushToken();
        // A refresh that repeats the stored token leaves the flag and the pending token as they
        // are.
        if (currentToken == null || !currentToken.equals(token)) {
            appPreferences.setPushToken(token);
            appPreferences.setPushTokenUpdated(true);
            ((GBApplication) getApplication()).setPendingToken(token);
        }

        if (tokenListener != null) {
            // Passes the stored flag, so it can still be true from an earlier change even when
            // this token is unchanged.
            tokenListener.onTokenChanged(token, appPreferences.isPushTokenUpdated());
        }
    }

    public static boolean isTokenSynced(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        return appPreferences.isPushTokenUpdated();
    }

    public static String getSavedToken(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        return appPreferences.getPushToken();
    }

    public void setTokenListener(TokenListener listener) {
        this.tokenListener = listener;
    }

    public void clearTokenListener() {
        this.tokenListener = null;
    }

    public boolean isTokenReceived() {
        return this.tokenReceived;
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // When getToken() returns null, saveToken does nothing and tokenReceived stays unchanged.
        this.saveToken(FirebaseInstanceId.getInstance().getToken());
    }
}
