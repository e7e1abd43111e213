/*
 * Splash screen that initializes the Facebook SDK, records the size of its main layout in the
 * application once layout has run, and after a 3000 ms timer opens either the tutorial or the top
 * screen. The timer is created lazily, started in onResume and cancelled in onPause and onDestroy,
 * so its callback is meant to fire only while the screen is in the foreground. onFinish guards
 * with isTransitioning so only one next screen is launched.
 */
package com.jalmetor.gomipoi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import app.activity.TopActivity;
import app.activity.TutorialActivity;
import app.application.GBApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import lib.activity.BaseActivity;
import lib.timer.DelayedAction;
import lib.timer.ResultCallback;

public class SplashActivity extends BaseActivity implements ResultCallback {
    /**
     * Created on demand by getTimer and reset to null in onDestroy.
     */
    private DelayedAction timer;
    private final long delayMillis = 3000;

    private DelayedAction getTimer() {
        if (this.timer == null) {
            this.timer = new DelayedAction(this.delayMillis, this);
        }
        return this.timer;
    }

    @Override
    public void onFinish(Object result) {
        // startTransition is called before building the intent so a second callback finds
        // isTransitioning true and does nothing.
        if (!isTransitioning()) {
            Intent intent;
            startTransition();
            if (((GBApplication)this.getApplication()).getPreferenceStore().isTutorialRequired()) {
                //未チュートリアル
                intent = new Intent(this.getApplicationContext(), TutorialActivity.class);
            } else {
                intent = new Intent(this.getApplicationContext(), TopActivity.class);
                Bundle bundle = this.getIntent().getExtras();
                // True only when the launching intent has extras containing the key "from"; a
                // plain launch with no extras gives false.
                intent.putExtra("fromNotification", bundle != null && bundle.containsKey("from"));
            }

            startActivity(intent);
            // Finishing removes the splash so going back from the next screen does not return
            // here.
            this.finish();
        }
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    protected boolean isNoActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        this.setContentView(R.layout.activity_splash);

        final View layoutMain = this.findViewById(R.id.layoutMain);
        ((GBApplication)this.getApplication()).screenWidth = 0;
        layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call so the size is recorded
                        // once; API 16 and later use the newer method, older versions the
                        // deprecated one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        ((GBApplication)SplashActivity.this.getApplication()).setScreenSize(layoutMain.getWidth(), layoutMain.getHeight());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // getTimer may create a timer here only to cancel it, which keeps the call free of a null
        // check.
        this.getTimer().cancel();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting after super.onResume means the countdown begins each time the screen returns to
        // the foreground.
        this.getTimer().start();

    }
}
