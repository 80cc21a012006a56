/*
 * Verifies Unity rewarded ads whose data arrives as a JSON payload. The companion holds one
 * rewarded config shared by all instances. It is loaded when the companion is first used, which
 * happens in createParams during construction, and reloaded on every reset. The constructor passes
 * data naming Unity's two full-screen activities and a JSON-based video volume provider, then
 * reports the ad ready. attachAd wraps the ad in UnityRewardedAd2 as networkAdapter. onAdActivityDisplayed
 * publishes the player-data event with the activity and schedules a JavaScript injector on it.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Unity rewarded adapter whose ad data is a JSON payload.
 */
class JsonAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(adNetworkParams, createParams(adNetworkParams)) {

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyRewardDisplayed(activity)
    }

    /**
     * The data argument is ignored; the result is the network adapter's extracted data when that
     * is a JSONObject, otherwise null.
     */
    override fun parseResult(data: Any): JSONObject? = networkAdapter?.adInfo?.data as? JSONObject

    private fun notifyRewardDisplayed(adObject: Any?) {
        // Without an activity, no injector is scheduled.
        adObject ?: return
        // The injector uses the shared config's jsonMD value, or 0 when the config or its WebView
        // config is missing.
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.scope,
                AdObjectType.UNITY_REWARDED_WEBVIEW,
                adObject,
                rewardedConfig?.wvConfig?.jsonMD ?: 0,
                webViewMonitor,
                this::class.java,
                "onAdDisplayed",
            ),
        )
    }

    override fun reset() {
        super.reset()
        loadRewardedConfig()
    }

    override fun attachAd(
        ad: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // If any of the three inputs is missing or of the wrong type, networkAdapter keeps its
        // previous value.
        val adObject = ad ?: return
        val mediator = mediatorExtraData ?: return
        val parent = adNetworkParams.adObject as? BaseAdData<Any> ?: return
        networkAdapter = UnityRewardedAd2(
            adObject,
            adInstance?.adParams?.displayActivityClassNameList,
            mediator,
            eventBus,
            parent,
            adNetworkParams.isLoaded,
        )
    }

    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }

    override fun findAdObject(adObject: Any?, name: String?): Any? = adObject

    override fun extractAd(adUnit: Any?): Any? = null

    companion object {
        /**
         * Shared across instances, so a reset in one adapter replaces the config for all of them.
         */
        private var rewardedConfig: RewardedConfig4? = null

        init {
            loadRewardedConfig()
        }

        fun setRewardedConfig(config: RewardedConfig4?) {
            rewardedConfig = config
        }

        fun createVideoFlow(adNetworkParams: AdNetworkParams): AdRenderer =
            UnityVideoVolumeProvider(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.REWARDED,
                    AdMarkupType2.JSON,
                    adNetworkParams.scope,
                    AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null,
                ),
            )

        fun loadRewardedConfig() {
            setRewardedConfig(
                AdConfigManager.getInstance()
                    .getAdapter(AdSdk.UNITY, AdFormat.REWARDED) as RewardedConfig4,
            )
        }

        fun createParams(adNetworkParams: AdNetworkParams) =
            AdFeatureController(
                AdConfig5(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.UNITY,
                    listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay",
                    ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placement,
                    createVideoFlow(adNetworkParams),),
            )
    }
}
