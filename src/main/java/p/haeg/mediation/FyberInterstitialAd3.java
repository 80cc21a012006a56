/*
 * Monitors Fyber interstitial ads. The constructor gives the base session a feature controller
 * configured with the Fyber fullscreen activity name and a VAST player event tracker that uses the
 * default and main dispatchers. It then loads the Fyber interstitial network config and calls
 * onAdReady. When the ad activity is shown, the player view is located by package prefix and
 * published on the event bus, and a JavaScript injection into the VAST web view is scheduled.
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

public class FyberInterstitialAd3 extends AbstractAdSession {

    public InterstitialNetworkConfig fyberAd;

    public FyberInterstitialAd3(@NonNull AdNetworkParams adWrapperParams) {
        super(adWrapperParams, new AdFeatureController(new AdConfig5(
                adWrapperParams.getEventBus(),
                adWrapperParams.getScope(),
                AdSdk.FYBER,
                NetworkUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.INTERSTITIAL,
                adWrapperParams.getMediatorExtraData().getSdk(),
                adWrapperParams.getMediatorExtraData().getAdUnitId(),
                new AdEventTracker(
                        new PlayerParams
                        (
                                AdSdk.FYBER,
                                AdFormat.INTERSTITIAL,
                                AdMarkupType2.VAST,
                                adWrapperParams.getScope(),
                                AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                                Dispatchers.getDefault(),
                                Dispatchers.getMain(),
                                AdObjectType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                                PlayerConfigOwner.AD,
                                null
                        ))
        )));
        // initAd must run before any display callback, because trackPlayerView and notifyDisplayed
        // both read fyberAd.
        initAd();
        onAdReady(adWrapperParams.getAdView(), adWrapperParams.getMediatorExtraData(), new AdCallbackConfig());
    }

    @Override
    public void onAdProviderReady(Object adProvider, MediatorExtraData playerConfig) {
        // The ad object held in the params is cast to FyberAdLoader, so any other type there
        // throws ClassCastException.
        adNetworkHandler = new FyberInterstitialAd2(adProvider, getClassNames(), playerConfig, (FyberAdLoader) getAdNetworkParams().getAdObject(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // With a null activity only the base handling runs, and neither the view lookup nor the
        // injection happens.
        if (activity != null) {
            trackPlayerView(activity);
            notifyDisplayed(activity);
        }
    }

    public final void trackPlayerView(Activity activity) {
        // The package prefixes come from the VAST player config and are converted to an array for
        // the search.
        View playerView = ViewFinder.findByPackagePrefix(activity, fyberAd.getPlayerConfig(AdMarkupType2.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            // Publishes only when a matching view is found; otherwise nothing is sent.
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    public final void notifyDisplayed(Activity activity) {
        // The injector receives this class and the name "onAdDisplayed" along with the VAST MD
        // value taken from fyberAd's config.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getAdNetworkParams().getScope(), AdObjectType.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, fyberAd.getVastConfig().getVastMD().intValue(), verificationController, FyberInterstitialAd3.class, "onAdDisplayed", null));
    }

    public final void initAd() {
        // The registry's adapter is cast to InterstitialNetworkConfig, which the later VAST
        // lookups rely on.
        fyberAd = (InterstitialNetworkConfig) AdConfigManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdPrepared(@Nullable Object adController) {
        // Preparation is treated as display and forwarded to notifyAdDisplayed.
        notifyAdDisplayed(adController);
    }
}
