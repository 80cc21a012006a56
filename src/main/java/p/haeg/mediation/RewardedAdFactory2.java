/*
 * Builds the rewarded-ad handler for an ad served through AppLovin mediation. It wraps the
 * AppLovin rewarded adapter in an AppLovinAdResponse, stores that response on the params, and
 * picks one of three handler types based on what the response holds.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class RewardedAdFactory2 {

    @NonNull
    public AdAdapterListener createAd(@NonNull AdNetworkParams adNetworkParams) {
        AdSdkAdapter adapter = (AdSdkAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
        // The bundle key depends on the mediator SDK that loaded the ad, not on AppLovin.
        String placementField = getPlacementKey(adNetworkParams.getMediatorExtraData().getAdSdk());
        AppLovinAdResponse appLovinAdResponse = new AppLovinAdResponse(adapter, adNetworkParams.getMediatorExtraData().getAdSdk(), AdFormat.REWARDED, AdObjectType.APPLOVIN_REWARDED_OBJECT, AdObjectType.APPLOVIN_REWARDED_JSON, AdObjectType.APPLOVIN_REWARDED_CID, adNetworkParams.getMediatorExtraData().getBundleOrDefault(placementField));
        // Holds the ad view only weakly, so the response does not keep the view alive.
        appLovinAdResponse.setRef(new WeakReference<Object>(adNetworkParams.getAdView()));
        // This is set before the handler is built, so whichever handler is returned finds the
        // response on the params.
        adNetworkParams.setAdObject(appLovinAdResponse);
        // Order matters: a response with XML gets RewardedClickable even if it is also a video;
        // only a non-XML video gets RewardedWithReward; all other responses get RewardedDefault.
        if (appLovinAdResponse.hasXml()) {
            return new RewardedClickable(adNetworkParams);
        } else if (appLovinAdResponse.isVideo()) {
            return new RewardedWithReward(adNetworkParams);
        } else {
            return new RewardedDefault(adNetworkParams);
        }
    }

    public final String getPlacementKey(AdSdk networkType) {
        // ADMOB and GAM map to "zone_id"; every other SDK falls through to "placement_id".
        switch (networkType) {
            case ADMOB:
            case GAM:
                return "zone_id";
        }
        return "placement_id";
    }
}
