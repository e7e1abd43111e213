// Stand-in for Google Mobile Ads' legacy RewardedVideoAdListener: the rewarded-video events the app handles.
package com.google.android.gms.ads.reward;

/**
 * Calls come on the main thread.
 */
public interface RewardedVideoAdListener {

    /**
     * The SDK's listener also has opened, started and left-application events, and its onRewarded
     * takes a RewardItem.
     */
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    /**
     * The video was watched to its end; comes before onRewardedVideoAdClosed.
     */
    void onRewarded();

    void onRewardedVideoAdClosed();
}
