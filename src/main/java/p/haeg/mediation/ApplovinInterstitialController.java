/*
 * Runs ad-quality checks for one AppLovin interstitial. The constructor builds a feature
 * controller from the fullscreen activity names and an MRAID audio-track player config, loads the
 * interstitial adapter config and starts loading the ad. When an ad activity is displayed,
 * handleActivity scans the activity and any WebView reported through onWebViewReady. It also
 * dispatches a player view when one matches the configured package prefixes. The WebView reference
 * is dropped once onAdDisplayed fires.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class ApplovinInterstitialController extends BaseAdAdapter {
    public InterstitialAdapterConfig playerAdapter;
    public final AdapterCleaner viewabilityTracker;
    public WeakReference<Object> webViewRef;

    public ApplovinInterstitialController(@NonNull AdNetworkParams adNetworkParams) {
        // The third argument is true only when the params carry a viewability tracker.
        super(adNetworkParams, createPlayerInfo(adNetworkParams), adNetworkParams.getViewabilityTracker() != null);
        this.viewabilityTracker = new AdapterCleaner(adNetworkParams.getMediatorExtraData().getSdk());
        loadAdapter();
        // playerAdapter is loaded before loadAd starts, since handleActivity, reportDisplay and
        // reportAdDetails all dereference it.
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, new AdCallbackConfig());
    }

    public static AdFeatureController createPlayerInfo(AdNetworkParams adNetworkParams) {
        return new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN, getFullscreenActivityNames(), AdFormat.INTERSTITIAL, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacement(), createPlayerConfig(adNetworkParams)));
    }

    public static AdRenderer createPlayerConfig(AdNetworkParams adNetworkParams) {
        return new AdEventTracker(new PlayerParams(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdMarkupType2.MRAID, adNetworkParams.getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK,
            Dispatchers.getDefault(), Dispatchers.getMain(),
            AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null));
    }

    /**
     * Class names of the fullscreen activities passed to FullscreenAdConfig; a new list is built
     * on each call.
     */
    public static List<String> getFullscreenActivityNames() {
        final List<String> activityNames = new ArrayList<>();
        activityNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        activityNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        activityNames.add("com.applovin.sdk.AppLovinWebViewActivity");
        return activityNames;
    }

    public final void handleActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity is scanned first, then its player view, then the cached WebView.
        reportDisplay(activity);

        // Looks for a view whose class falls under one of the MRAID player config's package keys.
        final View playerView =
            ViewFinder.findByPackagePrefix(activity, playerAdapter.getPlayerConfig(AdMarkupType2.MRAID)
                .getPlayerViewPackageKeys().toArray(new String[0]));

        if (playerView != null) {
            getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
        // The WebView is held only weakly, so it may already be gone; a null or cleared reference
        // just skips the scan.
        if (webViewRef != null) {
            final Object webview = webViewRef.get();
            if (webview != null) {
                reportDisplay(webview);
            }
        }
    }

    public final void reportDisplay(Object view) {
        // The scan uses the value getActualMd returns for this SDK and the interstitial format,
        // and every visible view it reports is passed to adChecker.inspect.
        getWebViewLoader().scheduleLoad(new WebViewJsInjector(getParams().getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW, view, playerAdapter.getWebViewConfig()
            .getActualMd(adUnit.getAdSdk(), AdFormat.INTERSTITIAL), adChecker, ApplovinInterstitialController.class, "onAdDisplayed", visibleView -> {
            adChecker.attachWebView(visibleView);
            return Unit.INSTANCE;
        }));
    }

    @Override
    public void onAdLoaded(Object creative) {
        super.onAdLoaded(creative);
        adUnit.onAdLoaded(creative);
        // The verification reporter is optional; when present, the load is reported with the
        // AD_VALIDATED_ON_DISPLAY reason.
        if (getParams().getAdUnitConfig() != null) {
            getParams().getAdUnitConfig().reportNotVerified(getParams().getMediatorExtraData().getAdObject(), AdFormat.INTERSTITIAL, AdSdk.APPLOVIN, getParams().getMediatorExtraData().getPlacement(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getViewabilityTracker(), getParams().getListener());
        }
    }

    @Override
    public void onAdCompleted() {
        viewabilityTracker.routeDetails(playerAdapter.getAdapterDetails(), getParams().getMediatorExtraData());
    }

    public final void loadAdapter() {
        playerAdapter = (InterstitialAdapterConfig) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void destroy() {
        // Destroy only reloads the adapter config; the WebView reference is released in
        // onAdDisplayed instead.
        loadAdapter();
    }

    @Override
    public void bindAd(Object sdk, MediatorExtraData mediatorExtraData) {
        AdDataHolder adDataHolder = getParams().getAdObject();
        // Without an ad data holder no adUnit is created. The holder is cast to
        // AppLovinAdResponse, so any other type throws.
        if (adDataHolder == null) {
            return;
        }
        adUnit = new AppLovinAdAdapter(sdk, getClassNames(), mediatorExtraData, null, (AppLovinAdResponse) adDataHolder, getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        handleActivity(activity);
    }

    @Override
    public void onAdPrepared(@Nullable Object view) {
        // A weak reference lets the WebView be collected even though this controller holds on to
        // it.
        webViewRef = new WeakReference<>(view);
        super.onAdPrepared(view);
    }

    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        // After display the reference is dropped, so a later handleActivity does not rescan the
        // old WebView.
        if (webViewRef != null) {
            webViewRef.clear();
            webViewRef = null;
        }
    }
}
