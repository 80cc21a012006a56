// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.mediation;

import android.util.Size;

import com.applovin.adview.AppLovinAdView;

// A loaded ad: the ad unit and creative its ad object was loaded with. The fields an ad server
// would fill (creativeId, networkName, size, nativeAd, waterfall) are public for the host to set.
public class MaxAd {
    public final String adUnitId;
    public final String creative;
    public String creativeId;
    public String networkName;
    public Size size = new Size(0, 0);
    public MaxNativeAd nativeAd;
    public MaxAdWaterfallInfo waterfall;
    // A banner's rendered view (set by MaxAdView).
    public AppLovinAdView adView;

    public MaxAd(String adUnitId, String creative) {
        this.adUnitId = adUnitId;
        this.creative = creative;
    }

    // An ad a mediated network served: MAX keeps the network adapter's own ad object with it.
    public Object mediatedAd;

    public MaxAd(String adUnitId, String networkName, Object mediatedAd) {
        this(adUnitId, null);
        this.networkName = networkName;
        this.mediatedAd = mediatedAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public Size getSize() {
        return size;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    // Not known to this stand-in.
    public String getNetworkPlacement() {
        return null;
    }

    public String getPlacement() {
        return null;
    }

    public String getDspName() {
        return null;
    }

    public String getDspId() {
        return null;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return null;
    }

    public String getAdReviewCreativeId() {
        return null;
    }
}
