package p.haeg.mediation;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Listener for AdColony banners: checks the filled AdColonyAdView through the AdColony banner
 * accessor, which reads the banner's data with the ADCOLONY/BANNER config.
 */
public class AdColonyBannerListener extends BaseAdAdapter {

    /**
     * The banner's container, which the holder sets on the params before building this listener.
     */
    public final ViewGroup container;

    public AdColonyBannerListener(@NonNull AdNetworkParams params) {
        super(params, new AdFeatureController(new AdConfig5(params.getEventBus(),
                params.getScope(),
                AdSdk.ADCOLONY,
                Collections.emptyList(),
                AdFormat.BANNER,
                params.getMediatorExtraData().getSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null)), false);
        container = params.getContainer();
        bindAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(Object adObject, MediatorExtraData mediatorExtraData) {
        adUnit = new AdColonyBannerAdapter(adObject, container, mediatorExtraData);
    }

    // The filled banner view holds the ad's page: its WebView goes to the checker.
    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        if (adObject instanceof View) {
            adChecker.attachWebView(WebViewUtils.findWebView((View) adObject));
        }
    }
}
