/*
 * Intercepts Prebid rewarded ad unit events on behalf of the publisher's RewardedAdUnitListener.
 * On load, reflection shows whether Prebid rendered the ad itself. If it did, an adapter from
 * AdAdapterFactory becomes adNetworkHandler. If not, the GAM RewardedAd inside the unit goes to
 * AdLoader, together with GAM callbacks that report back to externalListener. Display, click and
 * close events reach adNetworkHandler before the publisher. prebidHandler supplies the reflection
 * data and is reloaded on each start.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler

class PrebidRewardedAdapter(
    private val mediationParams: MediationParams
) : BaseAdHolder<RewardedAdUnit>(mediationParams) {

    private lateinit var internalAdListener: RewardedAdUnitListener
    private var prebidHandler: PrebidEventHandler? = null
    /**
     * This is null when the publisher listener is not a RewardedAdUnitListener, and every forward
     * is then skipped.
     */
    val externalListener = mediationParams.listener as? RewardedAdUnitListener

    init {
        // prebidHandler is loaded first because the reflection lookups read its config.
        // internalAdListener is lateinit, so createInternalListener has to run before loadAdObject
        // is used.
        loadPrebidHandler()
        createInternalListener()
        resetState()
    }

    private fun createInternalListener() {
        internalAdListener = object : RewardedAdUnitListener {
            // Attaches the full screen callback to the GAM ad and returns the load callback for it.
            private fun createGamLoadCallback(unit: RewardedAdUnit, ad: RewardedAd?): RewardedAdLoadCallback {
                // With a null ad, no full-screen callback is attached, but a load callback is
                // still returned.
                ad?.fullScreenContentCallback = GamRewardedFullScreenCallback(this@PrebidRewardedAdapter, unit)
                return GamRewardedLoadCallback(this@PrebidRewardedAdapter, unit)
            }

            override fun onAdClicked(rewardedAdUnit: RewardedAdUnit?) {
                adNetworkHandler?.onAdClicked()
                externalListener?.onAdClicked(rewardedAdUnit)
            }

            override fun onAdClosed(rewardedAdUnit: RewardedAdUnit?) {
                // For the handler, a close also counts as completion.
                adNetworkHandler?.apply { onAdClosed();onAdCompleted() }
                externalListener?.onAdClosed(rewardedAdUnit)
            }

            override fun onAdDisplayed(rewardedAdUnit: RewardedAdUnit?) {
                eventReporter.markReleased()
                adNetworkHandler?.onAdPrepared(rewardedAdUnit)
                externalListener?.onAdDisplayed(rewardedAdUnit)
            }

            override fun onAdFailed(rewardedAdUnit: RewardedAdUnit?, exception: AdException?) {
                externalListener?.onAdFailed(rewardedAdUnit, exception)
            }

            /**
             * Be aware!!! -> onAdLoaded called even for GAM Rewarded ads.
             */
            override fun onAdLoaded(rewardedAdUnit: RewardedAdUnit?) {
                // State is reset on every load; a null unit then stops here without notifying
                // anyone.
                reset()
                if (rewardedAdUnit == null)
                    return
                // Ready to display means Prebid rendered the ad. Otherwise the unit holds a GAM
                // ad, and the publisher's onAdLoaded is left to GamRewardedLoadCallback.
                if (ReflectionAdInspector.isReadyToDisplay(rewardedAdUnit)) {
                    handlePrebidLoad(rewardedAdUnit)
                    externalListener?.onAdLoaded(rewardedAdUnit)
                } else {
                    val gamRewardedClass = RewardedAd::class.java
                    // The GAM ad is found inside the unit using the md value of prebidHandler's
                    // adObjectConfig. It goes to AdLoader through a copy of mediationParams that
                    // carries the GAM callbacks and a new AHGamRewardedAd.
                    val gamRewardedAd = ReflectionUtils.findInstance(
                        gamRewardedClass,
                        rewardedAdUnit,
                        prebidHandler?.adObjectConfig?.md
                    )
                    //preparing for GAM rewarded ads
                    AdLoader(
                        mediationParams.copy(
                            adListener = createGamLoadCallback(rewardedAdUnit, gamRewardedAd),
                            adObject = AHGamRewardedAd()
                        )
                    ).onAdEvent(gamRewardedAd)

                }
            }

            override fun onUserEarnedReward(rewardedAdUnit: RewardedAdUnit?) {
                externalListener?.onUserEarnedReward(rewardedAdUnit)
            }

            private fun handlePrebidLoad(unit: RewardedAdUnit) {
                // Any exception here is only logged, and the caller still forwards onAdLoaded to
                // the publisher.
                try {
                    val adInfo = createAdInfo(unit, null, null).apply {
                        adNetworkSdk = AdSdk.PREBID
                    }
                    val params = createRequest(unit,adInfo, "PrebidRewardedAdapter")
                    // adNetworkHandler is set only when the factory returns an adapter, and the
                    // handler is given that adapter's adObject.
                    currentMediation = AdAdapterFactory.createAdapter(params)
                    currentMediation?.let {
                        adNetworkHandler = it.getAdListener()
                        adNetworkHandler?.onAdLoaded(it.adObject)
                    }
                } catch (ex: Exception) {
                    Logger2.logException(ex)
                }
            }
        }
    }

    override fun loadAdObject(): RewardedAdUnitListener {
        return internalAdListener
    }

    override fun startInternal() {

    }

    private fun loadPrebidHandler() {
        prebidHandler = AdConfigManager.getInstance().getAdapter(AdSdk.PREBID, AdFormat.REWARDED) as? PrebidEventHandler
    }

    override fun startAd() {
        super.startAd()
        // Reloaded after super.startAd, so each start uses whatever handler AdConfigManager holds
        // at that time.
        loadPrebidHandler()
    }

    override fun stopInternal() {}

    override fun createAdInfo(view: RewardedAdUnit, tag: String?, data: Any?): MediatorExtraData {
        // The event handler is found inside the unit by reflection, using eventConfig.md. Its GAM
        // ad unit id becomes the reported ad unit id, or null when none is found.
        val rewardedAdUnit = ReflectionUtils.findInstance(RewardedEventHandler::class.java,view, prebidHandler?.eventConfig?.md)
        val rewardedAdUnitId = rewardedAdUnit?.let { ReflectionAdInspector.getGamAdUnitId(it) }

        return MediatorExtraData(
            AdSdk.PREBID,
            view,
            AdFormat.REWARDED,
            rewardedAdUnitId,
        )
    }
}
