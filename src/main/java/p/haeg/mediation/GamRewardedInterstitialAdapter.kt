/*
 * Hooks a GAM rewarded interstitial into monitoring. The constructor builds a feature controller
 * tied to the GAM AdActivity and an audio-track event tracker. It then loads the GAM
 * rewarded-interstitial config and binds the ad view. When the ad loads, a WebView is searched for
 * in the ad object and passed to the ad checker. When the display activity appears, a new
 * AdViewTracker is started from the config. reset reloads the config and restarts monitoring, and
 * destroy stops polling before the base teardown.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class GamRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
        AdConfig5(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.GAM,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.REWARDED_INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            AdEventTracker(
                PlayerParams(
                    AdSdk.GAM,
                    AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = AdObjectType.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ),
    false
) {

    var config: GamRewardedInterstitialData? = null
    var tracker: AdViewTracker? = null

    /**
     * Config is loaded before binding so the config field is already set when the ad is bound.
     */
    init {
        loadConfig()
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            AdFormatType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun bindAd(firstObject: Any?, secondObject: MediatorExtraData?) {
        adUnit = RewardedAdWrapper(
            firstObject,
            adInstance?.adParams?.displayActivityClassNameList,
            secondObject,
            config,
            AdFormat.REWARDED_INTERSTITIAL,
            AdObjectType.GAM_REWARDED_INTERSTITIAL_JSON,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        try {
            super.onAdActivityDisplayed(activity)
            // Without a config, no tracker is created. Any previous tracker is stopped before it
            // is replaced, so the old poller does not keep running beside the new one.
            config?.let {
                tracker?.stopPolling()
                tracker = AdViewTracker(it.exoplayerDynamicPoller, it.endpointConfig, adNetworkParams.scope, adNetworkParams.eventBus).also { tracker ->
                    tracker.onActivityReady(activity)
                }
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Reloads config so later trackers and WebView lookups use current settings, then restarts the
     * wrapper's monitoring.
     */
    override fun reset() {
        loadConfig()
        adUnit.startMonitoring()
    }

    override fun onAdLoaded(firstObject: Any?) {
        super.onAdLoaded(firstObject)
        // The search uses the config's md for GAM rewarded interstitial, or null when there is no
        // config. Each WebView the callback receives is attached to the ad checker.
        ReflectionUtils.findObjectWithCallback(
            AdObjectType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            firstObject,
            config?.webViewConfig?.getActualMd(
                adUnit.adSdk,
                AdFormat.REWARDED_INTERSTITIAL
            )
        ) {
            adChecker.attachWebView(it)
        }
    }

    /**
     * The cast throws if the manager returns null or another type, and nothing here catches it.
     */
    fun loadConfig() {
        config = AdConfigManager.instance.getAdapter(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialData
    }

    /**
     * Polling stops and the tracker is dropped before the base class tears down.
     */
    override fun destroy() {
        tracker?.stopPolling()
        tracker = null
        super.destroy()
    }
}
