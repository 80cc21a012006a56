/*
 * Monitors a Unity interstitial. The companion builds a feature controller naming two Unity
 * display activities and an MRAID volume provider, and construction then calls onAdReady with the
 * ad view and mediator data. attachAd wraps the raw ad and mediator data in a playback holder.
 * When the ad activity appears, player-data-ready is published and a JavaScript injector is
 * scheduled for that activity. A config shared by all instances is loaded when the companion is
 * first used and reloaded on each pause.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class UnityInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(adNetworkParams, createPlayerParams(adNetworkParams)) {

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        /**
         * Shared by all instances and read for the web view JSON setting in notifyAdDisplayed3.
         */
        var config: InterstitialAdConfig? = null

        init {
            loadConfig()
        }

        fun loadConfig() {
            // The cast is to a non-null type, so a null or differently typed adapter config throws
            // here, including inside the companion initializer on first use.
            config = AdConfigManager.getInstance()
                .getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL) as InterstitialAdConfig
        }

        fun createPlayerParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            // The mediator extra data's placement serves as the ad unit id, and its mediator SDK
            // as the mediation SDK.
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    displayActivityClassNameList = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"

                    ),
                    presentationAdFormat = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placement,
                    playerMuter = createDisplayController(adNetworkParams)
                )
            )
        }

        fun createDisplayController(adNetworkParams: AdNetworkParams): UnityVideoVolumeProvider {
            // MRAID markup with an uncacheable reflection id and no stats preference key;
            // extraction runs on Dispatchers.Default and callbacks on Main.
            return UnityVideoVolumeProvider(
                PlayerParams(
                    adSdk = AdSdk.UNITY,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdMarkupType2.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    null
                )
            )
        }
    }

    override fun attachAd(rawAd: Any?, mediatorExtraData: MediatorExtraData?) {
        // A holder is built only when both the raw ad and the mediator data are non-null; an ad
        // object that is not a BaseAdData is passed as null.
        rawAd?.let { ad ->
            mediatorExtraData?.let { mediatorExtra ->
                networkAdapter = PlaybackDataHolder(
                    ad,
                    adInstance?.adParams?.displayActivityClassNameList,
                    mediatorExtra,
                    adNetworkParams.adObject as? BaseAdData<Any>,
                    eventBus,
                    adNetworkParams.isLoaded
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Base handling runs first, then player-data-ready is published with the activity, even a
        // null one, and then the injection is scheduled.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed3(activity)
    }

    override fun parseResult(data: Any): JSONObject? {
        // Ignores data and returns the JSON held in the playback holder's ad info, or null when it
        // is absent or not a JSONObject.
        return networkAdapter?.adInfo?.data as? JSONObject
    }

    fun notifyAdDisplayed3(activity: Any?) {
        // A null activity schedules no injection.
        if (activity == null) {
            return
        }
        // The JSON setting falls back to 0 when config or its web view settings are missing.
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.scope,
                AdObjectType.UNITY_INTERSTITIAL_JSON_WEBVIEW,
                activity,
                config?.wvConfig?.jsonMD ?: 0,
                webViewMonitor,
                UnityInterstitialAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Refreshes the shared config, so injections after a pause read the current adapter
        // config.
        loadConfig()
    }

    override fun onAdPrepared(adPlayer: Any?) {
        notifyAdDisplayed(adPlayer)
    }

    /**
     * Returns the given ad unchanged, while extractAd below always returns null.
     */
    override fun findAdObject(ad: Any?, adViewObj: String?): Any? {
        return ad
    }

    override fun extractAd(networkObj: Any?): Any? {
        return null
    }
}
