/*
 * Stand-in for Google Mobile Ads' BaseAdView, the banner view behind AdView and AdManagerAdView
 * (an AAR no reachable registry serves).
 * Host hooks: setAdUnitId / setAdSize as in the SDK; loadAd(creative, responseInfo) loads the
 * creative (HTML) the host gives: kept in the field "creative" and rendered in a WebView child,
 * then the AdListener gets onAdLoaded and onAdImpression (onAdFailedToLoad when the creative is
 * null or empty); loadAd(mediationAdapter, responseInfo): a banner another network served through
 * Google's mediation, the adapter (holding that network's ad) kept in the field "mediationAdapter" and
 * the network's view it gives (a MediationBannerAd) shown as the banner's child;
 * click() gives onAdClicked and onAdOpened; close() gives onAdClosed.
 * Callbacks run on the caller's thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.mediation.MediationBannerAd;

import java.util.function.Consumer;

public abstract class BaseAdView extends ViewGroup {

    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;
    private String creative;
    private ResponseInfo responseInfo;
    /** The mediation adapter that served the banner when another network did; it holds that network's ad. */
    private Object mediationAdapter;

    protected BaseAdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(String creative, ResponseInfo responseInfo) {
        removeAllViews();
        if (creative == null || creative.isEmpty()) {
            dispatch(listener -> listener.onAdFailedToLoad(new LoadAdError("No fill.")));
            return;
        }
        this.creative = creative;
        this.responseInfo = responseInfo;
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
        dispatch(AdListener::onAdLoaded);
        dispatch(AdListener::onAdImpression);
    }

    /** A banner another network served through Google's mediation: the adapter holds the network's ad (its view). */
    public void loadAd(Object mediationAdapter, ResponseInfo responseInfo) {
        removeAllViews();
        this.mediationAdapter = mediationAdapter;
        this.responseInfo = responseInfo;
        View networkView = mediationAdapter instanceof MediationBannerAd
                ? ((MediationBannerAd) mediationAdapter).getView() : null;
        if (networkView != null) {
            addView(networkView);
        }
        dispatch(AdListener::onAdLoaded);
        dispatch(AdListener::onAdImpression);
    }

    public void click() {
        dispatch(AdListener::onAdClicked);
        dispatch(AdListener::onAdOpened);
    }

    public void close() {
        dispatch(AdListener::onAdClosed);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    /** Calls the listener set at this moment, if any (the code swaps listeners between events). */
    private void dispatch(Consumer<AdListener> event) {
        AdListener listener = adListener;
        if (listener != null) {
            event.accept(listener);
        }
    }
}
