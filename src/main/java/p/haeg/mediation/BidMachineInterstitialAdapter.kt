/*
 * Sets up a BidMachine interstitial ad session. The companion builds the AdFeatureController,
 * including a muting VAST player, while the superclass arguments are evaluated, so that step can
 * use only the passed AdNetworkParams. The init block then hands the ad view and mediator data to
 * onAdReady. onAdProviderReady builds a MediatedAdWrapper only when the view, the metadata and a
 * BaseAdData ad object are all present. A displayed ad activity is forwarded to the base class and
 * then published as player data ready.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class BidMachineInterstitialAdapter(adNetworkParams: AdNetworkParams) : AbstractAdSession(
    adNetworkParams, createParams(
        adNetworkParams,
    )
) {

    init {
        // Runs after the superclass constructor, so the feature controller from createParams
        // already exists.
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(
        clsView: Any?,
        metadata: MediatorExtraData?
    ) {
        if (clsView == null) return
        if (metadata == null) return
        // An ad object that is not BaseAdData leaves adNetworkHandler unset.
        val adData = adNetworkParams.adObject as? BaseAdData<Any> ?: return
        adNetworkHandler = MediatedAdWrapper(
            clsView,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            metadata,
            adData,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(adActivity: Activity?) {
        super.onAdActivityDisplayed(adActivity)
        // Published after the base class has handled the activity, so subscribers see the activity
        // it already processed.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, adActivity)
    }

    override fun onAdPrepared(adObj: Any?) {
        notifyAdDisplayed(adObj)
    }

    companion object Factory {

        /**
         * Collects the event bus, scope and mediator data from the params, fixes the SDK to
         * BID_MACHINE and the format to INTERSTITIAL, and watches only the listed VAST activity
         * class.
         */
        fun createParams(q: AdNetworkParams): AdFeatureController {
            val eventBus = q.eventBus
            val scope = q.scope
            val sdk = AdSdk.BID_MACHINE
            val format = AdFormat.INTERSTITIAL
            val config = getPlayerParams(q)
            return AdFeatureController(
                AdConfig5(
                    eventBus = eventBus,
                    scope = scope,
                    adSdk = sdk,
                    presentationAdFormat = format,
                    displayActivityClassNameList = listOf("com.explorestack.iab.vast.activity.VastActivity"),
                    adUnitId = q.mediatorExtraData.adUnitId,
                    mediationSdk = q.mediatorExtraData.mediatorSdk,
                    playerMuter = config
                )
            )
        }

        fun getPlayerParams(q: AdNetworkParams): MuteVideoPlayer {
            // The safe cast yields null when no config exists or it is not a BidMachineConfig, and
            // dynamicPollerParams then stays null.
            val config =
            AdConfigManager.getInstance().getAdapter(
                AdSdk.BID_MACHINE,
                AdFormat.INTERSTITIAL
            ) as? BidMachineConfig
            return MuteVideoPlayer(
                PlayerParams(
                    adSdk = AdSdk.BID_MACHINE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdMarkupType2.VAST,
                    coroutineScope = q.scope,
                    reflectionId = AdObjectType.BID_MACHINE_INTERSTITIAL_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams =
                    config?.getPlayerPoller()?.let { pc ->
                        PollerConfig(
                            pc.getInitialDelayMS(),
                            pc.getTimeoutMS(),
                            pc.getDelayMultiplayer(),
                            q.scope,
                            callbackDispatcher = Dispatchers.Main,
                            primaryId = "javaClassBm_Shared_Pref_key",
                            secondaryId = "javaClass"
                        )
                    }
                )
            )
        }

    }
}
