/*
 * Wraps an AppLovin interstitial in an AppLovinAdResponse, loads its data from the ad view in the
 * params, then picks the controller that will track it.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ApplovinInterstitialFactory {

    @NonNull
    public AdAdapterListener createInterstitial(AdNetworkParams params) {
        InterstitialAdapterConfig adapter = (InterstitialAdapterConfig) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
        // AdMob and GAM carry the AppLovin placement under zone_id, and other mediators under
        // placement_id; for example, ADMOB reads the bundle key zone_id.
        String key = getPlacementKey(params.getMediatorExtraData().getSdk());

        AppLovinAdResponse appLovinAd = new AppLovinAdResponse(adapter, params.getMediatorExtraData().getSdk(), AdFormat.INTERSTITIAL, AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, AdObjectType.APPLOVIN_INTERSTITIAL_JSON, AdObjectType.APPLOVIN_INTERSTITIAL_CID, params.getMediatorExtraData().getBundleOrDefault(key));
        appLovinAd.setRef(new WeakReference<Object>(params.getAdView()));
        // The response goes into params as the ad object, so the chosen controller receives the
        // parsed response.
        params.setAdObject(appLovinAd);
        AdAdapterListener adController;
        // XML content takes precedence over video, and anything else goes to the plain AppLovin
        // controller.
        if (appLovinAd.hasXml()) {
            adController = new VastInterstitialHandler(params);
        } else if (appLovinAd.isVideo()) {
            adController = new InterstitialAdController(params);
        } else {
            adController = new ApplovinInterstitialController(params);
        }

        return adController;
    }

    public final String getPlacementKey(AdSdk mediatorType) {
        switch (mediatorType) {
            case ADMOB:
            case GAM:
                return "zone_id";
            default:
                return "placement_id";
        }
    }
}
