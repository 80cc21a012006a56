/*
 * Stand-in for Google Mobile Ads' RewardedInterstitialAd (an AAR no reachable registry serves);
 * host hooks: see FullScreenAd, but load takes the app's Context first (as the SDK's does) and
 * renders the ad's page when it loads. The listener given to show is kept in a field of its own
 * type; earnReward() calls whatever listener that field then holds.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd extends FullScreenAd {

    private final RewardItem rewardItem = new RewardItem() {
    };
    private OnUserEarnedRewardListener onUserEarnedRewardListener;

    private RewardedInterstitialAd(String adUnitId, String creative, ResponseInfo responseInfo) {
        super(adUnitId, creative, responseInfo);
    }

    public static void load(Context context, String adUnitId, String creative, ResponseInfo responseInfo, RewardedInterstitialAdLoadCallback callback) {
        RewardedInterstitialAd ad = new RewardedInterstitialAd(adUnitId, creative, responseInfo);
        if (creative != null && !creative.isEmpty()) ad.render(context);
        deliver(ad, callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        onUserEarnedRewardListener = listener;
        present(activity);
    }

    public void earnReward() {
        if (onUserEarnedRewardListener != null) {
            onUserEarnedRewardListener.onUserEarnedReward(rewardItem);
        }
    }
}
