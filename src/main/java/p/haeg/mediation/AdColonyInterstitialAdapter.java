/*
 * Adapts an AdColony interstitial for monitoring. The constructor builds a feature controller tied
 * to AdColony's interstitial activity, loads the cached AdColony interstitial config and wraps the
 * ad in a MaxAdWrapper. On load it reports the ad as not verified, with the reason that validation
 * happens on display. On prepare it finds the AdColonyInterstitial inside the ad object by
 * reflection, then polls for its WebView with the configured delays and attaches the result to the
 * ad checker.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdColonyInterstitialAdapter extends BaseAdAdapter {

    public InterstitialAdConfig2 cachedAd;

    public AdColonyInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, buildAdConfig(adNetworkParams), false);
        // cachedAd is set before binding because the bindAd override reads it to build the
        // creative-id metadata.
        fetchCachedAd();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    public static AdFeatureController buildAdConfig(AdNetworkParams params) {
        AdConfig5 adFeatureCommonData = new AdConfig5(params.getEventBus(), params.getScope(), AdSdk.ADCOLONY, NetworkUtils.toSingletonList("com.adcolony.sdk.AdColonyInterstitialActivity"), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), null);
        return new AdFeatureController(adFeatureCommonData);
    }

    @Override
    public void onAdLoaded(Object adobject) {
        super.onAdLoaded(adobject);
        // The not-verified report goes out only when an ad-unit config exists. The WebView the
        // checker needs is looked up later, in onAdPrepared.
        if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportNotVerified(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.ADCOLONY,
                    getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getViewabilityTracker(),
                    getAdNetworkParams().getListener());
        }
    }

    public final void fetchCachedAd() {
        // Casts the shared adapter config for AdColony interstitials, so a config of another type
        // throws ClassCastException inside the constructor.
        cachedAd = (InterstitialAdConfig2) AdConfigManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }

    @Override
    public void destroy() {
        // Releases the wrapper created in bindAd.
        adUnit.release();
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData mediatorExtraData) {
        CreativeIdMetadata creativeInfo = new CreativeIdMetadata(format, cachedAd, AdObjectType.ADCOLONY_INTERSTITIAL_CID);
        adUnit = new MaxAdWrapper(ad, getClassNames(), mediatorExtraData, creativeInfo, getEventDispatcher());
    }

    @Override
    public void onAdPrepared(Object adObject) {
        super.onAdPrepared(adObject);

        // The config's md value is passed as the third argument of the reflective search. If no
        // AdColonyInterstitial is found, no polling starts.
        Integer retryLimit = cachedAd.getObjConfig().getMd();
        Object adColonyAd = ReflectionUtils.findInstance(AdColonyInterstitial.class, adObject, retryLimit);
        if (adColonyAd == null) {
            return;
        }
        // Taken before polling so a missing-WebView report can carry the elapsed time. For
        // example, a start at 1000 and a null result at 3500 reports 2500 ms.
        final long pollingStartTimestamp = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig = cachedAd.getDynamicPollerConfig();
        PollerConfig pollerConfig = new PollerConfig(
                dynamicPollerConfig.getInitialDelayMS(),
                dynamicPollerConfig.getTimeoutMS(),
                dynamicPollerConfig.getDelayMultiplayer(),
                getAdNetworkParams().getScope(),
                AdColonyInterstitialAdapter.class.getSimpleName(),
                "Adcolony Webview");
        // The supplier reads the WebView field by reflection on each poll. The callback attaches
        // the result to the checker even when it is null, and for null it also reports the missing
        // WebView with the elapsed time.
        DynamicPoller.Companion.create(
                pollerConfig,
                () -> (WebView) ReflectionUtils.getFieldValue(AdObjectType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, adColonyAd, cachedAd.getWebViewConfig().getMd()),
                webView -> {
                    adChecker.attachWebView(webView);
                    if (webView == null) {
                        getWebViewLoader().reportMissingWebView(adColonyAd, cachedAd.getWebViewConfig().getMd(), AdColonyInterstitialAdapter.class, "onAdDisplayed", System.currentTimeMillis() - pollingStartTimestamp);
                    }
                    return Unit.INSTANCE;
                });
    }
}
