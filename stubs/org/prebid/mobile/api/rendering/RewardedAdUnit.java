// Stand-in for Prebid Mobile's rewarded ad unit (no reachable registry serves the SDK).
// Host hooks: new RewardedAdUnit(configId, eventHandler); setRewardedAdUnitListener(l); hostLoad(creative)
// keeps the creative in `bidResponse` and calls onAdLoaded (an empty creative: onAdFailed);
// hostShow/hostClick/hostClose call onAdDisplayed / onAdClicked / onUserEarnedReward+onAdClosed.
// `interstitialAdUnitState` follows these steps.
// hostLoad(creative, page) also renders the creative in the host's WebView, kept in `page` (the ad's page).
package org.prebid.mobile.api.rendering;

import android.webkit.WebView;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;

public class RewardedAdUnit {
    public final String configId;
    public final RewardedEventHandler eventHandler;
    private String interstitialAdUnitState = "READY_FOR_LOAD";
    private BidResponse bidResponse;
    private RewardedAdUnitListener listener;
    private WebView page;

    public RewardedAdUnit(String configId, RewardedEventHandler eventHandler) {
        this.configId = configId;
        this.eventHandler = eventHandler;
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener listener) {
        this.listener = listener;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            listener.onAdFailed(this, new AdException("No bids", "no bid for " + configId));
            return;
        }
        bidResponse = new BidResponse(creative, null);
        interstitialAdUnitState = "READY_TO_DISPLAY_PREBID";
        listener.onAdLoaded(this);
    }

    public void hostLoad(String creative, WebView page) {
        this.page = page;
        page.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        hostLoad(creative);
    }

    public void hostShow() {
        interstitialAdUnitState = "SHOWN";
        listener.onAdDisplayed(this);
    }

    public void hostClick() {
        listener.onAdClicked(this);
    }

    public void hostClose() {
        interstitialAdUnitState = "READY_FOR_LOAD";
        listener.onUserEarnedReward(this);
        listener.onAdClosed(this);
    }
}
