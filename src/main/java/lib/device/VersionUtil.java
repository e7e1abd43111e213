/*
 * Reads this app's versionName from the package manager, using the context's own package name.
 */
package lib.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * アプリのバージョン情報です.
 */
public class VersionUtil {

    private VersionUtil() {
    }

    /**
     * マニフェストのversionNameです. 取れないときは空文字です.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The caller gets an empty string rather than an exception when the package lookup
            // fails.
            return "";
        }
    }
}
