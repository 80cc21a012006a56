/*
 * Runs a rewarded ad session for BidMachine ads. The companion builds an AdFeatureController whose
 * config fixes the SDK, the VAST activity class name and a MuteVideoPlayer for the BidMachine
 * rewarded media player. That player is driven by a poller from the BidMachine adapter config when
 * one exists. On construction the session calls onAdReady with the ad view and mediator extras.
 * Given a provider and extras, onAdProviderReady wraps them in a MediatedAdWrapper that shares the
 * session's event bus. A displayed activity publishes ON_AD_PLAYER_DATA_READY, and a prepared ad
 * is reported as displayed.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class RewardedAdapter(adNetworkParams: AdNetworkParams) :
    AbstractAdSession(adNetworkParams, createRewardedAdData(adNetworkParams)) {

    init {
        // This runs after the AbstractAdSession constructor, which already receives the controller
        // built by createRewardedAdData.
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdProviderReady(adProvider: Any?, mediatorExtras: MediatorExtraData?) {
        // A null provider, null extras, or an ad object that is not BaseAdData each return early
        // and leave adNetworkHandler unchanged.
        if (adProvider == null) return
        if (mediatorExtras == null) return
        val adObject = adNetworkParams.adObject as? BaseAdData<Any> ?: return
        // This is null when there is no ad instance or no params. It is passed to the wrapper as
        // is.
        val nonBlockingActivityClassNames = adInstance?.adParams?.displayActivityClassNameList
        adNetworkHandler = MediatedAdWrapper(
            adProvider,
            nonBlockingActivityClassNames,
            AdFormat.REWARDED,
            mediatorExtras,
            adObject,
            eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Published after the base handling, carrying the displayed activity, which may be null.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onAdPrepared(adView: Any?) {
        // A prepared ad is reported at once as displayed, using the same view.
        notifyAdDisplayed(adView)
    }

    companion object {
        fun createRewardedAdData(adNetworkParams: AdNetworkParams): AdFeatureController {
            // mediationSdk and adUnitId come from the mediator extra data, so the mediator's
            // network id serves as the ad unit id.
            val config = AdConfig5(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNameList = listOf("com.explorestack.iab.vast.activity.VastActivity"),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.networkId,
                playerMuter = createPlayerParams(adNetworkParams)
            )
            return AdFeatureController(config)
        }

        fun createPlayerParams(adNetworkParams: AdNetworkParams): MuteVideoPlayer {
            val adapterConfig = AdConfigManager.getInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? BidMachineConfig
            // Without a BidMachine config of the expected type, or without a player poller in it,
            // refPoller is null and the player is built without a dynamic poller.
            val refPoller = adapterConfig?.getPlayerPoller()?.let {
                PollerConfig(
                    delayMs = it.initialDelayMS,
                    periodMs = it.timeoutMS,
                    retryCount = it.delayMultiplayer,
                    coroutineScope = adNetworkParams.scope,
                    primaryId = "javaClassBm_Shared_Pref_key",
                    secondaryId = "javaClass",
                    callbackDispatcher = Dispatchers.Main,
                )
            }
            // The player receives Dispatchers.Default and Dispatchers.Main in that order, and its
            // config owner is set to AD.
            return MuteVideoPlayer(
                PlayerParams(
                    AdSdk.BID_MACHINE,
                    AdFormat.REWARDED,
                    AdMarkupType2.VAST,
                    adNetworkParams.scope,
                    AdObjectType.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    dynamicPollerParams = refPoller
                )

            )
        }
    }
}
