package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class UnityRewardedPlayerAd(adNetworkParams: AdNetworkParams) :
    AbstractAdSession(adNetworkParams, createPlayerConfig(adNetworkParams)) {

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(adObject: Any?, adEvent: MediatorExtraData?) {
        adObject ?: return
        adEvent ?: return

        val adData = adNetworkParams.adObject as? BaseAdData ?: return
        val tags = rewardedAdData?.config?.activityNames
        playerSession = PlaybackDataHolder(adObject, tags, adEvent, adData, lifecycle, playerParams.isLoaded)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        lifecycle.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        notifyAdDisplayed(activity)
    }

    private fun notifyAdDisplayed(adObject: Any?) {
        adObject ?: return
        jsCallbackExecutor.execute(
            WebViewJsInjector(
                playerParams.scope,
                AdObjectType.UNCACHEABLE,
                adObject,
                0,
                jsWrapperFlow,
                UnityRewardedPlayerAd::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun onAdPrepared(adInstance: Any?) {
        handleAdInstance(adInstance)
    }

    companion object {
        private fun createPlayerAdapter(q: AdNetworkParams): AdRenderer {
            return UnityVideoVolumeProvider(
                PlayerParams(
                    adSdk = AdSdk.UNITY,
                    adFormat = AdFormat.REWARDED,
                    adMarkupType = AdMarkupType2.VAST,
                    scope = q.scope,
                    eventId = AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        fun createPlayerConfig(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                RewardedAdConfig(
                    lifecycle = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.UNITY,
                    activityNames = listOf(
                        "com.unity3d.services.ads.adunit.AdUnitActivity",
                        "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                    ),
                    format = AdFormat.REWARDED,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    sharedPrefKeyForStats = adNetworkParams.mediatorExtraData.sharedPrefKeyForStats,
                    playerAdapter = createPlayerAdapter(adNetworkParams),
                )
            )
        }
    }
}
