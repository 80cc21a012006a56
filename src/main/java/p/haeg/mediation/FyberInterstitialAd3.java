package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class FyberInterstitialAd3 extends BaseRewardedAdapter {

    public InterstitialNetworkConfig fyberAd;

    public FyberInterstitialAd3(@NonNull AdNetworkParamsFacade adWrapperParams) {
        super(adWrapperParams, new AdFeatureController(new RewardedAdConfig(
                adWrapperParams.getAdSource(),
                adWrapperParams.getMediationSdk(),
                AdSdk.FYBER,
                NetworkUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.INTERSTITIAL,
                adWrapperParams.getAdNetworkEvent().getAdNetwork(),
                adWrapperParams.getAdNetworkEvent().getAdUnitId(),
                new AdEventTracker(
                        new PlayerParams
                        (
                                AdSdk.FYBER,
                                AdFormat.INTERSTITIAL,
                                AdMarkupType2.VAST,
                                adWrapperParams.getMediationSdk(),
                                AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                                Dispatchers.getDefault(),
                                Dispatchers.getMain(),
                                AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                                PlayerConfigOwner.AD,
                                null
                        ))
        )));
        initAd();
        onAdReady(adWrapperParams.getAdObject(), adWrapperParams.getAdNetworkEvent(), new FyberInterstitialListener());
    }

    @Override
    public void onAdProviderReady(Object adProvider, MediatorExtraData playerConfig) {
        adNetworkHandler = new FyberInterstitialAd2(adProvider, getAdParams(), playerConfig, (FyberAdLoader) getAdData().getAdLoader(), getEventBus());
    }

    @Override
    public void onActivityShown(@Nullable Activity activity) {
        super.onActivityShown(activity);
        if (activity != null) {
            trackPlayerView(activity);
            notifyDisplayed(activity);
        }
    }

    public final void trackPlayerView(Activity activity) {
        View playerView = ViewFinder.findByPackagePrefix(activity, fyberAd.getPlayerConfig(AdMarkupType2.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    public final void notifyDisplayed(Activity activity) {
        getTaskRunner().submit(new ReflectionTask(getAdData().getAdConfig(), AdObjectType.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, fyberAd.getVastConfig().getVastMD().intValue(), providerVersionController, FyberInterstitialAd3.class, "onAdDisplayed", null));
    }

    public final void initAd() {
        fyberAd = (InterstitialNetworkConfig) AdConfigRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdPrepared(@Nullable Object adController) {
        processAd(adController);
    }
}
