/*
 * Stores the time of the last sync from SystemClock.elapsedRealtime, which counts from boot and
 * ignores wall-clock changes.
 */
package app.life;

import android.content.Context;
import android.os.SystemClock;

/**
 * 時間で回復する値のための時刻を管理します.
 */
public class LifeManager {

    private final Context context;
    private long syncedAt;

    public LifeManager(Context context) {
        this.context = context;
    }

    /**
     * 現在の時刻に合わせます.
     */
    public void syncTime() {
        syncedAt = SystemClock.elapsedRealtime();
    }
}
