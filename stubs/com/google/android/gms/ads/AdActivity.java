// Stand-in for Google Mobile Ads' AdActivity: the full-screen placeholder an interstitial ad is shown in.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Closed by its button or by Back; the ad that opened it then tells its listener onAdClosed.
 */
public class AdActivity extends Activity {

    // The ad being shown, set by InterstitialAd.show.
    static InterstitialAd showingAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.rgb(32, 32, 32));

        TextView text = new TextView(this);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        layout.addView(text, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real close counts, not a re-creation for a configuration change.
        if (isFinishing()) {
            InterstitialAd ad = showingAd;
            showingAd = null;
            if (ad != null) {
                ad.notifyClosed();
            }
        }
    }
}
