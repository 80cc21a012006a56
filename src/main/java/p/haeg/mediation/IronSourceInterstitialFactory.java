/*
 * Chooses the interstitial adapter from a parsed ad object. An already loaded result is parsed as
 * AdMarkupData; otherwise the ad view is parsed by an IronSourceInterstitialAd2 built from the
 * registered config. The object is stored on the params first. A JSON state selects
 * IronSourceInterstitialAd, and any other state selects IronSourceInterstitialAdapter.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceInterstitialFactory {

    @NonNull
    public AdAdapterListener createAdapter(@NonNull AdNetworkParams adNetworkParams) {
        IronSourceConfig adConfig = (IronSourceConfig) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
        BaseAdData adObject;
        Object adView;
        // isLoaded decides both the parser type and the input: getResult() when loaded,
        // getAdView() when not.
        if (adNetworkParams.isLoaded()) {
            adObject = new AdMarkupData(AdFormat.INTERSTITIAL);
            adView = adNetworkParams.getResult();
        } else {
            adObject = new IronSourceInterstitialAd2(adConfig, adNetworkParams);
            adView = adNetworkParams.getAdView();
        }
        adObject.setRef(new WeakReference<>(adView));
        adNetworkParams.setAdObject(adObject);
        if (adObject.getState() == AdMarkupType2.JSON) {
            return new IronSourceInterstitialAd(adNetworkParams);
        } else {
            return new IronSourceInterstitialAdapter(adNetworkParams);
        }
    }
}
