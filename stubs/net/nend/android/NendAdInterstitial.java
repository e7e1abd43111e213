// Stand-in for the nend SDK's NendAdInterstitial: loads a placeholder interstitial for a known spot and hands it to NendAdInterstitialActivity.
package net.nend.android;

import android.content.Context;
import android.util.SparseArray;

public class NendAdInterstitial {

    // The spots this stand-in serves; any other spot id gets no ad.
    private static final int[] SPOT_IDS = {100001, 100002};

    private static final SparseArray<p> loadedAds = new SparseArray<>();

    /**
     * Loads the placeholder for the spot at once when the spot is known; the api key is not checked.
     */
    public static void loadAd(Context context, String apiKey, int spotId) {
        // The ad is ready on return, with no network request or listener callback, unlike the nend
        // SDK, which loads asynchronously.
        for (int id : SPOT_IDS) {
            if (id == spotId) {
                loadedAds.put(spotId, new p(context.getApplicationContext()));
            }
        }
    }

    /**
     * The spot's loaded ad, or null for an unknown spot or one not loaded. A returned ad is used up;
     * load again to show it again.
     */
    static p a(int spotId) {
        p ad = loadedAds.get(spotId);
        loadedAds.remove(spotId);
        return ad;
    }
}
