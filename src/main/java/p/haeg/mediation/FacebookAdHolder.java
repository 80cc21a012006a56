/*
 * Verifies Facebook Audience Network rewarded video ads. The constructor builds rewarded ad data
 * with a JSON player tracker, loads the Facebook rewarded config from the registry, and then binds
 * the ad view to a FacebookRewardedAdWrapper. Results come from that wrapper's holder as JSON. The
 * ad object is taken directly when it already has the right type, or else found by reflection
 * using a path from the config.
 */
package p.haeg.mediation;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookAdHolder extends BaseAdVerifier {

    /**
     * Classes that must be loadable for this verifier to work; findAdObject checks them before any
     * lookup.
     */
    public static final List<String> requiredClasses = new ArrayList<>();

    static {
        requiredClasses.add("com.facebook.ads.RewardedVideoAd");
        requiredClasses.add("com.facebook.ads.AudienceNetworkActivity");
    }

    public RewardedConfig6 rewardedConfig;

    public FacebookAdHolder(@NonNull AdNetworkParams networkParams) {
        super(
                networkParams,
                new AdFeatureController(
                        new AdConfig5(
                                networkParams.getEventBus(),
                                networkParams.getScope(),
                                AdSdk.FACEBOOK,
                                requiredClasses,
                                AdFormat.REWARDED,
                                networkParams.getMediatorExtraData().getSdk(),
                                networkParams.getMediatorExtraData().getPlacement(),
                                new AdEventTracker(
                                        new PlayerParams(
                                                AdSdk.FACEBOOK,
                                                AdFormat.REWARDED,
                                                AdMarkupType2.JSON,
                                                networkParams.getScope(),
                                                AdObjectType.UNCACHEABLE,
                                                Dispatchers.getDefault(),
                                                Dispatchers.getMain(),
                                                FacebookAdHolder.class.getSimpleName() + "_AudioTrack",
                                                PlayerConfigOwner.AD,
                                                null
                                        )
                                )
                        )
                )
        );
        // The config must be loaded before findAdObject runs, since that method dereferences
        // rewardedConfig.
        loadRewardedConfig();
        onAdReady(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    @Override
    public void attachAd(Object adObject, MediatorExtraData adUnit) {
        // Sets networkAdapter to a wrapper holding the ad object, the required classes, the
        // mediator data and the event dispatcher.
        networkAdapter = new FacebookRewardedAdWrapper(adObject, getClassNames(), adUnit, getEventDispatcher());
    }

    @Nullable
    @Override
    public JSONObject parseResult(@NonNull Object adObject) {
        AdDataHolder holder = networkAdapter.getAdInfo();
        if (holder == null) {
            return null;
        }
        Object data = holder.getData();
        // The holder's data is cast to JSONObject; a null holder or null data gives null.
        return data != null ? (JSONObject) data : null;
    }

    public final void loadRewardedConfig() {
        rewardedConfig = (RewardedConfig6) AdConfigManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public Object findAdObject(@Nullable Object nativeAd, @Nullable String eventName) {
        // Unless both Facebook classes are present, no lookup is attempted.
        if (!hasAvailableClass(requiredClasses)) {
            return null;
        }

        // An ad that already is a RewardedVideoAd is used as is. Anything else is searched by
        // reflection with the config's path for the mediating SDK and the rewarded format.
        if (nativeAd instanceof RewardedVideoAd) {
            return nativeAd;
        }

        return ReflectionUtils.findObject(
                AdObjectType.FACEBOOK_REWARDED_VIDEO_OBJECT,
                RewardedVideoAd.class,
                nativeAd,
                rewardedConfig.getGenericDetailsConfig().getActualMd(networkAdapter.getAdSdk(), AdFormat.REWARDED)
        );
    }

    @Override
    public void onAdPrepared(@Nullable Object eventObject) {
        super.onAdPrepared(eventObject);
        // After the parent handles the data, publishes the player-data-ready event with the main
        // looper as its payload.
        getEventDispatcher().publish(
                AdEvent.ON_AD_PLAYER_DATA_READY,
                Looper.getMainLooper()
        );
    }

    @Nullable
    @Override
    public Object extractAd(@Nullable Object adObject) {
        // Always null: no ad is extracted here.
        return null;
    }
}
