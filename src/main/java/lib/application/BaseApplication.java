/*
 * Application that registers one ActivityLifecycleCallbacks in onCreate and turns per-activity
 * events into app-wide hooks for subclasses. Two counters decide when a hook fires. The started
 * count fires onActivityStarted on its change from 0 to 1 and onActivityStopped on its change from
 * 1 to 0. The created count fires onActivityDestroyed when it falls to 0. onActivityResumed fires
 * for every activity. Each hook receives a WeakReference, so a subclass that keeps it does not
 * hold the activity alive.
 */
package lib.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Activityのライフサイクルを弱参照で受け取るApplicationです.
 * Started and stopped are reported for the app as a whole (its first started activity starts, its last
 * started activity stops), destroyed when its last activity is destroyed; resumed for each activity.
 */
public class BaseApplication extends Application {

    private int startedCount = 0;
    private int createdCount = 0;

    private final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            createdCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment tests the old value: only the change from 0 to 1 fires, so starting a
            // second activity while one is started fires nothing.
            if (startedCount++ == 0) {
                BaseApplication.this.onActivityStarted(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            BaseApplication.this.onActivityResumed(new WeakReference<>(activity));
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement tests the new value: only the stop that brings the count from 1 to 0
            // fires.
            if (--startedCount == 0) {
                BaseApplication.this.onActivityStopped(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the destroy that drops the created count from 1 to 0 fires, and it passes that
            // last activity.
            if (--createdCount == 0) {
                BaseApplication.this.onActivityDestroyed(new WeakReference<>(activity));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    protected void onActivityStarted(WeakReference<Activity> activity) {
    }

    protected void onActivityResumed(WeakReference<Activity> activity) {
    }

    protected void onActivityStopped(WeakReference<Activity> activity) {
    }

    protected void onActivityDestroyed(WeakReference<Activity> activity) {
    }
}
