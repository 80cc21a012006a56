/*
 * Adapts an interstitial from one ad network. The constructor builds a feature config naming the
 * network's full-screen activity class, loads the network's interstitial poller settings and binds
 * the ad view. When an activity is displayed, a dynamic poller looks in it for a WebView and hands
 * it to adChecker. After each load, a not-verified report is sent when an ad unit config exists.
 * reset reloads the poller settings from the config manager.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class VungleInterstitialAd extends BaseAdAdapter {


    /**
     * Poller settings from AdConfigManager, cast to InterstitialConfig4. They are read in
     * startDynamicPolling and replaced on each reset.
     */
    public InterstitialConfig4 pollerConfig;

    public VungleInterstitialAd(@NonNull AdNetworkParams adNetwork) {
        super(adNetwork, new AdFeatureController(new AdConfig5(adNetwork.getEventBus(),
                adNetwork.getScope(),
                AdSdk.VUNGLE,
                NetworkUtils.toSingletonList("com.vungle.ads.internal.ui.VungleActivity"),
                AdFormat.INTERSTITIAL,
                adNetwork.getMediatorExtraData().getSdk(),
                adNetwork.getMediatorExtraData().getPlacement(),
                null
        )),false);

        // Loaded in the constructor, so pollerConfig is set before any activity callback reads it.
        loadPollerConfig();
        bindAd(adNetwork.getAdView(), adNetwork.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(Object ad, MediatorExtraData adNetworkEvent) {
        // The params' ad object is cast for the session, so an object of another type throws
        // ClassCastException.
        adUnit = new BannerSession(ad, getClassNames(), adNetworkEvent, AdFormat.INTERSTITIAL, (VungleAdData) getAdNetworkParams().getAdObject(), getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Polling errors are logged and not rethrown, so the activity callback still completes.
        try {
            if (activity != null) {
                startDynamicPolling(activity);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    public final void startDynamicPolling(Activity activity) {
        // Delay, timeout and multiplier come from the config loaded last. The lookup runs
        // findWebViewInActivity on this activity, and a found WebView is attached to adChecker,
        // with Unit returned for the Kotlin callback type.
        RefDynamicPollerConfigAdNetworksDetails pollerConfig = this.pollerConfig.getDynamicPollerConfig();
        DynamicPoller.Companion.create(
                new PollerConfig(
                        pollerConfig.getInitialDelayMS(),
                        pollerConfig.getTimeoutMS(),
                        pollerConfig.getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        "VungleInterstitialMraidAdNetwork_dmp_pref_key",
                        "VungleInterstitialMraidAdNetwork"),
                () -> WebViewUtils.findWebViewInActivity(activity),
                webView -> {
                    adChecker.attachWebView(webView);
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void reset() {
        loadPollerConfig();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // After the base load handling, the ad is reported as not verified with
        // AD_VALIDATED_ON_DISPLAY. The mediation SDK, not the ad object, goes in the first
        // argument.
        super.onAdLoaded(ad);
        if (getAdNetworkParams().getAdUnitConfig() != null) {
            getAdNetworkParams().getAdUnitConfig().reportNotVerified(
                    getAdNetworkParams().getMediatorExtraData().getMediationSdk(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.VUNGLE,
                    getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getViewabilityTracker(),
                    getAdNetworkParams().getListener()
            );
        }
    }

    public final void loadPollerConfig() {
        this.pollerConfig = (InterstitialConfig4) AdConfigManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }

}
