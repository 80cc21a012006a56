/*
 * Tracks a Chartboost rewarded ad shown as VAST video. The constructor builds a feature controller
 * with the Chartboost activity names to watch and an ExoPlayer-based renderer, fetches the
 * Chartboost rewarded config, and calls onAdReady with the mediator data. onAdProviderReady wraps
 * a given ad object in a network handler. When the ad activity appears, the player's SurfaceView
 * is published on the event bus and a WebView JS injection is scheduled with the config's VAST
 * setting.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedAd2 extends AbstractAdSession {

    public ChartboostRewardedAdapter rewardedAd;

    public ChartboostRewardedAd2(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, buildParams(adNetworkParams));
        // Fetched first so that rewardedAd is set before any display callback reads its WebView
        // config.
        loadRewardedAd();
        onAdReady(null, adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Static because it is evaluated inside the super(...) call, where instance members cannot yet
     * be used.
     */
    public static AdFeatureController buildParams(AdNetworkParams adNetingParams) {
        return new AdFeatureController(
                new AdConfig5(
                        adNetingParams.getEventBus(),
                        adNetingParams.getScope(),
                        AdSdk.CHARTBOOST,
                        NetworkUtils.toStringList(new String[]{"com.chartboost.sdk.view.CBImpressionActivity", "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"}),
                        AdFormat.REWARDED,
                        adNetingParams.getMediatorExtraData().getMediatorSdk(),
                        adNetingParams.getMediatorExtraData().getAdUnitId(),
                        buildPlayer(adNetingParams)
                )
        );
    }

    public static AdRenderer buildPlayer(AdNetworkParams adNetingParams) {
        return new ExoPlayerTracker(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdMarkupType2.VAST,
                adNetingParams.getScope(),
                AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null)
        );
    }


    public final void loadRewardedAd() {
        // The cast requires the manager to hold a ChartboostRewardedAdapter for Chartboost
        // rewarded; any other type throws ClassCastException.
        rewardedAd = (ChartboostRewardedAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void onAdProviderReady(Object adObject, MediatorExtraData mediatorExtraData) {
        // The params' ad object is cast to VastConfig, so it must be of that type for this format.
        this.adNetworkHandler = new ChartboostRewardedAdapter2(adObject, getClassNames(), mediatorExtraData, AdFormatType.REWARDED_AD_VAST,(VastConfig) getAdNetworkParams().getAdObject(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        sendPlayerDataReady(activity);
        if (activity == null) return;
        reportAdDisplayed(activity);
    }

    @Override
    public void onAdPrepared(@Nullable Object adContainer) {
        notifyAdDisplayed(adContainer);
    }

    public final void sendPlayerDataReady(Activity activity) {
        // Nothing is published when no SurfaceView is found among the activity's views.
        View playerView = ViewFinder.findByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (playerView != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    public final void reportAdDisplayed(Activity activity) {
        // The injector is tagged with this class and "onAdDisplayed" and takes the VAST setting
        // from the Chartboost WebView config, so rewardedAd must already be loaded.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(
                        getAdNetworkParams().getScope(), AdObjectType.CHARTBOOST_REWARDED_VAST_WEBVIEW, activity,
                        rewardedAd.getWebViewConfig().getVastMD(),
                        verificationController, ChartboostRewardedAd2.class, "onAdDisplayed", null
                )
        );
    }
}
