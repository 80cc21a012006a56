/*
 * Wires monitoring for one AdSdk.CHARTBOOST interstitial whose ad is described by a VAST config.
 * Although the format is interstitial, it reuses the rewarded base class and the AdFeatureController
 * spec. On load and on display, a JavaScript injector tagged with the event name is queued for the
 * ad's web view. On display, the first SurfaceView in the activity is also dispatched as the
 * player view for the ExoPlayerTracker.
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

public class ChartboostInterstitialAd2 extends AbstractAdSession {

    /**
     * Supplies the VAST MD config used by notifyWebViewAd, which does not check it for null.
     */
    public InterstitialAdConfig3 interstitialAdapter;

    public ChartboostInterstitialAd2(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdSpec(adNetworkParams));
        loadInterstitialAdapter();
        onAdReady(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Static so it can be built inside the super(...) call. It names the impression and in-app
     * browser activities to watch.
     */
    public static AdFeatureController createAdSpec(AdNetworkParams adNetworkParams) {
        AdFeatureController spec = new AdFeatureController(
                new AdConfig5(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        NetworkUtils.toStringList(new String[]{"com.chartboost.sdk.view.CBImpressionActivity",
                                "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"}),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacement(),
                        createMediaPlayer(adNetworkParams)
                )
        );
        return spec;
    }

    public static AdRenderer createMediaPlayer(AdNetworkParams adNetworkParams) {
        ExoPlayerTracker exoPlayerTracker =
                new ExoPlayerTracker(new PlayerParams(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, AdMarkupType2.VAST, adNetworkParams.getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null));
        return exoPlayerTracker;
    }

    @Override
    public void onAdLoaded(@Nullable Object adProviderObject) {
        super.onAdLoaded(adProviderObject);
        // Runs after the base class has handled the load; the event name is passed through to the
        // injected script.
        notifyWebViewAd(adProviderObject, "onAdLoaded");
    }

    public final void loadInterstitialAdapter() {
        interstitialAdapter = (InterstitialAdConfig3) AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
        notifyWebViewAd(activity, "onAdDisplayed");
    }

    @Override
    public void onAdProviderReady(Object adProviderObject, MediatorExtraData mediatorExtraData) {
        // The ad object in the params is cast to VastConfig, so any other type throws
        // ClassCastException.
        adNetworkHandler = new AdInfoHolder2(adProviderObject, getClassNames(), mediatorExtraData, AdFormatType.INTERSTITIAL_VAST, (VastConfig) getAdNetworkParams().getAdObject(), getEventDispatcher());
    }

    public final void notifyWebViewAd(Object activity, String event) {
        WebViewJsInjector jsInjector = new WebViewJsInjector(getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                interstitialAdapter.getWebViewConfig().getVastMD(),
                verificationController,
                ChartboostInterstitialAd2.class, event, null);
        getWebViewLoader().scheduleLoad(jsInjector);
    }

    @Override
    public void onAdPrepared(@Nullable Object adProviderObject) {
        notifyAdDisplayed(adProviderObject);
    }

    public final void attachPlayerView(Activity activity) {
        // Matches by class name. When the activity has no SurfaceView, nothing is dispatched.
        View view = ViewFinder.findByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (view == null) {
            return;
        }
        getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, view);
    }
}
