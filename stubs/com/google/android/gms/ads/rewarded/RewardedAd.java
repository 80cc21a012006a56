/*
 * Stand-in for Google Mobile Ads' RewardedAd (an AAR no reachable registry serves); host hooks:
 * see FullScreenAd. The listener given to show is kept in a field of its own type, where the
 * code finds and replaces it; earnReward() calls whatever listener that field then holds.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd extends FullScreenAd {

    private final RewardItem rewardItem = new RewardItem() {
    };
    private OnUserEarnedRewardListener onUserEarnedRewardListener;

    private RewardedAd(String adUnitId, String creative, ResponseInfo responseInfo) {
        super(adUnitId, creative, responseInfo);
    }

    public static void load(String adUnitId, String creative, ResponseInfo responseInfo, RewardedAdLoadCallback callback) {
        deliver(new RewardedAd(adUnitId, creative, responseInfo), callback);
    }

    /** An ad another network served through Google's mediation: the adapter holds the network's ad. */
    public static void load(String adUnitId, Object mediationAdapter, ResponseInfo responseInfo, RewardedAdLoadCallback callback) {
        deliverMediated(new RewardedAd(adUnitId, null, responseInfo), mediationAdapter, callback);
    }

    public RewardItem getRewardItem() {
        return rewardItem;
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
