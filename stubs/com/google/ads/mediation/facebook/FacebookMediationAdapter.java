/*
 * Stand-in for Google Mobile Ads' Meta Audience Network mediation adapter (an AAR no reachable registry serves):
 * it holds the Meta rewarded video ad it loaded (the host gives it); a Google ad loaded through it keeps the adapter.
 */
package com.google.ads.mediation.facebook;

import com.facebook.ads.RewardedVideoAd;

public class FacebookMediationAdapter {

    private final RewardedVideoAd rewardedAd;

    public FacebookMediationAdapter(RewardedVideoAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
