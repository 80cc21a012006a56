/*
 * Tracks a Yandex rewarded ad session. The companion builds a feature controller that names the
 * Yandex ad activity and a player tracker for VAST audio. Construction loads the rewarded config
 * and then calls onAdReady. onAdProviderReady wraps the banner data in a YandexBannerAdapter
 * handler. Showing the activity publishes player-data-ready, a pause reloads the config, and
 * verification status is always DO_NOT_WAIT.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class YandexRewardedAdapter3(
    adNetworkParams: AdNetworkParams,
) :
    AbstractAdSession(
        adNetworkParams,
        createPlayerParams(adNetworkParams)
    ) {


    companion object {

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf(
                        "com.yandex.mobile.ads.common.AdActivity"
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placement,
                    playerMuter = createPlayerController(adNetworkParams)
                )
            )
        }

        private fun createPlayerController(adNetworkParams: AdNetworkParams): ActivityPlayerTracker {
            // The same enum value is the reflection id and, through its name, the
            // shared-preference key for stats.
            val type = AdObjectType.YANDEX_REWARDED_AUDIO_TRACK

            return ActivityPlayerTracker(
                PlayerParams(
                    adSdk = AdSdk.YANDEX,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdMarkupType2.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = type,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = type.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    /**
     * Null until loadConfig runs, and null again whenever the adapter config is missing or is not
     * a RewardedAdConfig.
     */
    var rewardedConfig: RewardedAdConfig? = null

    init {
        // loadConfig runs before onAdReady, so rewardedConfig is already set when onAdReady
        // executes.
        loadConfig()
        onAdReady(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null)
    }
    override fun onAdProviderReady(bannerData: Any?, mediatorExtraData: MediatorExtraData?) {
        bannerData?.let { bannerAd ->
            mediatorExtraData?.let { extraData ->
                val adData = adNetworkParams.adObject as? BaseAdData<Any> ?: return
                adNetworkHandler = YandexBannerAdapter(
                    bannerAd,
                    adInstance?.adParams?.displayActivityClassNameList,
                    AdFormat.REWARDED,
                    extraData,
                    adData,
                    eventBus)
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Unlike the Unity adapter, a null activity publishes nothing.
        activity?.let {
            eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    override fun onAdPaused() {
        super.onAdPaused()
        loadConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun loadConfig() {
        // The as? cast leaves null for a missing or differently typed config instead of throwing.
        rewardedConfig = AdConfigManager.getInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedAdConfig
    }

    override fun onAdPrepared(adPlayer: Any?) {
        notifyAdDisplayed(adPlayer)
    }
}
