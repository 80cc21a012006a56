/*
 * Wires Unity interstitial ads into the ad-session flow. The companion builds the
 * AdFeatureController before the session exists. Its AdConfig5 holds two Unity activity class
 * names and a Unity video volume provider as the player muter. Construction then calls onAdReady.
 * onAdProviderReady wraps the ad in a PlaybackDataHolder. When the ad activity shows, the session
 * publishes ON_AD_PLAYER_DATA_READY and schedules a JS injector on that activity.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class UnityInterstitialPlayer(
    adNetworkParams: AdNetworkParams,
) : AbstractAdSession(
        adNetworkParams,
        buildPlayer(adNetworkParams),
    ) {
    /**
     * Lives in the companion because buildPlayer runs as a superclass constructor argument, before
     * any instance exists.
     */
    internal companion object UnityCompanion {
        fun buildPlayer(adNetworkParams: AdNetworkParams): AdFeatureController {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val adSdk = AdSdk.UNITY
            // This list is read back in onAdProviderReady as displayActivityClassNameList.
            val list = listOf(
                "com.unity3d.services.ads.adunit.AdUnitActivity",
                "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
            )
            val format = AdFormat.INTERSTITIAL
            val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            val vastPlayer = createVastPlayer(adNetworkParams)
            val config = AdConfig5(
                eventBus,
                scope,
                adSdk,
                list,
                format,
                mediatorSdk,
                adUnitId,
                playerMuter = vastPlayer
            )
            return AdFeatureController(adParams = config)
        }

        /**
         * Player extraction runs on Dispatchers.Default and callbacks on Main, with no stats
         * preference key and no dynamic poller.
         */
        fun createVastPlayer(adNetworkParams: AdNetworkParams): AdRenderer = UnityVideoVolumeProvider(
            PlayerParams(
                adSdk = AdSdk.UNITY,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = AdMarkupType2.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.UNCACHEABLE,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD,
                dynamicPollerParams = null,
            )
        )
    }

    init {
        // Runs after the superclass constructor, so the controller built by buildPlayer already
        // exists.
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // A null ad object or null mediator data leaves adNetworkHandler as it was.
        if (adObject == null) return
        mediatorExtraData ?: return
        val list = adInstance?.adParams?.displayActivityClassNameList
        // The safe cast gives null when the params' ad object is not BaseAdData.
        val adData = adNetworkParams.adObject as? BaseAdData<Any>
        val bus = eventBus
        val isLoaded = adNetworkParams.isLoaded
        adNetworkHandler = PlaybackDataHolder(adObject, list, mediatorExtraData, adData, bus, isLoaded)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Published even for a null activity; the injector is only scheduled for a non-null one.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        activity?.let { act ->
            webViewLoader.scheduleLoad(
                WebViewJsInjector(
                    adNetworkParams.scope,
                    AdObjectType.UNCACHEABLE,
                    act,
                    UnityInterstitialAdapter.config?.wvConfig?.vastMD ?: 0,
                    verificationController,
                    UnityInterstitialPlayer::class.java,
                    "onAdDisplayed"
                )
            )
        }
    }

    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }
}
