// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

// The banner view: a loaded creative (HTML) is rendered in an AppLovinAdView child, which the ad keeps.
public class MaxAdView extends FrameLayout {
    public final String adUnitId;
    public final MaxAdViewImpl impl = new MaxAdViewImpl();
    public String creative;
    public MaxAd ad;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        impl.adListener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        ad = new MaxAd(adUnitId, creative);
        ad.adView = new AppLovinAdView(getContext(), creative);
        removeAllViews();
        addView(ad.adView);
        if (impl.adListener != null) impl.adListener.onAdLoaded(ad);
    }

    // A banner a mediated network served: the network's own view (if it has one) is shown in this view.
    public void loadMediated(MaxAd served, View networkView) {
        ad = served;
        removeAllViews();
        if (networkView != null) addView(networkView);
        if (impl.adListener != null) impl.adListener.onAdLoaded(ad);
    }

    public void show() {
        if (impl.adListener != null) impl.adListener.onAdDisplayed(ad);
    }

    public void click() {
        if (impl.adListener != null) impl.adListener.onAdClicked(ad);
    }

    public void close() {
        if (impl.adListener != null) impl.adListener.onAdHidden(ad);
    }
}
