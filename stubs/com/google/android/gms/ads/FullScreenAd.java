/*
 * Stand-in for Google Mobile Ads (an AAR no reachable registry serves): the common part of its
 * full-screen ads (InterstitialAd, AdManagerInterstitialAd, RewardedAd, RewardedInterstitialAd).
 * Host hooks, the same on every full-screen ad:
 *   XAd.load(adUnitId, creative, responseInfo, loadCallback) loads an ad from the creative (HTML,
 *     VAST or JSON) the host gives, kept in the field "creative"; the callback gets onAdLoaded, or
 *     onAdFailedToLoad when the creative is null or empty (no fill);
 *   XAd.load(adUnitId, mediationAdapter, responseInfo, loadCallback) (interstitial, rewarded): an ad another
 *     network served through Google's mediation; the adapter (com.google.ads.mediation.*) holds that network's
 *     loaded ad and is kept in the field "mediationAdapter"; the callback gets onAdLoaded; shown, an adapter that
 *     is a MediationRewardedAd has its network show the ad (in the network's activity) instead of AdActivity,
 *     and the callbacks hear it shown as the network opens it;
 *   show(activity[, rewardListener]) shows it: starts AdActivity (which shows the page) from the activity; once
 *     AdActivity is resumed, onAdShowedFullScreenContent, onAdImpression (a second show gives onAdFailedToShowFullScreenContent);
 *     when AdActivity finishes, the ad is closed;
 *   click() and close() play the user's tap and dismissal (onAdClicked, onAdDismissedFullScreenContent);
 *   earnReward() (rewarded formats) hands the reward to the listener given to show.
 * Callbacks run on the caller's thread.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.ads.mediation.MediationRewardedAd;

import java.util.function.Consumer;

public abstract class FullScreenAd {

    private final String adUnitId;
    final String creative;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;
    /** The ad AdActivity shows. */
    static FullScreenAd showing;
    /** The ad's page: a WebView holding the creative, made when AdActivity shows it. */
    WebView page;
    /**
     * The mediation adapter that served the ad when another network did (null when Google's own demand did);
     * it holds that network's ad.
     */
    Object mediationAdapter;

    protected FullScreenAd(String adUnitId, String creative, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.creative = creative;
        this.responseInfo = responseInfo;
    }

    protected static <T extends FullScreenAd> void deliver(T ad, AdLoadCallback<T> callback) {
        String creative = ((FullScreenAd) ad).creative;
        if (creative == null || creative.isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError("No fill."));
        } else {
            callback.onAdLoaded(ad);
        }
    }

    /** Delivers an ad that a mediation adapter loaded from its network (it holds the network's ad). */
    protected static <T extends FullScreenAd> void deliverMediated(T ad, Object mediationAdapter, AdLoadCallback<T> callback) {
        ((FullScreenAd) ad).mediationAdapter = mediationAdapter;
        callback.onAdLoaded(ad);
    }

    /** Renders the creative in the ad's page. */
    protected void render(Context context) {
        page = new WebView(context);
        page.loadDataWithBaseURL(null, creative, "text/html", "UTF-8", null);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void present(Activity activity) {
        if (shown) {
            dispatch(callback -> callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown.")));
            return;
        }
        shown = true;
        if (mediationAdapter instanceof MediationRewardedAd) {
            ((MediationRewardedAd) mediationAdapter).showAd(activity);
            displayed();
            return;
        }
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    /** AdActivity is on screen: the ad showed. */
    void displayed() {
        dispatch(FullScreenContentCallback::onAdShowedFullScreenContent);
        dispatch(FullScreenContentCallback::onAdImpression);
    }

    public void click() {
        dispatch(FullScreenContentCallback::onAdClicked);
    }

    public void close() {
        dispatch(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    /** Calls the callback set at this moment, if any (the code swaps callbacks between events). */
    private void dispatch(Consumer<FullScreenContentCallback> event) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            event.accept(callback);
        }
    }
}
