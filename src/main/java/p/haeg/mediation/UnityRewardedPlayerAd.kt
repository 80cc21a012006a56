/*
 * Ad session for Unity rewarded ads. Its feature controller lists two Unity activity classes to
 * watch and a VAST volume adapter. Construction immediately calls onAdReady with the ad view and
 * mediator data. When the provider is ready, it builds a PlaybackDataHolder from the ad object,
 * the event, the params' ad data and the display activity names. When the ad activity shows, it
 * publishes ON_AD_PLAYER_DATA_READY and then schedules a JS injection into that activity tagged
 * "onAdDisplayed".
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class UnityRewardedPlayerAd(adNetworkParams: AdNetworkParams) :
    AbstractAdSession(adNetworkParams, createPlayerConfig(adNetworkParams)) {

    init {
        // Runs after the superclass constructor, so the session is ready when onAdReady fires.
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(adObject: Any?, adEvent: MediatorExtraData?) {
        // A missing ad object or event leaves the handler unset.
        adObject ?: return
        adEvent ?: return

        // If the params' ad object is not BaseAdData, no handler is made.
        val adData = adNetworkParams.adObject as? BaseAdData<Any> ?: return
        val tags = adInstance?.adParams?.displayActivityClassNameList
        adNetworkHandler = PlaybackDataHolder(adObject, tags, adEvent, adData, eventBus, adNetworkParams.isLoaded)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Published before the injection is scheduled, so listeners get the activity first.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        injectAdDisplayed(activity)
    }

    private fun injectAdDisplayed(adObject: Any?) {
        // A null activity schedules nothing.
        adObject ?: return
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.scope,
                AdObjectType.UNCACHEABLE,
                adObject,
                0,
                verificationController,
                UnityRewardedPlayerAd::class.java,
                "onAdDisplayed"
            )
        )
    }

    /**
     * Forwarded straight to notifyAdDisplayed.
     */
    override fun onAdPrepared(adInstance: Any?) {
        notifyAdDisplayed(adInstance)
    }

    companion object {
        private fun createPlayerAdapter(q: AdNetworkParams): AdRenderer {
            return UnityVideoVolumeProvider(
                PlayerParams(
                    adSdk = AdSdk.UNITY,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdMarkupType2.VAST,
                    coroutineScope = q.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        /**
         * Lives in the companion because it is called as a superclass constructor argument, where
         * instance members cannot be used.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    displayActivityClassNameList = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerAdapter(adNetworkParams),)
            )
        }
    }
}
