/*
 * Adapts a rewarded ad for the AdSdk.VUNGLE network that is shown in the activity class named in
 * the constructor. The constructor builds the feature controller for that activity, loads the
 * network's config into vungleAd and binds the ad view into a BannerSession. When the ad activity
 * appears, a DynamicPoller is built from vungleAd's poller settings; it searches the activity for
 * a WebView and passes it to adChecker. On load the ad is reported as not verified with reason
 * AD_VALIDATED_ON_DISPLAY, and the verification status always reads WAIT_FOR_DIAGNOSING.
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

public class VungleRewardedMraidAdNetwork extends BaseAdAdapter {

    public VungleAd vungleAd;

    public VungleRewardedMraidAdNetwork(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.VUNGLE,
                NetworkUtils.toSingletonList("com.vungle.ads.internal.ui.VungleActivity"), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData()
                .getAdNetworkSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), null)), false);

        // vungleAd is loaded before binding so it is set before any ad callback reads it.
        refreshAdConfig();

        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(Object adWrapper, MediatorExtraData adData) {
        // The params' ad object is cast to VungleAdData, so any other type throws
        // ClassCastException here.
        adUnit = new BannerSession(adWrapper, getClassNames(), adData, AdFormat.REWARDED, (VungleAdData) getAdNetworkParams().getAdObject(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);

        // With no activity there is nothing to search, so polling is skipped after the base
        // handling.
        if (activity == null) return;

        try {
            // If vungleAd or its poller settings are null, this throws, the catch below logs it,
            // and no poller is started.
            RefDynamicPollerConfigAdNetworksDetails adPoller = vungleAd.getDynamicPollerConfig();
            // Polls the activity for its WebView and hands it over once found.
            DynamicPoller.Companion.create(
                    new PollerConfig(adPoller.getInitialDelayMS(), adPoller.getTimeoutMS(), adPoller.getDelayMultiplayer(), getAdNetworkParams().getScope(), "VungleRewardedMraidAdNetwork_dmp_pref_key", "VungleRewardedMraidAdNetwork"),
                    () -> WebViewUtils.findWebViewInActivity(activity),
                    webView -> {
                        // The lambda returns Unit because the poller's callback is a Kotlin
                        // function type.
                        adChecker.attachWebView(webView);
                        return Unit.INSTANCE;
                    }
            );
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void reset() {
        // Reset re-reads the config, so later displays use the current poller settings.
        refreshAdConfig();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object loadedAd) {
        super.onAdLoaded(loadedAd);
        // Reporting is skipped when no ad unit config is set.
        if (getAdNetworkParams().getAdUnitConfig() != null)
            getAdNetworkParams().getAdUnitConfig().reportNotVerified(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    AdFormat.REWARDED,
                    AdSdk.VUNGLE,
                    getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getViewabilityTracker(),
                    getAdNetworkParams().getListener()
            );
    }

    public final void refreshAdConfig() {
        // The cast requires the adapter registered for VUNGLE REWARDED to be a VungleAd; a null
        // result is stored as null.
        this.vungleAd = (VungleAd) AdConfigManager.getInstance().getAdapter(
                AdSdk.VUNGLE,
                AdFormat.REWARDED
        );
    }


}
