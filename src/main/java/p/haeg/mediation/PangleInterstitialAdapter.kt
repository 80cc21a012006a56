/*
 * Verifies Pangle interstitial ads. Construction builds the base verifier's feature controller,
 * which holds the Pangle activity names and a JSON player extractor. It then loads the
 * interstitial config, swaps the ad view for the Pangle ad found by reflection when mediated
 * through MAX, and calls onAdReady. attachAd wraps the config in a PangleBannerAdapter3, which
 * parseResult reads later. findAdObject scans the ad for URLs in the background and hands them to
 * the web view monitor, which also receives the WebView of the displayed activity.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import org.json.JSONObject

class PangleInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(adNetworkParams, buildNetworkParams(adNetworkParams)) {

    var pangleConfig: InterstitialConfig3? = null

    init {
        // The config must be loaded before the MAX lookup, which takes its reflection id from
        // pangleConfig.
        loadConfig()
        // Under MAX, hands on Pangle's own ad from MAX's, as the rewarded arm does (PangleRewardedAdapter2).
        if (adNetworkParams.mediatorExtraData.mediatorSdk == AdSdk.MAX) ReflectionUtils.resolve(AdObjectType.PANGLE_MAX_OBJECT,
            PAGInterstitialAd::class.java, adNetworkParams.adView, pangleConfig?.maxObject?.md?.toInt())?.let { adNetworkParams.setAdView(it) }
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun attachAd(adObject: Any?, networkEvent: MediatorExtraData?) {
        // Without event data no network adapter is made, so networkAdapter keeps its earlier
        // value.
        if (networkEvent == null) {
            return
        } else {
            // A null config leaves networkAdapter null, so parseResult then returns null.
            networkAdapter = pangleConfig?.let {
                PangleBannerAdapter3(
                    networkEvent,
                    AdFormatType.INTERSTITIAL_AD_JSON,
                    AdFormat.INTERSTITIAL,
                    PangleAdContent(
                        it,
                        AdObjectType.PANGLE_JSON_INTERSTITIAL_DATA,
                        AdObjectType.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                        AdFormat.INTERSTITIAL
                    ),
                    adInstance?.adParams?.displayActivityClassNameList,
                    eventBus
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The player-data event is published only for a non-null activity, but the WebView lookup
        // runs even when it is null.
        activity?.let {
            eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
        }
        webViewMonitor.attachWebView(WebViewUtils.findWebViewInActivity(activity))
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Re-reads the config from AdConfigManager each time the ad is paused.
        loadConfig()
    }

    fun loadConfig() {
        // The cast target is non-nullable, so this throws if the manager returns null or another
        // config type.
        pangleConfig =
            AdConfigManager.getInstance().getAdapter(AdSdk.PANGLE, AdFormat.INTERSTITIAL)
                    as InterstitialConfig3
    }

    override fun findAdObject(adObject: Any?, reflectionId: String?): Any? {
        // Returns the object at once; the URL set arrives later in the callback and is dropped if
        // null.
        UrlListParser.collectUrlsAsync(adObject, pangleConfig?.urls?.jsonMD) { set ->
            forwardSetToAdapter(this, set)
        }
        return adObject
    }


    private fun forwardSetToAdapter(
        adNetworkController: PangleInterstitialAdapter,
        set: Set<String>?
    ) {
        if (set == null) {
            return
        }
        adNetworkController.webViewMonitor.checkBlocked(set)
    }

    /**
     * Preparation is treated as display: notifyAdDisplayed runs with the same object.
     */
    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }

    override fun extractAd(adObject: Any?): Any? {
        return adObject
    }

    override fun parseResult(result: Any): JSONObject? {
        // Sets the session's format type from the network adapter before reading its data; a
        // missing adapter or non-JSON data gives null.
        networkAdapter?.getAdType()?.let {
            adSession?.setAdFormatType(it)
        }
        return networkAdapter?.adInfo?.data as? JSONObject
    }

    companion object {

        /**
         * Uses JSON markup, the Pangle interstitial media-player reflection id and the default
         * dispatchers.
         */
        fun createPlayerExtractor(adNetworkParams: AdNetworkParams): MuteVideoPlayer {
            return MuteVideoPlayer(
                PlayerParams(
                    AdSdk.PANGLE,
                    AdFormat.INTERSTITIAL,
                    AdMarkupType2.JSON,
                    adNetworkParams.scope,
                    AdObjectType.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER
                )
            )
        }

        // Pangle activities that can host the interstitial ad
        fun getActivityClassNames(): List<String> = listOf(
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
            "com.bytedance.sdk.openadsdk.activity.TTInterstitialActivity",
            "com.bytedance.sdk.openadsdk.activity.TTInterstitialExpressActivity",
            "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
        )

        /**
         * Runs inside the superclass constructor arguments, before this class's fields exist, so
         * it uses only adNetworkParams.
         */
        fun buildNetworkParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    getActivityClassNames(),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerExtractor(adNetworkParams)
                )
            )
        }
    }
}
