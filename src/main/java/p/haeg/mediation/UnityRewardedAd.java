/*
 * Adapter for rewarded ads from AdSdk.UNITY. The constructor builds the feature controller and
 * player, fetches the rewarded adapter config, then binds the ad view. When an ad activity is
 * displayed, the adapter publishes player data and schedules a WebView script injection whose
 * markup comes from that config. Loaded ads are reported as not verified, with validation deferred
 * to display, and rewardedAd must be set by loadUnityAd before trackDisplay runs.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class UnityRewardedAd extends BaseAdAdapter {

    public RewardedConfig4 rewardedAd;

    public UnityRewardedAd(@NonNull AdNetworkParams adParams) {
        super(adParams, createAdInfo(adParams), false);
        // Must run before bindAd and before any display tracking, because trackDisplay reads the
        // WebView config from rewardedAd.
        loadUnityAd();
        bindAd(adParams.getAdView(), adParams.getMediatorExtraData(), AdFormatType.REWARDED_AD_HTML, null);
    }

    /**
     * Static so it can be evaluated inside the super call. It wraps an AdConfig5 built from the
     * event bus, scope, mediator SDK and ad unit id taken from the params, two activity class
     * names, and the player from createPlayer.
     */
    public static AdFeatureController createAdInfo(AdNetworkParams adParams) {
        return new AdFeatureController(new AdConfig5(
                adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.UNITY,
                NetworkUtils.toStringList(new String[]{
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"}),
                AdFormat.REWARDED,
                adParams.getMediatorExtraData().getSdk(),
                adParams.getMediatorExtraData().getAdUnitId(),
                createPlayer(adParams)
        ));
    }

    /**
     * Static for the same reason as createAdInfo. It builds a UnityVideoVolumeProvider for MRAID
     * rewarded ads, given the default and main coroutine dispatchers and PlayerConfigOwner.AD.
     */
    public static p.haeg.mediation.AdRenderer createPlayer(AdNetworkParams adParams) {
        return new p.haeg.mediation.UnityVideoVolumeProvider(new PlayerParams(
                AdSdk.UNITY,
                AdFormat.REWARDED,
                AdMarkupType2.MRAID,
                adParams.getScope(),
                AdObjectType.UNCACHEABLE,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }

    public final void trackDisplay(Activity activity) {
        WebViewJsInjector webViewJsInjector = new WebViewJsInjector(
                getAdParams().getScope(),
                AdObjectType.UNITY_REWARDED_WEBVIEW,
                activity,
                rewardedAd.getWvConfig().getActualMd(adUnit.getAdSdk(), AdFormat.REWARDED),
                adChecker,
                UnityRewardedAd.class,
                "onAdDisplayed",
                null
        );
        getWebViewLoader().scheduleLoad(webViewJsInjector);
    }

    @Override
    public void reset() {
        loadUnityAd();
        adUnit.stop();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Skipped when there is no ad unit config. Otherwise the ad is reported as not verified
        // with reason AD_VALIDATED_ON_DISPLAY.
        if (getAdParams().getAdUnitConfig() != null) {
            getAdParams().getAdUnitConfig().reportNotVerified(
                    getAdParams().getMediatorExtraData().getSdk(),
                    AdFormat.REWARDED,
                    AdSdk.UNITY,
                    getAdParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdParams().getViewabilityTracker(),
                    getAdParams().getListener()
            );
        }
    }

    public final void loadUnityAd() {
        // The cast throws ClassCastException if the manager returns an adapter of another type.
        rewardedAd = (RewardedConfig4) AdConfigManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity skips both the event and the script injection.
        if (activity != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
            trackDisplay(activity);
        }
    }

    @Override
    public void bindAd(Object o, MediatorExtraData mediatorExtraData) {
        BaseAdData streamInfo;
        // If the ad object is not a BaseAdData, the cast fails, the error is logged, and adUnit
        // keeps its previous value.
        try {
            streamInfo = (BaseAdData) getAdParams().getAdObject();
        } catch (Exception e) {
            Logger2.logException(e);
            return;
        }
        adUnit = new UnityRewardedAd2(o, getClassNames(), mediatorExtraData, getEventDispatcher(), streamInfo, getAdParams().isLoaded());
    }
}
