/*
 * Verification adapter for an InMobi interstitial that feeds the ad's WebView to a JavaScript
 * injector. The constructor builds the feature controller around the InMobi ad activity, loads the
 * interstitial config from AdConfigManager and binds the ad into an InMobiInterstitialAd. On load
 * and when the ad activity is displayed, notifyWebView schedules an injection under the matching
 * action name; only the load path passes onWebViewReady, which reports the ad as not verified when
 * no WebView turns up. On close the placement's entry is removed from the global extras.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class InMobiInterstitialAdapter2 extends BaseAdAdapter {

    public GenericInterstitialConfig interstitialAdapter;

    public InMobiInterstitialAdapter2(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureController(new AdConfig5(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.INMOBI,
                NetworkUtils.toSingletonList("com.inmobi.ads.rendering.InMobiAdActivity"), AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getAdSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), null)), false);
        // The config is fetched before binding because bindAd hands interstitialAdapter to the ad
        // wrapper, which would otherwise receive null.
        loadAdapter();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(final Object adObject, MediatorExtraData mediatorExtraData) {
        adUnit = new InMobiInterstitialAd(adObject, getClassNames(), mediatorExtraData, interstitialAdapter, getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyWebView(activity, "onAdDisplayed", null);
    }

    @Override
    public void onAdPaused() {
        // The config is read again from AdConfigManager on each pause, so later injections use
        // whatever config is current then.
        loadAdapter();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        notifyWebView(ad, "onAdLoaded", this::onWebViewReady);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Map<String, Object> extras = AdapterBase2.Companion.getGlobalExtras();
        if(extras != null){
            // Global extras are keyed by placement, so only this placement's entry is dropped.
            extras.remove(getAdParams().getMediatorExtraData().getPlacement());
        }
    }

    public final void loadAdapter() {
        interstitialAdapter = (GenericInterstitialConfig) AdConfigManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

    public final void notifyWebView(Object ad, String actionName, @Nullable WebViewCallback callback) {
        // Without an ad or a config nothing is scheduled and the callback never runs, so no
        // not-verified report can come from this call.
        if (ad == null) {
            return;
        }
        if (interstitialAdapter == null) {
            return;
        }
        // Adapts the Java callback to the Kotlin function type the injector takes, casting its
        // argument to WebView; a null callback stays null.
        Function1 onWebView = callback == null ? null : view -> callback.onWebView((WebView) view);
        getWebViewLoader()
                .scheduleLoad(new WebViewJsInjector(
                        getAdParams().getScope(),
                        AdObjectType.INMOBI_INTERSTITIAL_WEBVIEW,
                        ad,
                        interstitialAdapter.getGenericConfig().getActualMd(adUnit.getAdSdk(), AdFormat.INTERSTITIAL),
                        adChecker,
                        InMobiInterstitialAdapter2.class,
                        actionName,
                        onWebView)
                );
    }

    public final Unit onWebViewReady(@Nullable WebView webView) {
        // Only a missing WebView leads to a report, and only when an ad unit config exists to send
        // it through.
        if (webView == null && getAdParams().getAdUnitConfig() != null) {
            getAdParams().getAdUnitConfig().reportNotVerified(
                    getAdParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.INMOBI,
                    getAdParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdParams().getViewabilityTracker(),
                    getAdParams().getListener()
            );
        }
        // Returning Unit lets this method be used as a WebViewCallback.
        return Unit.INSTANCE;
    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(@Nullable android.webkit.WebView webView);
    }
}
