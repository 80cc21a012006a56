/*
 * Watches Fyber interstitial ads. The constructor builds a feature controller for Fyber's
 * fullscreen activity, fetches the Fyber interstitial config from AdConfigManager and starts
 * loading the ad. When the ad loads, or its activity is displayed, sendWebViewEvent injects a
 * WebView script carrying the config's metadata and the event name. The target is the loader's
 * spot or the shown activity.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class FyberInterstitialAdapter extends BaseAdAdapter {

    public InterstitialNetworkConfig interstitialAd;

    public FyberInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.FYBER, NetworkUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.INTERSTITIAL, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacement(), null)), false);
        // initAdapter runs before loadAd so interstitialAd is already set when load callbacks send
        // events.
        initAdapter();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData mediatorExtraData) {
        adUnit = new FyberInterstitialAd2(loadedAd, getClassNames(), mediatorExtraData, (FyberAdLoader) getParams().getAdObject(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            sendWebViewEvent(activity, "onAdDisplayed");
        }
    }

    @Override
    public void destroy() {
        // Destroying fetches the registry config again instead of clearing it, so interstitialAd
        // stays set for any later event.
        initAdapter();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The network object is read as a FyberAdLoader; no event is sent when it or its spot is
        // missing.
        FyberAdLoader fyberAdLoader = (FyberAdLoader) getParams().getAdObject();
        if (fyberAdLoader != null && fyberAdLoader.getAdSpot() != null) {
            sendWebViewEvent(fyberAdLoader.getAdSpot(), "onAdLoaded");
        }
    }

    public final void initAdapter() {
        interstitialAd = (InterstitialNetworkConfig) AdConfigManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    public final void sendWebViewEvent(Object obj, String event) {
        // The metadata is chosen by the ad unit's network SDK with the INTERSTITIAL format, so
        // adUnit must already be bound through bindAd.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getParams().getScope(), AdObjectType.FYBER_INTERSTITIAL_WEBVIEW, obj, interstitialAd.getWebViewConfig().getActualMd(adUnit.getAdSdk(), AdFormat.INTERSTITIAL), adChecker, FyberInterstitialAdapter.class, event, null));
    }
}
