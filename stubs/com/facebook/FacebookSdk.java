// Stand-in for the Facebook SDK's FacebookSdk: records that the SDK has been initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized = false;

    private FacebookSdk() {
    }

    /**
     * The context is ignored here, whereas the SDK keeps it and reads the app id from the
     * manifest.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
