// Stand-in for Google Mobile Ads' legacy RewardedVideoAd: loads a placeholder video ad and shows it as a full-screen dialog.
package com.google.android.gms.ads.reward;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

/**
 * The context must be an Activity, which the placeholder is shown over. Closing the placeholder
 * (its button or Back) counts as a video watched to its end. A shown ad is used up; load another
 * to show again.
 */
public final class RewardedVideoAd {

    // The SDK's error codes for a request without an ad unit id and for an empty inventory.
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;

    // Whether the ad network has no video to give; the same for every instance.
    private static boolean noFill = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    /**
     * Made directly here, whereas in the SDK RewardedVideoAd is an interface whose instance comes
     * from MobileAds.getRewardedVideoAdInstance.
     */
    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    /**
     * With true, every later load fails with ERROR_CODE_NO_FILL until it is set back to false.
     */
    public static void setNoFill(boolean noFill) {
        RewardedVideoAd.noFill = noFill;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Finishes on a later turn of the main thread: loaded, or failed when no ad unit id is given or
     * there is no fill.
     */
    public void loadAd(final String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                if (noFill) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    /**
     * Does nothing unless an ad is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.rgb(32, 32, 32));

        TextView text = new TextView(context);
        text.setText("Video Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(40);
        layout.addView(text, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onRewarded();
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
        dialog.show();
    }
}
