// Stand-in for myTarget's interstitial ad (no reachable registry serves the SDK).
// Host hooks: new InterstitialAd(slotId); setListener(l); hostLoad(creative) keeps the HTML creative in
// `adBanner` and calls onLoad (an empty creative: onNoAd); hostShow(page) shows the creative in the page
// the host gives (the WebView of the ad's activity, kept in `page`) and calls onDisplay;
// hostClick/hostClose call onClick / onVideoCompleted+onDismiss.
package com.my.target.ads;

import android.webkit.WebView;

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
    public WebView page;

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

    public void hostShow(WebView page) {
        this.page = page;
        page.loadDataWithBaseURL(null, adBanner.source, "text/html", "utf-8", null);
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
