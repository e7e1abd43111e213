// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: the service base whose onTokenRefresh apps override.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token changes; subclasses read the new one from FirebaseInstanceId.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
