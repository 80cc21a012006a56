/*
 * Creates the listener that tracks an interstitial from the AdSdk.FYBER network. createFyberAd
 * reads that network's interstitial config and builds a FyberAdLoader with the mediator's spot id
 * and the reflection ids for interstitial objects. It parses the original ad view, then swaps the
 * loader into adParams in place of the view, so the adapter chosen afterwards sees the loader.
 * Whether the ad is a video decides between the video and the plain interstitial adapter.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InterstitialAdBuilder {

    public @NonNull AdAdapterListener createFyberAd(@NonNull AdNetworkParams adParams) {
        AdConfigManager adConfig = AdConfigManager.getInstance();
        BaseAdNetworkConfig config = (BaseAdNetworkConfig) adConfig.getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
        FyberAdLoader fyberInterstitialAd = new FyberAdLoader(config, adParams.getMediatorExtraData().getSdk(), AdFormat.INTERSTITIAL, adParams.getMediatorExtraData().getBundleOrDefault(getSpotKey(adParams.getMediatorExtraData().getSdk())), new FyberReflectionIds(AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdObjectType.FYBER_INTERSTITIAL_CID, AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT, AdObjectType.FYBER_INTERSTITIAL_VAST_TAG, AdObjectType.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG, AdObjectType.FYBER_INTERSTITIAL_HTML_VIEW_TAG, AdObjectType.FYBER_INTERSTITIAL_TNS_RESPONSE));
        // The weak reference is taken from the original view held in adParams; the loader becomes the
        // ad object that the Fyber handler reads.
        fyberInterstitialAd.setRef(new WeakReference<>(adParams.getAdView()));
        adParams.setAdObject(fyberInterstitialAd);
        return fyberInterstitialAd.isVideoAd() ? new FyberInterstitialAd3(adParams) : new FyberInterstitialAdapter(adParams);
    }

    // Key under which the mediator stores the Fyber spot id
    public final String getSpotKey(AdSdk adNetwork) {
        // The MAX mediator uses "placement_id" and every other mediator falls to "spotId". A null
        // adNetwork makes the enum switch throw NullPointerException.
        switch (adNetwork) {
            case MAX: {
                return "placement_id";
            }
            default: {
                return "spotId";
            }
        }
    }
}
