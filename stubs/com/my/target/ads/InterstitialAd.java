// Stand-in for myTarget's interstitial ad (no reachable registry serves the SDK).
// Host hooks: new InterstitialAd(slotId); setListener(l); hostLoad(creative) keeps the HTML creative in
// `adBanner` and calls onLoad (an empty creative: onNoAd); hostShow/hostClick/hostClose call
// onDisplay / onClick / onVideoCompleted+onDismiss.
package com.my.target.ads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.AdBanner;
import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd extends BaseAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId) {
        super(slotId);
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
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
        listener.onVideoCompleted(this);
        listener.onDismiss(this);
    }
}
