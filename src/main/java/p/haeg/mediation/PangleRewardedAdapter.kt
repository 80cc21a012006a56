/*
 * Checks a Pangle rewarded ad whose data arrives as JSON. At construction it builds a feature
 * controller with a muting video player and the list of Pangle full-screen activity names, loads
 * the rewarded URL config and calls onAdReady with the ad view. attachAd builds a
 * PangleBannerAdapter3 from that config, and parseResult later reads the JSON from that adapter's
 * ad info. findAdObject collects URLs from the data in the background and passes them to the
 * WebView monitor for blocking checks. onAdActivityDisplayed attaches the activity's WebView to
 * that same monitor, and the config is reloaded after each pause.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(
        adNetworkParams,
        buildConfig(adNetworkParams)
    ) {

    /**
     * Set by loadConfig. While it is null, attachAd leaves networkAdapter null and findAdObject
     * passes no URL rules.
     */
    private var pangleConfig: RewardedUrlConfig? = null

    init {
        loadConfig()
        onAdReady(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    override fun parseResult(result: Any): JSONObject? {
        // The result argument is ignored. The JSON comes from the network adapter's ad info, and
        // missing or non-JSON data gives null.
        return networkAdapter.adInfo?.data as? JSONObject
    }

    override fun findAdObject(data: Any?, type: String?): Any? {
        // URL collection finishes later through the callback, so the data is returned at once. A
        // null URL list skips the blocked check.
        UrlListParser.collectUrlsAsync(data, pangleConfig?.urls?.jsonMD) { urls ->
            urls ?: return@collectUrlsAsync
            webViewMonitor.checkBlocked(urls)
        }
        return data
    }

    override fun onAdPrepared(adObject: Any?) {
        // The display is reported as soon as the ad is prepared.
        notifyAdDisplayed(adObject)
    }

    override fun extractAd(adObject: Any?): Any? {
        return adObject
    }

    override fun attachAd(adObject: Any?, extraData: MediatorExtraData?) {
        // Without extra data the current network adapter is kept. Otherwise it is replaced, with
        // null when no config is loaded.
        extraData ?: return
        networkAdapter = pangleConfig?.let {
            PangleBannerAdapter3(
                extraData,
                AdFormatType.REWARDED_AD_JSON,
                AdFormat.REWARDED,
                PangleAdContent(
                    it,
                    AdObjectType.PANGLE_JSON_REWARDED_DATA,
                    AdObjectType.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    AdFormat.REWARDED
                ),
                adInstance?.adParams?.displayActivityClassNameList,
                eventBus
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The event is published only for a non-null activity, but the WebView lookup still runs
        // with a null one.
        activity?.let { eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it) }
        webViewMonitor.attachWebView(WebViewUtils.findWebViewInActivity(activity))
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Reloaded so later checks use the current rewarded config.
        loadConfig()
    }

    private fun loadConfig() {
        pangleConfig = AdConfigManager.getInstance()
            .getAdapter(AdSdk.PANGLE, AdFormat.REWARDED) as RewardedUrlConfig
    }

    companion object Factory {
        /**
         * Player extraction runs on Dispatchers.Default and callbacks on Dispatchers.Main, both
         * within the scope taken from the params.
         */
        private fun createPlayerController(adNetworkParams: AdNetworkParams): MuteVideoPlayer {
            return MuteVideoPlayer(
                PlayerParams(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdMarkupType2.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

        /**
         * This is called while the superclass constructor arguments are evaluated, so it can use
         * only the constructor argument and companion members, not instance state.
         */
        private fun buildConfig(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    displayActivityClassNameList = getActivityClassNames(),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerController(adNetworkParams)
                )
            )
        }

        /**
         * Activity class names passed as displayActivityClassNameList, the screens in which this
         * ad is shown.
         */
        private fun getActivityClassNames() = listOf(
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
            "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
        )
    }
}
