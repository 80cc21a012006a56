/*
 * The verification listener for a loaded Facebook or Mintegral banner view. The Mintegral banner
 * holder builds it with Mintegral as the ad's SDK; the Facebook banner handler builds it under the
 * mediator that loaded the Facebook banner. It binds the view to that network's wrapper, and the
 * base adapter checks the view's WebView and URLs.
 */
package p.haeg.mediation;

import android.view.View;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class BannerAdLoader extends BaseAdAdapter {

    public BannerAdLoader(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), networkOf(adNetworkParams.getMediatorExtraData()), Collections.emptyList(), AdFormat.BANNER, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacement(), null)), false);
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData adNetworkEvent) {
        if (networkOf(adNetworkEvent) == AdSdk.MINTEGRAL) {
            adUnit = new MintegralBannerAd(ad, adNetworkEvent, (BannerAdWrapper) AdConfigManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.BANNER));
        } else {
            adUnit = new FacebookBannerAdapter(ad, adNetworkEvent);
        }
    }

    // The loaded banner view holds the ad's page: its WebView goes to the checker.
    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        if (adObject instanceof View) {
            adChecker.attachWebView(WebViewUtils.findWebView((View) adObject));
        }
    }

    private static AdSdk networkOf(@NonNull MediatorExtraData adNetworkEvent) {
        return adNetworkEvent.getSdk() == AdSdk.MINTEGRAL ? AdSdk.MINTEGRAL : AdSdk.FACEBOOK;
    }
}
