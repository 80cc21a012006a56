/*
 * Builds the loader for a Fyber rewarded ad. It reads the spot identifier from the mediator bundle
 * and parses the ad view with a FyberAdLoader set up with rewarded reflection ids. It then stores
 * that parser on the params and returns a video or non-video loader depending on what was parsed.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberLoaderFactory {
    public final RewardedConfig5 adapter;

    public FyberLoaderFactory() {
        adapter = (RewardedConfig5) AdConfigManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @NonNull
    public AdAdapterListener createLoader(@NonNull AdNetworkParams params) {
        AdAdapterListener loader;

        BaseAdNetworkConfig config = (BaseAdNetworkConfig) AdConfigManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
        String key = getPlacementKey(params.getMediatorExtraData().getSdk());
        // The bundle key depends on the mediator. Under MAX the value is read from "placement_id",
        // and under any other mediator from "spotId".
        String str = params.getMediatorExtraData().getBundleOrDefault(key);
        FyberReflectionIds fyberReflectionIds = new FyberReflectionIds(
                AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                AdObjectType.FYBER_REWARDED_CID,
                AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                AdObjectType.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                AdObjectType.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                AdObjectType.FYBER_REWARDED_VAST_TAG,
                AdObjectType.FYBER_REWARDED_VAST_ESCAPED_TAG,
                AdObjectType.FYBER_REWARDED_HTML_VIEW_TAG,
                AdObjectType.FYBER_REWARDED_TNS_RESPONSE
        );
        FyberAdLoader fyberRLoader = new FyberAdLoader(
                config,
                params.getMediatorExtraData().getSdk(),
                AdFormat.REWARDED,
                str,
                fyberReflectionIds
        );
        fyberRLoader.setRef(new WeakReference<>(params.getAdView()));

        // The parser is set on the params before either loader is constructed from them.
        params.setAdObject(fyberRLoader);
        // Video ads get FyberReadyLoader, and every other result gets FyberRewardedAd2.
        if (fyberRLoader.isVideoAd()) {
            loader = new FyberReadyLoader(params);
        } else {
            loader = new FyberRewardedAd2(params);
        }
        return loader;
    }

    public final String getPlacementKey(AdSdk sdk) {
        switch (sdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}
