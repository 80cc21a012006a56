/*
 * Runs a Bigo rewarded ad session. The init block loads the adapter config before it calls
 * onAdReady. onAdProviderReady builds a BigoAdWrapper only when a view, metadata and a loaded
 * config are all present. When an ad activity is displayed, it publishes player data ready and
 * schedules a WebView JS injector on that activity. Each pause reloads the config. The
 * verification status is always DO_NOT_WAIT.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BigoRewardedAdapter(adNetworkParams: AdNetworkParams) : AbstractAdSession(
    adNetworkParams, createRewardedParams(adNetworkParams)
) {

    /**
     * Declared above the init block, so this null initializer runs before loadConfig and does not
     * wipe the loaded value.
     */
    var bigoConfig: ChartboostRewardedConfig? = null

    init {
        // Loads the config first so bigoConfig is set before onAdReady runs.
        loadConfig()
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(
        clsView: Any?,
        metadata: MediatorExtraData?
    ) {
        if (clsView == null) return
        if (metadata == null) return

        // With no config loaded, adNetworkHandler is left unset.
        bigoConfig?.let {
            // Holds the display activity class name list, which is passed to the wrapper.
            val sessionId =
                adInstance?.adParams?.displayActivityClassNameList
            val adFormat = AdFormat.REWARDED
            val adapter = BigoAdViewAdapter(
                adFormat, it,
                AdObjectType.BIGO_REWARDED_DATA
            )

            adNetworkHandler = BigoAdWrapper(
                clsView,
                sessionId,
                adFormat,
                metadata,
                adapter,
                eventBus
            )
        }
    }

    override fun onAdActivityDisplayed(adActivity: Activity?) {
        super.onAdActivityDisplayed(adActivity)
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adActivity)

        // schedule the JS wrapper check on the displayed activity
        notifyAdDisplayed2(adActivity)
    }

    fun notifyAdDisplayed2(adActivity: Any?) {
        // A null activity schedules nothing.
        adActivity ?: return
        webViewLoader.scheduleLoad(
            WebViewJsInjector(
                adNetworkParams.scope,
                AdObjectType.BIGO_REWARDED_WV,
                adActivity,
                bigoConfig?.wv?.md ?: 13,
                verificationController,
                BigoRewardedAdapter::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Re-reads the config after every pause, so a later handler or injector uses the current
        // values.
        loadConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun loadConfig() {
        bigoConfig =
            AdConfigManager.getInstance()
                .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as ChartboostRewardedConfig
    }


    override fun onAdPrepared(adObj: Any?) {
        notifyAdDisplayed(adObj)
    }

    companion object Factory {
        /**
         * Fixes the SDK to BIGO_ADS and the format to REWARDED, and watches the activities from
         * getActivityClassNames.
         */
        fun createRewardedParams(q: AdNetworkParams): AdFeatureController {
            val eventBus = q.eventBus
            val scope = q.scope
            val sdk = AdSdk.BIGO_ADS
            val format = AdFormat.REWARDED
            val config = getRewardedPlayerParams(q)
            return AdFeatureController(
                AdConfig5(
                    eventBus = eventBus,
                    scope = scope,
                    adSdk = sdk,
                    presentationAdFormat = format,
                    displayActivityClassNameList = getActivityClassNames(),
                    adUnitId = q.mediatorExtraData.adUnitId,
                    mediationSdk = q.mediatorExtraData.mediatorSdk,
                    playerMuter = config
                )
            )
        }

        fun getRewardedPlayerParams(q: AdNetworkParams): RewardedMediaConfig {
            // Unlike the BidMachine player, it sets no poller and keys its stats by the media
            // type's enum name.
            return RewardedMediaConfig(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdMarkupType2.VAST,
                    coroutineScope = q.scope,
                    reflectionId = AdObjectType.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdObjectType.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

        /**
         * Builds a new list on each call, with the two Bigo activity classes the session treats as
         * ad screens.
         */
        fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }
    }
}
