// Stand-in for myTarget's rewarded ad (no reachable registry serves the SDK).
// Host hooks: new RewardedAd(slotId); setListener(l); hostLoad(creative) keeps the HTML creative in
// `adBanner` and calls onLoad (an empty creative: onNoAd); hostShow/hostClick/hostClose call
// onDisplay / onClick / onReward+onDismiss.
package com.my.target.ads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.AdBanner;
import com.my.target.common.models.IAdLoadingError;

public class RewardedAd extends BaseAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }

    private RewardedAdListener listener;

    public RewardedAd(int slotId) {
        super(slotId);
    }

    public RewardedAdListener getListener() {
        return listener;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            listener.onNoAd(() -> "no ad", this);
            return;
        }
        adBanner = new AdBanner(creative);
        listener.onLoad(this);
    }

    public void hostShow() {
        listener.onDisplay(this);
    }

    public void hostClick() {
        listener.onClick(this);
    }

    public void hostClose() {
        listener.onReward(new Reward("default"), this);
        listener.onDismiss(this);
    }
}
