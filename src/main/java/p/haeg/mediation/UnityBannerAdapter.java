/*
 * A banner adapter for Unity ads. It takes the Unity banner config parser from AdConfigManager,
 * wraps bound ads in UnityBannerNetwork, and when an ad loads it finds the ad's WebView through reflection,
 * checks it, and collects its URLs in the background against the blocked-URL check. The
 * constructor passes base data built with the banner format and the mediator's SDK and placement.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class UnityBannerAdapter extends BaseAdAdapter {

    public AdConfigParser bannerManager;

    public UnityBannerAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.UNITY, Collections.emptyList(), AdFormat.BANNER, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacement(), null)), false);
        // bannerManager is fetched before loadAd runs with the ad view and the mediator data.
        initManager();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, new AdCallbackConfig());
    }

    @Override
    public void destroy() {
        // destroy fetches bannerManager again from the registry instead of clearing it.
        initManager();
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData adNetworkEvent) {
        adUnit = new UnityBannerNetwork(ad, adNetworkEvent, bannerManager);
    }

    @Override
    public void onAdLoaded(Object creativeAdObject) {
        super.onAdLoaded(creativeAdObject);
        // The WebView md comes from config for this ad unit's SDK type and the banner format. In
        // the callback the resolved view is checked first, and then URLs are collected from the
        // creative object.
        ReflectionUtils.resolveWebView(AdObjectType.UNITY_BANNER_WEBVIEW, WebView.class, creativeAdObject, bannerManager.getWebViewConfig().getActualMd(adUnit.getAdSdk(), AdFormat.BANNER), view -> {
            adChecker.attachWebView(view);
            UrlListParser.collectUrlsAsync(creativeAdObject, bannerManager.getUrlsConfig().getActualMd(adUnit.getAdSdk(), AdFormat.BANNER), this::isBlockedByUrls);
        });

    }

    public final void initManager() {
        bannerManager = (AdConfigParser) AdConfigManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
    }

}
