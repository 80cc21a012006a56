/* Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback (an AAR no reachable registry serves). */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
