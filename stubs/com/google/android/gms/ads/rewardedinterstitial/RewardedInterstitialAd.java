/*
 * Stand-in for Google Mobile Ads' RewardedInterstitialAd (an AAR no reachable registry serves);
 * host hooks: see FullScreenAd. The listener given to show is kept in a field of its own type;
 * earnReward() calls whatever listener that field then holds.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;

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

    public static void load(String adUnitId, String creative, ResponseInfo responseInfo, RewardedInterstitialAdLoadCallback callback) {
        deliver(new RewardedInterstitialAd(adUnitId, creative, responseInfo), callback);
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
