/*
 * Activity that displays an interstitial view looked up by the spot ID carried in its launching
 * intent, filling the whole window. A callback it sets on that view finishes the activity, and the
 * callback is cleared again in onDestroy.
 */
package net.nend.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * インタースティシャル広告のActivity。
 */
public class NendAdInterstitialActivity extends Activity {
    private static final String ARGS_SPOT_ID = "ARGS_SPOT_ID";

    /**
     * Builds the intent extras with the spot ID under the same key onCreate reads.
     */
    static Bundle a(int spotId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_SPOT_ID, spotId);
        return args;
    }


    private p interstitial;


    private p.a closeListener = new p.a() {

        @Override
        public void a() {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        interstitial.e();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is used when the extra is missing.
        int spotId = getIntent().getIntExtra(ARGS_SPOT_ID, -1);
        interstitial = NendAdInterstitial.a(spotId);
        // A view already attached to a parent cannot be added again, so the activity finishes
        // instead of setting it as content.
        if (interstitial == null || interstitial.getParent() != null) {
            finish();
            return;
        }
        interstitial.a(closeListener);
        interstitial.a(getResources().getConfiguration().orientation);
        setContentView(interstitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitial != null) {
            // Clears the callback so the view no longer holds a listener that finishes this
            // destroyed activity.
            interstitial.a((p.a) null);
        }
    }
}
