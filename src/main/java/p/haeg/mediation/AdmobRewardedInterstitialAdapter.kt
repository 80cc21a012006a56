/*
 * Monitors an AdMob rewarded interstitial ad. The superclass call sets up a feature controller
 * that watches AdMob's ad activity and an event tracker keyed by the audio-track object type. The
 * init block then loads the remote config and wraps the ad. When the ad activity appears, a fresh
 * view tracker polls it using the config's player poller and endpoint settings, and polling stops
 * once the ad is displayed. On load, a WebView is found inside the ad object by reflection and
 * passed to the ad checker, which needs admobConfig to be loaded first.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdmobRewardedInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
        AdConfig5(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.ADMOB,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.REWARDED_INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            AdEventTracker(
                PlayerParams(
                    AdSdk.ADMOB,
                    AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = AdObjectType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ),
    false
) {

    /**
     * Set by loadConfig. Its cast throws on a null or different config, so after a successful load
     * this is non-null.
     */
    var admobConfig: RewardedInterstitialAdConfig? = null
    /**
     * Replaced each time the ad activity is shown, and cleared once the ad is displayed.
     */
    var viewTracker: AdViewTracker? = null

    init {
        // The config is loaded before binding, so admobConfig is already set when the ad wrapper
        // is built.
        loadConfig()
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            AdFormatType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun bindAd(adProvider: Any?, extraData: MediatorExtraData?) {
        // The wrapper captures admobConfig as it is at this moment, so a later loadConfig does not
        // update an existing wrapper.
        adUnit = AdObjectWrapper(
            adProvider,
            adInstance?.adParams?.displayActivityClassNameList,
            extraData,
            admobConfig,
            AdObjectType.ADMOB_REWARDED_INTERSTITIAL_JSON,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        try {
            super.onAdActivityDisplayed(activity)
            if (admobConfig != null) {
                // The old tracker is stopped before it is replaced, so two pollers never run for
                // the same ad.
                viewTracker?.stopPolling()
                viewTracker = AdViewTracker(
                    admobConfig!!.exoplayerDynamicPoller,
                    admobConfig!!.endpointConfig,
                    adNetworkParams.scope,
                    adNetworkParams.eventBus
                )
                viewTracker?.onActivityReady(activity)
            }
        } catch (e: Exception) {
            // Failures are logged, not rethrown, so a tracker error cannot break the
            // activity-display flow.
            Logger2.log(e)
        }
    }

    override fun reset() {
        // Reloads the config, then restarts monitoring on the existing adUnit.
        loadConfig()
        adUnit.startMonitoring()
    }


    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Searches adObject for a WebView using the REWARDED metadata from the WebView config, and
        // attaches any match to adChecker. The !! throws if no config was loaded.
        ReflectionUtils.findObjectWithCallback(
            AdObjectType.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adObject,
            admobConfig!!.webViewConfig.getActualMd(adUnit.adSdk, AdFormat.REWARDED)
        ) { webView ->
            adChecker.attachWebView(webView)
        }
    }

    fun loadConfig() {
        admobConfig =
            AdConfigManager.getInstance()
                .getAdapter(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL) as RewardedInterstitialAdConfig
    }

    override fun onAdDisplayed() {
        // The tracker is no longer needed once the ad is shown, so polling is stopped and the
        // reference dropped before the base handling runs.
        viewTracker?.stopPolling()
        viewTracker = null
        super.onAdDisplayed()
    }
}
