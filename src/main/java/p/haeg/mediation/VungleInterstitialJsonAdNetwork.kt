/*
 * Wires Vungle interstitial ads into the verifier flow and reads the ad result as JSON. The
 * companion caches the Vungle interstitial adapter config, loaded when the companion first
 * initializes and reloaded on each onAdPaused. buildPlayer sets up a controller for one Vungle
 * activity with no player muter. After construction, onAdReady runs and attachAd builds a
 * BannerSession; parseResult later reads its adInfo. When the ad activity shows, a dynamic poller
 * looks for a WebView in it and attaches it to the monitor.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleInterstitialJsonAdNetwork(
    adNetworkParams: AdNetworkParams,
) : BaseAdVerifier(
        adNetworkParams,
        buildPlayer(adNetworkParams),
    ) {
    companion object VungleCompanion {
        /**
         * Shared by all instances; null whenever the adapter config is not an InterstitialConfig4.
         */
        private var vungleHandler: InterstitialConfig4? = null

        init {
            initVungle()
        }

        fun initVungle() {
            val config = AdConfigManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL)
            // Another config type stores null here, which turns off the poller in
            // onAdActivityDisplayed.
            setVungleHandler(config as? InterstitialConfig4)
        }

        fun setVungleHandler(handler: InterstitialConfig4?) {
            vungleHandler = handler
        }

        fun buildPlayer(adNetworkParams: AdNetworkParams): AdFeatureController {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val adSdk = AdSdk.VUNGLE
            val list = listOf("com.vungle.ads.internal.ui.VungleActivity")
            val format = AdFormat.INTERSTITIAL
            val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            val config = AdConfig5(
                eventBus,
                scope,
                adSdk,
                list,
                format,
                mediatorSdk,
                adUnitId,
                playerMuter = null
            )
            return AdFeatureController(adParams = config)
        }
    }

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)

        vungleHandler?.let {
            val dynamicObservePoller = it.dynamicPollerConfig
            // Polls only when the config has poller settings. initialDelayMS becomes the delay,
            // timeoutMS the period and delayMultiplayer the retry count; each WebView found is
            // attached to the monitor.
            dynamicObservePoller?.let { pollerConfig ->
                DynamicPoller.create(
                    PollerConfig(
                        delayMs = pollerConfig.initialDelayMS,
                        periodMs = pollerConfig.timeoutMS,
                        retryCount = pollerConfig.delayMultiplayer,
                        coroutineScope = adNetworkParams.scope,
                        primaryId = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                        secondaryId = "VungleInterstitialJsonAdNetwork"
                    ),
                    content = {
                        WebViewUtils.findWebViewInActivity(activity)
                    }, callback = { webView ->
                    webViewMonitor.attachWebView(webView)
                })
            }
        }
    }

    /**
     * Ignores its argument and returns null unless the session's adInfo data is a JSONObject.
     */
    override fun parseResult(data: Any): JSONObject? {
        val adData = networkAdapter?.adInfo
        return adData?.data as? JSONObject
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Refreshes the shared config on pause, so the next display uses the latest poller
        // settings.
        initVungle()
    }

    override fun attachAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // A null ad object or null mediator data leaves networkAdapter unchanged.
        if (adObject == null) return
        mediatorExtraData ?: return
        val list = adInstance?.adParams?.displayActivityClassNameList
        val format = AdFormat.INTERSTITIAL
        val metaDataExtractor = adNetworkParams.adObject as VungleAdData
        val bus = eventBus
        networkAdapter = BannerSession(
            adObject,
            list,
            mediatorExtraData,
            format,
            metaDataExtractor,
            bus
        )
    }

    /**
     * Always null here, while findAdObject hands back its input unchanged.
     */
    override fun extractAd(adObject: Any?): Any? = null

    override fun findAdObject(
        adObject: Any?,
        extra: String?,
    ): Any? = adObject

    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }
}
