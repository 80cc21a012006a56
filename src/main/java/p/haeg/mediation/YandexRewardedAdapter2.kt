/*
 * Verifies rewarded ads for AdSdk.YANDEX: the companion builds the AdFeatureController given to
 * BaseAdVerifier, with a display activity class list and an ActivityPlayerTracker, and caches a
 * RewardedAdConfig that is reloaded at companion init and on each pause. Construction immediately
 * calls onAdReady with the ad view and mediator extra data, and a prepared ad is shown. Attaching
 * wraps the ad in a YandexBannerAdapter kept as networkAdapter, whose adInfo data parseResult
 * reads. Displayed activities are published on the event bus as player data.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class YandexRewardedAdapter2(
    adNetworkParams: AdNetworkParams,
) :
    BaseAdVerifier(
        adNetworkParams,
        RewardedAdFactory.createAdWrapper(adNetworkParams)
    ) {

    init {
        val playerParams = adNetworkParams.mediatorExtraData
        // The third onAdReady argument is passed as null.
        onAdReady(adNetworkParams.adView, playerParams, null)
    }

    override fun onAdPrepared(ad: Any?) {
        showAd(ad)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The superclass still gets a null activity, but nothing is published for it.
        if (activity == null) return

        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun findAdObject(didLoad: Any?, valueIn: String?): Any? {
        // Returns the loaded object unchanged; valueIn is ignored.
        return didLoad
    }

    override fun extractAd(tag: Any?): Any? {
        return null
    }

    override fun attachAd(ad: Any?, adConfig: MediatorExtraData?) {
        // An ad and its config are both required; if either is null nothing is built and
        // networkAdapter keeps its previous value.
        if (ad == null) return
        if (adConfig == null) return
        val data = this@YandexRewardedAdapter2.adInstance
        val adUnitIds = data?.adParams?.displayActivityClassNameList
        val yandexAdFormat = AdFormat.REWARDED
        val metaDataExtractor =
            this@YandexRewardedAdapter2.adNetworkParams.adObject as BaseAdData<Any>
        val observable = this@YandexRewardedAdapter2.eventBus
        YandexBannerAdapter(
            ad,
            adUnitIds,
            yandexAdFormat,
            adConfig,
            metaDataExtractor,
            observable
        ).apply {
            // Inside apply, this is the new YandexBannerAdapter, so it becomes networkAdapter.
            networkAdapter = this
        }
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    /**
     * Null when no adapter is attached or adInfo.data is not a JSONObject; the parseResult
     * argument is not read.
     */
    override fun parseResult(parseResult: Any): JSONObject? =
        networkAdapter?.adInfo?.data as? JSONObject

    override fun onAdPaused() {
        super.onAdPaused()
        // Reloads rewardedConfig after the base pause handling, so later reads see the session's
        // current config.
        loadConfig()
    }

    companion object RewardedAdFactory {
        var rewardedConfig: RewardedAdConfig? = null

        /**
         * Runs once, before createAdWrapper first runs for the superclass call, so rewardedConfig
         * is loaded before any adapter is built.
         */
        init {
            loadConfig()
        }

        private fun createPlayerDataProvider(adNetworkParams: AdNetworkParams): ActivityPlayerTracker {
            // One AdObjectType supplies both the player source and its name string.
            val playerSource = AdObjectType.YANDEX_REWARDED_AUDIO_TRACK
            return ActivityPlayerTracker(
                PlayerParams(
                    AdSdk.YANDEX,
                    AdFormat.REWARDED,
                    AdMarkupType2.JSON,
                    adNetworkParams.scope,
                    playerSource,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    playerSource.name,
                    PlayerConfigOwner.AD
                )
            )
        }

        fun createAdWrapper(adNetworkParams: AdNetworkParams): AdFeatureController {
            // Display is tracked by the activity class name listed here; mediator SDK and ad unit
            // id come from the mediator extra data.
            val adParams = AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.YANDEX,
                listOf("com.yandex.mobile.ads.common.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                createPlayerDataProvider(adNetworkParams)
            )
            return AdFeatureController(adParams)
        }

        // Refreshes the cached Yandex rewarded configuration from the session
        private fun loadConfig() {
            // The as? cast leaves rewardedConfig null when the manager returns anything other than
            // a RewardedAdConfig.
            rewardedConfig = AdConfigManager.getInstance()
                .getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedAdConfig
        }
    }
}
