// Stand-in for Google Mobile Ads' legacy InterstitialAd: loads a placeholder ad and shows it full screen in AdActivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Listener calls come on the main thread. A shown ad is used up; load another to show again.
 */
public final class InterstitialAd {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Finishes on a later turn of the main thread: loaded, or failed with code 0 when no ad unit id
     * is set.
     */
    public void loadAd(AdRequest request) {
        // The request is not read here, and a missing ad unit id becomes onAdFailedToLoad(0). The
        // SDK instead throws IllegalStateException when loadAd comes before setAdUnitId.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(0);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless an ad is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.showingAd = this;

        Intent intent = new Intent(context, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    // AdActivity calls this when the ad screen has been closed.
    void notifyClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
