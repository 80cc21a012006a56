/*
 * Tracks an AppLovin interstitial that plays VAST content. The constructor builds a feature
 * controller that watches the two AppLovin fullscreen activities with an audio-track player
 * tracker, loads the interstitial adapter config and reports the ad as ready. Whenever the watched
 * activity changes or an ad event delivers an activity, attachVastView looks for the player view
 * and registers a web view JavaScript injector. onAdProviderReady wraps the ad in an
 * AppLovinAdAdapter, and cleanupAdapter routes the adapter details through the AdapterCleaner.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class VastInterstitialHandler extends AbstractAdSession {

    public final AdapterCleaner adapterCleaner;
    public InterstitialAdapterConfig adapterConfig;

    public VastInterstitialHandler(@NonNull AdNetworkParams adNetworkParams) {
        // The controller is built by a static method because no instance member can be used before
        // the super call finishes.
        super(adNetworkParams, buildFeatureController(adNetworkParams));
        adapterCleaner = new AdapterCleaner(adNetworkParams.getMediatorExtraData().getSdk());
        // adapterConfig is set before onAdReady, so it is in place when attachVastView and
        // cleanupAdapter later read it.
        loadAdapterConfig();
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeatureController buildFeatureController(AdNetworkParams adNetworkParams) {
        return new AdFeatureController(
                new AdConfig5(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.APPLOVIN,
                        buildActivityClassNames(),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacement(),
                        buildRenderer(adNetworkParams)
                )
        );
    }

    public static AdRenderer buildRenderer(AdNetworkParams adNetworkParams) {
        return new AdEventTracker(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        AdMarkupType2.VAST,
                        adNetworkParams.getScope(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    /**
     * Class names of the fullscreen activities the feature controller watches; each call returns a
     * new mutable list.
     */
    public static List<String> buildActivityClassNames() {
        List<String> activityClassNames = new ArrayList<>();
        activityClassNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        activityClassNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activityClassNames;
    }

    public final void attachVastView(Activity activity) {
        // A null activity skips both the player view lookup and the JavaScript registration.
        if (activity == null) return;
        // Searches the activity for a view matching one of the VAST player config's package keys;
        // the key list is copied into an array for the lookup.
        View audioView = ViewFinder.findByPackagePrefix(activity, adapterConfig.getPlayerConfig(AdMarkupType2.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (audioView != null) {
            // ON_AD_PLAYER_DATA_READY is published only when a matching view is found, but the
            // injector below is registered either way.
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, audioView);
        }
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(
                        getAdNetworkParams().getScope(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW,
                        activity,
                        adapterConfig.webViewPlayerConfig.getVastMD(),
                        verificationController,
                        VastInterstitialHandler.class,
                        "onAdDisplayed",
                        null
                )
        );
    }

    @Override
    public void onAdCompleted() {
        adapterCleaner.routeDetails(adapterConfig.getAdapterDetails(), getAdNetworkParams().getMediatorExtraData());

    }

    public final void loadAdapterConfig() {
        adapterConfig = (InterstitialAdapterConfig) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdProviderReady(Object adObject, MediatorExtraData mediatorExtraData) {

        adNetworkHandler = new AppLovinAdAdapter(
                adObject,
                getClassNames(),
                mediatorExtraData,
                AdFormatType.INTERSTITIAL_VAST,
                (AppLovinAdResponse) Objects.requireNonNull(getAdNetworkParams().getAdObject()),
                getEventDispatcher()
        );
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachVastView(activity);
    }

    @Override
    public void onAdPrepared(@Nullable Object adObject) {
        // The event object is cast to Activity. Null passes through and attachVastView ignores it;
        // any other object is the MAX holder's ad, shown: the base class finds the ad's activity.
        if (adObject != null && !(adObject instanceof Activity)) {
            super.onAdPrepared(adObject);
            return;
        }
        attachVastView((Activity) adObject);
    }
}
