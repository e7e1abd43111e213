package lib.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Activityのライフサイクルを弱参照で受け取るApplicationです.
 */
public class BaseApplication extends Application {

    private final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            BaseApplication.this.onActivityStarted(new WeakReference<>(activity));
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
            BaseApplication.this.onActivityStopped(new WeakReference<>(activity));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            BaseApplication.this.onActivityDestroyed(new WeakReference<>(activity));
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
