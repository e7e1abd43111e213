// Stand-in for the Facebook SDK's AppEventsLogger: logs the app activation event to the device log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * Like the real SDK, this needs FacebookSdk.sdkInitialize to have been called first.
     */
    public static void activateApp(Context context) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        // Written to the device log only, whereas the SDK sends this event to Facebook.
        Log.i(TAG, "fb_mobile_activate_app: " + context.getPackageName());
    }
}
