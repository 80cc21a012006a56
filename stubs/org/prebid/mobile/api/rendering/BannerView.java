// Stand-in for Prebid Mobile's banner view (no reachable registry serves the SDK).
// Host hooks: new BannerView(configId, width, height, eventHandler); setBannerListener(l);
// hostLoad(creative) keeps the creative in `bidResponse` and calls onAdLoaded (an empty creative:
// onAdFailed); hostShow/hostClick/hostClose call onAdDisplayed / onAdClicked / onAdClosed.
// hostLoad(creative, page) also renders the creative in the host's WebView, kept in `page` (the view's ad page).
package org.prebid.mobile.api.rendering;

import android.webkit.WebView;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;

public class BannerView {
    public final String configId;
    public final AdUnitConfiguration adUnitConfiguration;
    public final BannerEventHandler eventHandler;
    private BidResponse bidResponse;
    private BannerViewListener bannerViewListener;
    private WebView page;

    public BannerView(String configId, int width, int height, BannerEventHandler eventHandler) {
        this.configId = configId;
        this.adUnitConfiguration = new AdUnitConfiguration(width, height);
        this.eventHandler = eventHandler;
    }

    public void setBannerListener(BannerViewListener listener) {
        this.bannerViewListener = listener;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            bannerViewListener.onAdFailed(this, new AdException("No bids", "no bid for " + configId));
            return;
        }
        bidResponse = new BidResponse(creative, adUnitConfiguration);
        bannerViewListener.onAdLoaded(this);
    }

    public void hostLoad(String creative, WebView page) {
        this.page = page;
        page.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        hostLoad(creative);
    }

    public void hostShow() {
        bannerViewListener.onAdDisplayed(this);
    }

    public void hostClick() {
        bannerViewListener.onAdClicked(this);
    }

    public void hostClose() {
        bannerViewListener.onAdClosed(this);
    }
}
