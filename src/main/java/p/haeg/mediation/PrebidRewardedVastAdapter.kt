/*
 * Runs a verification session for a Prebid rewarded VAST ad. The session is built from the feature
 * controller that createRewardedAdData assembles. Construction reports the ad as ready right away
 * and stores the bid listener. Once the ad activity is displayed, a DynamicPoller searches that
 * activity for the player view by package prefixes and publishes any player data it finds on the
 * event bus. Loading swaps in the bid object and attaches the ad's WebView to the verification
 * controller. Pausing releases the player config.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class PrebidRewardedVastAdapter(
    adNetworkParams: AdNetworkParams
) : AbstractAdSession(
    adNetworkParams, createRewardedAdData(adNetworkParams)
), AdConfigHolder3 {

    val playerConfigProvider = PlayerConfigProvider(adNetworkParams)
    /**
     * Declared above the init block so these exist when it runs; metaDataTracker is used there.
     */
    val metaDataTracker = InterstitialAuctionData()

    init {
        // Reports readiness during construction with the adView and mediator data, with no third
        // argument.
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
        // If adObject is not PrebidAdNetworkData the safe cast yields null and setBidData receives
        // null.
        metaDataTracker.setBidData((adNetworkParams.adObject as? PrebidAdNetworkData)?.adListener)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2, playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        startDynamicPoller(activity)
    }

    fun startDynamicPoller(activity: Activity?) {
        // Without an activity there is nowhere to search, so no poller is started.
        if (activity == null) return
        val playerConfig = getPlayerConfig(AdMarkupType2.VAST, PlayerConfigOwner.PREBID)
        // Null when no player config or keys exist; the start callback receives that null.
        val playerViewPackageKeys = playerConfig?.playerViewPackageKeys?.toTypedArray()

        // A poller is created only when the prebid config has an adPoller section. Its initial
        // delay, timeout and delay multiplier come from that section, and it runs in
        // adNetworkParams.scope.
        getPrebidConfig().adPoller?.let { adPoller ->
            DynamicPoller.create(
                PollerConfig(
                    adPoller.initialDelayMS,
                    adPoller.timeoutMS,
                    adPoller.delayMultiplayer,
                    adNetworkParams.scope,
                    PrebidRewardedVastAdapter::class.java.name,
                    "Google Prebid Exoplayer DynamicPoller"
                ), PlayerStartCallback(activity!!, playerViewPackageKeys),
                PlayerDataCallback(adPoller, this)
            )
        }
    }


    override fun onAdPaused() {
        super.onAdPaused()
        // Releases the provider's player config after the base pause handling.
        releasePlayerConfig()
    }

    override fun getPrebidConfig(): AdConfigBody {
        return playerConfigProvider.getPrebidConfig()
    }

    fun releasePlayerConfig() {
        playerConfigProvider.release()
    }

    class PlayerStartCallback(
        private val activity: Activity, private val playerViewPackageKeys: Array<String>?
    ) : () -> Any? {
        /**
         * Looks up a view in the activity whose package starts with one of the keys. On an
         * exception it logs and returns Unit instead of a view.
         */
        override fun invoke(): Any? {
            try {
                return ViewFinder.findByPackagePrefix(activity, playerViewPackageKeys)
            } catch (e: Exception) {
                Logger2.log(e)
            }
            return Unit
        }
    }

    class PlayerDataCallback(
        private val adPoller: RefDynamicPollerConfigAdNetworksDetails,
        private val adapter: PrebidRewardedVastAdapter
    ) : (Any?) -> Unit {

        override fun invoke(playerData: Any?) {
            onPlayerDataReady(playerData)
        }

        fun onPlayerDataReady(playerData: Any?) {
            // Null results are dropped, so ON_AD_PLAYER_DATA_READY is only published with actual
            // data.
            playerData?.let {
                adapter.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
            }
        }

    }

    override fun getVerificationStatus(): VerificationStatus {
        // Verification does not hold the ad back for this session.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(ad: Any?) {
        // The base class gets the bid object derived from adNetworkParams, not the ad argument;
        // the WebView search below still reads ad.
        super.onAdLoaded(PrebidHelper.getBidObject(adNetworkParams))
        // Skipped when the prebid config has no webView section; its vastMD guides the search.
        getPrebidConfig().webView?.let {
            // Read once here so that the callback attaches to the controller current at load time.
            val controller = verificationController
            ReflectionUtils.findObjectWithCallback(
                AdObjectType.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                ad,
                it.vastMD
            ) { webView ->
                webView?.let { controller.attachWebView(it) }
            }
        }
    }

    override fun onAdPrepared(adObject: Any?) {
        // Preparation is treated as display and reported straight away.
        notifyAdDisplayed(adObject)
    }

    override fun onAdProviderReady(adObject: Any?, adProvider: MediatorExtraData?) {
        // adNetworkHandler becomes null when there is no bidding data. The cast throws if adObject
        // is not PrebidAdNetworkData.
        adNetworkHandler = adNetworkParams.bidding?.let {
            PrebidAdWrapper(
                it,
                adInstance?.adParams?.displayActivityClassNameList,
                adNetworkParams.adObject as PrebidAdNetworkData,
                adProvider,
                AdFormatType.REWARDED_AD_VAST,
                eventBus
            )
        }
    }

}

/**
 * Top-level and private so it can run inside the super-constructor call before any instance state
 * exists. It builds a feature controller for a Prebid rewarded ad shown in
 * com.google.android.gms.ads.AdActivity, tagged with the mediator SDK and ad unit. Its event
 * tracker's player parameters name GAM, VAST and the GAM Prebid rewarded VAST audio-track object
 * type, with Default and Main dispatchers and Prebid as the player config owner.
 */
private fun createRewardedAdData(adNetworkParams: AdNetworkParams): AdFeatureController {
    return AdFeatureController(
        AdConfig5(
            adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID, listOf(
                "com.google.android.gms.ads.AdActivity"
            ), AdFormat.REWARDED, adNetworkParams.mediatorExtraData.mediatorSdk, adNetworkParams.mediatorExtraData.adUnitId, AdEventTracker(
                PlayerParams(
                    AdSdk.GAM,
                    AdFormat.REWARDED,
                    AdMarkupType2.VAST,
                    adNetworkParams.scope,
                    AdObjectType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    AdObjectType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK.toString(),
                    PlayerConfigOwner.PREBID
                )
            )
        )
    )
}
