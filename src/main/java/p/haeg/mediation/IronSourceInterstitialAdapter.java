/*
 * Verification adapter for an ironSource interstitial that finds the ad's WebView once the ad
 * activity is on screen and attaches it to adChecker. The constructor builds the feature
 * controller from the resolver's activity names, loads the interstitial config and binds the ad
 * into an IronSourceAdAdapter. When the activity is displayed the WebView is first searched for
 * directly and, failing that, found by reflection using the config's lookup data, so loadAdapter
 * has to run before any display. Verification does not wait, and a load not already validated is
 * reported as not verified with the validated-on-display reason.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class IronSourceInterstitialAdapter extends BaseAdAdapter {

    public IronSourceConfig interstitialAdapter;

    public IronSourceInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.IRONSOURCE,
                NetworkNameResolver.INSTANCE.getActivityNames(), AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getAdSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), null)), false);
        loadAdapter();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(final Object adView, MediatorExtraData mediatorExtraData) {
        try {
            // An exception here, for example when the params ad object is not a BaseAdData, is
            // only logged and leaves adUnit as it was.
            adUnit = new IronSourceAdAdapter(adView, getClassNames(), mediatorExtraData, (BaseAdData) getAdParams().getAdObject(), getEventBus(), getAdParams().isLoaded());
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        try {
            // The direct search runs first; showWebViewAd's reflection lookup runs only when the
            // activity yields no WebView.
            final WebView webView = WebViewUtils.findWebViewInActivity(activity);
            if (webView != null) {
                attachWebView(webView);
            } else {
                showWebViewAd(activity);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public final void showWebViewAd(Activity activity) {
        // Reached only inside onAdActivityDisplayed's try block, so exceptions here are logged
        // there; any WebView found is passed to attachWebView.
        ReflectionUtils.reflectWebView(AdObjectType.IRONSOURCE_INTERSTITIAL_WEBVIEW, WebView.class, activity, interstitialAdapter.getWebViewConfig().getActualMd(adUnit.getAdSdk(), AdFormat.INTERSTITIAL), this::attachWebView);
    }

    @Override
    public void onAdPaused() {
        // The config is read again from AdConfigManager on each pause.
        loadAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // The caller is told not to wait for a verdict, as checking happens once the ad is
        // displayed.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        try {
            // Nothing to report without an event reporter or when the ad was already validated.
            if (getAdParams().getAdUnitConfig() == null || getAdParams().isLoaded()) return;
            getAdParams().getAdUnitConfig().reportNotVerified(
                    getAdParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.IRONSOURCE,
                    getAdParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdParams().getViewabilityTracker(),
                    getAdParams().getListener()
            );
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public final void loadAdapter() {
        interstitialAdapter = (IronSourceConfig) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    public final void attachWebView(WebView webView) {
        adChecker.attachWebView(webView);
    }
}
