/*
 * Sets up verification for a rewarded ad that uses VAST markup. The companion builds an
 * AdFeatureController whose config lists the SDK's two full-screen activity class names and
 * carries a player tracker. Construction resolves the rewarded adapter and calls onAdReady with no
 * handler. onAdProviderReady later wraps the handler, the extra data and the markup in a
 * MolocoAdAdapter. When the ad activity is displayed, a player-data-ready event is published with
 * that activity, and a prepared ad is shown at once.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MolocoRewardedAd(
    adNetworkParams: AdNetworkParams,
) : AbstractAdSession(adNetworkParams, createConfigFromFactory(Factory, adNetworkParams)) {

    private companion object Factory {

        private fun createConfigFromFactory(factory: Factory, params: AdNetworkParams): AdFeatureController {
            return factory.createConfig(params)
        }

        /**
         * The stats preference key is the enum name plus a fixed suffix, so this object type keeps
         * its own stats entry.
         */
        fun createPlayer(params: AdNetworkParams): ExoPlayerTracker {
            val objectType = AdObjectType.MOLOCO_REWARDED_EXOPLAYER
            return ExoPlayerTracker(
                PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdMarkupType2.VAST,
                    coroutineScope = params.scope,
                    reflectionId = objectType,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = objectType.name + "_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }

        fun createConfig(params: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = params.eventBus,
                    scope = params.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNameList = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = params.mediatorExtraData.mediatorSdk,
                    adUnitId = params.mediatorExtraData.placementId,
                    playerMuter = createPlayer(params)
                )
            )
        }

    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Null when the config manager has no adapter for this SDK and format, or when the one it has
     * is not a RewardedAdParams, because of the safe cast.
     */
    private var rewardedAdapter: RewardedAdParams? = null

    private fun resolveAdapter() {
        rewardedAdapter = AdConfigManager.getInstance().getAdapter(AdSdk.MOLOCO, AdFormat.REWARDED) as? RewardedAdParams
    }

    /**
     * The property above is declared before this block, so its null initializer runs first and
     * does not overwrite what resolveAdapter assigns here.
     */
    init {
        resolveAdapter()
        onAdReady(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun onAdProviderReady(
        adNetworkHandler: Any?,
        extraData: MediatorExtraData?
    ) {

        // If the handler, the extra data or the markup is missing, adNetworkHandler is left as it
        // was.
        adNetworkHandler ?: return
        extraData ?: return

        val adMarkup = (adNetworkParams.adObject as? AdMarkupData2) ?: return

        this.adNetworkHandler = MolocoAdAdapter(
            adNetworkHandler,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.REWARDED,
            extraData,
            adMarkup,
            eventBus,
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Published after the base handling, and with the activity even when it is null.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * Runs the base handling, then reloads the rewarded adapter from [AdConfigManager].
     */
    override fun onAdPaused() {
        super.onAdPaused()
        resolveAdapter()
    }

    override fun onAdPrepared(adMarkup: Any?) {
        // Shows the prepared markup directly, with no further checks.
        showAd(adMarkup)
    }

}
