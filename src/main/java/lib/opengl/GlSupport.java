/*
 * Checks whether the device reports OpenGL ES 2.0 or newer.
 */
package lib.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * 端末のOpenGL ES対応の確認です.
 */
public class GlSupport {

    private GlSupport() {
    }

    /**
     * OpenGL ES 2.0以上に対応しているか.
     */
    public static boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as no support.
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 means 2.0, and 0x30000 (3.0) also passes.
        return (info != null) && (info.reqGlEsVersion >= 0x20000);
    }
}
