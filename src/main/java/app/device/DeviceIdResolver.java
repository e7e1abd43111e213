/*
 * Reads the Android secure ID and reports readiness to the given lifecycle.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;

/**
 * 端末IDを取得します.
 */
public class DeviceIdResolver {

    /**
     * 端末IDを返し、準備ができたことをlifecycleへ伝えます.
     */
    public static String resolve(Context context, ConnectionLifecycle lifecycle) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fires before the return, so the listener runs before the caller holds the id, and it
        // fires even when the lookup gave null.
        lifecycle.onSyncReady();
        return deviceId;
    }
}
