package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

/**
 * Listener for Fyber rewarded ads whose creative is a VAST video, the rewarded twin of
 * FyberInterstitialAd3 (FyberRewardedAd2 handles the MRAID ones). It tracks the VAST player's
 * audio and, once the ad's activity shows, hands that activity on as the player data and checks its page.
 */
public class FyberReadyLoader extends AbstractAdSession {

    public FyberReadyLoader(@NonNull AdNetworkParams params) {
        super(params, new AdFeatureController(new AdConfig5(
                params.getEventBus(),
                params.getScope(),
                AdSdk.FYBER,
                FyberRewardedAd2.ACTIVITY_NAMES,
                AdFormat.REWARDED,
                params.getMediatorExtraData().getSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                new AdEventTracker(new PlayerParams(
                        AdSdk.FYBER,
                        AdFormat.REWARDED,
                        AdMarkupType2.VAST,
                        params.getScope(),
                        AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null)))));
        onAdReady(params.getAdView(), params.getMediatorExtraData(), null);
    }

    @Override
    public void onAdProviderReady(Object adObject, MediatorExtraData mediatorExtraData) {
        // FyberLoaderFactory stores the parsed FyberAdLoader on the params before building this.
        adNetworkHandler = new FyberRewardedAd(adObject, FyberRewardedAd2.ACTIVITY_NAMES, mediatorExtraData,
                (FyberAdLoader) getAdNetworkParams().getAdObject(), getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
            // As in FyberInterstitialAd3: the page the ad's activity shows (the video's end card) is checked.
            BaseAdNetworkConfig config = (BaseAdNetworkConfig) AdConfigManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
            getWebViewLoader().scheduleLoad(new WebViewJsInjector(getAdNetworkParams().getScope(), AdObjectType.FYBER_REWARDED_WEBVIEW, activity,
                    config.getWebViewConfig().getActualMd(getAdNetworkParams().getMediatorExtraData().getSdk(), AdFormat.REWARDED), verificationController,
                    FyberReadyLoader.class, "onAdDisplayed", null));
        }
    }
}
