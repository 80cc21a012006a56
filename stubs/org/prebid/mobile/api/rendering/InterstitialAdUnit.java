// Stand-in for Prebid Mobile's interstitial ad unit (no reachable registry serves the SDK).
// Host hooks: new InterstitialAdUnit(context, configId, eventHandler); setInterstitialAdUnitListener(l);
// hostLoad(creative) keeps the creative in `bidResponse` and calls onAdLoaded (an empty creative:
// onAdFailed); hostShow opens `dialog` and calls onAdDisplayed; hostClick calls onAdClicked; hostClose
// (also the dialog's close button) calls onAdClosed. `interstitialAdUnitState` follows these steps.
// hostLoad(creative, page) also renders the creative in the host's WebView, kept in `page` (the ad's page).
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.webkit.WebView;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog;

public class InterstitialAdUnit {
    public final String configId;
    public final InterstitialEventHandler eventHandler;
    private final Context context;
    private String interstitialAdUnitState = "READY_FOR_LOAD";
    private BidResponse bidResponse;
    private InterstitialAdUnitListener listener;
    public AdInterstitialDialog dialog;
    private WebView page;

    public InterstitialAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        this.context = context;
        this.configId = configId;
        this.eventHandler = eventHandler;
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) {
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
        dialog = new AdInterstitialDialog(context, this::hostClose);
        interstitialAdUnitState = "SHOWN";
        listener.onAdDisplayed(this);
    }

    public void hostClick() {
        listener.onAdClicked(this);
    }

    public void hostClose() {
        interstitialAdUnitState = "READY_FOR_LOAD";
        listener.onAdClosed(this);
    }
}
