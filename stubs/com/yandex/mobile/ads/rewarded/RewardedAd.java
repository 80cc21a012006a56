// Stand-in for Yandex's rewarded ad (no reachable registry serves the SDK).
// Host hooks: new RewardedAd(adUnitId, rewardAmount, rewardType); hostLoad(creative, loadListener) keeps
// the creative in `creative` and calls onAdLoaded (an empty creative: onAdFailedToLoad);
// hostShow/hostClick/hostClose call onAdShown+onAdImpression / onAdClicked / onRewarded+onAdDismissed.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequestError;

public class RewardedAd {
    public final String adUnitId;
    public final int rewardAmount;
    public final String rewardType;
    public String creative;
    public RewardedAdEventListener eventListener;

    public RewardedAd(String adUnitId, int rewardAmount, String rewardType) {
        this.adUnitId = adUnitId;
        this.rewardAmount = rewardAmount;
        this.rewardType = rewardType;
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.eventListener = listener;
    }

    public AdInfo getInfo() {
        return new AdInfo(adUnitId);
    }

    public void hostLoad(String creative, RewardedAdLoadListener loadListener) {
        if (creative == null || creative.isEmpty()) {
            loadListener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL, adUnitId));
            return;
        }
        this.creative = creative;
        loadListener.onAdLoaded(this);
    }

    public void hostShow() {
        eventListener.onAdShown();
        eventListener.onAdImpression(null);
    }

    public void hostClick() {
        eventListener.onAdClicked();
    }

    /**
     * Every close here pays the reward and then dismisses, whether or not the ad was watched; the
     * Yandex SDK calls onRewarded only once the user has earned the reward.
     */
    public void hostClose() {
        eventListener.onRewarded(new Reward() {
            @Override
            public int getAmount() {
                return rewardAmount;
            }

            @Override
            public String getType() {
                return rewardType;
            }
        });
        eventListener.onAdDismissed();
    }
}
