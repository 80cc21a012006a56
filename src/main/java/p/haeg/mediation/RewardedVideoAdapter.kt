/*
 * Sits between the LevelPlay rewarded-video callbacks and the publisher's own manual listener,
 * which is held in manualListener. getAdObject and loadAdObject both hand out the inner
 * eventListener. Each of its callbacks does its own tracking, then forwards to the publisher while
 * a listener is attached. On ready, it builds mediator data from the weakly held ad, loads it
 * against the current activity and attaches the mediation's listener. Opening, closing and
 * clicking are then relayed to that listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import java.lang.ref.WeakReference

class RewardedVideoAdapter(mediationParams: MediationParams) :
    BaseAdHolder<IronsourceRewardedAd>(mediationParams) {

    /**
     * Publisher's listener
     */
    private var manualListener: LevelPlayRewardedVideoManualListener? =
        mediationParams.adListener as LevelPlayRewardedVideoManualListener

    init {
        resetState()
    }

    private val eventListener = object : LevelPlayRewardedVideoManualListener {
        override fun onAdReady(adInfo: AdInfo?) {
            reset()
            Logger2.debug("onAdAvailable in handler ............................................................................")
            Logger2.debug("Current Ad info -> $adInfo")

            // A null adInfo is passed straight to the publisher without any tracking.
            if (adInfo == null) {
                manualListener?.onAdReady(null)
                return
            }

            val adNetwork = adInfo.adNetwork

            // This is null once the weakly held ad is gone. In that case the loading below is
            // skipped, but the publisher is still told the ad is ready.
            val extraData = adReference.get()?.let { createAdInfo(it, null, null) }

            extraData?.networkId = adInfo.instanceId

            CurrentActivityHolder.getCurrentActivity()?.let { currentActivity ->

                extraData?.adNetworkSdk =
                    NetworkNameResolver.resolveAdSdk(adInfo.adNetwork)

                if (extraData == null) {
                    return@let
                }

                // Loading runs only when a current activity and mediator data both exist, and it
                // comes before currentMediation is inspected below.
                loadWithRetry(currentActivity, extraData, adNetwork)

                Logger2.debug("adProvider -> $currentMediation")
                // When no provider is found, adNetworkHandler keeps its previous value and
                // onAdLoaded is not called.
                if (reportMissingMediation(currentMediation, AdFormat.REWARDED)) {
                    Logger2.debug("didNotFindAdProvider -> $currentMediation")
                    return@let
                }

                adNetworkHandler = currentMediation.getAdListener()
                adNetworkHandler?.let {
                    it.onAdLoaded(currentMediation.adObject)
                    Logger2.debug("adNetworkHandler onAdLoaded was called -> $it")
                }

            }
            // Reached on every path with a non-null adInfo, whether or not the tracking above
            // succeeded.
            manualListener?.onAdReady(adInfo)
        }

        override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
            manualListener?.onAdLoadFailed(ironSourceError)
        }

        override fun onAdShowFailed(
            ironSourceError: IronSourceError,
            adInfo: AdInfo
        ) {
            manualListener?.onAdShowFailed(ironSourceError, adInfo)
        }

        override fun onAdOpened(adInfo: AdInfo) {
            // Requires eventReporter to be set by now; the !! operator throws otherwise.
            eventReporter!!.markReleased()
            adNetworkHandler?.let {
                // The reward handler and the prepared-ad report happen only if onAdReady attached
                // a listener.
                createRewardHandler(adInfo)
                it.onAdPrepared(adReference.get())
            }
            manualListener?.onAdOpened(adInfo)
        }

        override fun onAdClosed(adInfo: AdInfo) {
            eventReporter?.onResume()
            Logger2.debug("onAdClosed ----------------------------------------")
            adNetworkHandler?.onAdClosed()
            manualListener?.onAdClosed(adInfo)
        }

        override fun onAdRewarded(placement: Placement, adInfo: AdInfo) {
            // Rewards are withheld from the publisher while isLoading() is true.
            if (!isLoading()) {
                manualListener?.onAdRewarded(placement, adInfo)
            }
        }

        override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
            adNetworkHandler?.onAdClicked()
            manualListener?.onAdClicked(placement, adInfo)
        }

        /**
         * Creates the reward handler only while a publisher listener is attached.
         */
        fun createRewardHandler(adInfo: AdInfo) {
            val listener = getManualListener()
            adLoader = if (listener != null) {
                // The interceptor holds adInfo and the publisher listener only through weak
                // references, and it uses the IRONSOURCE rewarded config.
                LevelPlayRewardAdapter.create(
                    MediationRewardInterceptorParams(
                        WeakReference(adInfo),
                        eventBus,
                        scope,
                        getRewardedConfig(),
                        WeakReference(listener)
                    )
                )
            } else {
                null
            }
        }

        fun getRewardedConfig(): IronSourceConfig2 {
            return AdConfigManager.getInstance().getAdapter(
                AdSdk.IRONSOURCE,
                AdFormat.REWARDED
            ) as IronSourceConfig2
        }

    }

    override fun getAdObject(): LevelPlayRewardedVideoManualListener {
        return eventListener
    }

    override fun loadAdObject(): LevelPlayRewardedVideoManualListener {
        return getAdObject()
    }

    /**
     * Starting and stopping need no work here; everything is driven by the listener callbacks.
     */
    override fun startInternal() {
    }

    override fun stopInternal() {
    }


    override fun destroy() {
        super.destroy()
        manualListener = null
    }

    override fun createAdInfo(
        view: IronsourceRewardedAd,
        adPlacementId: String?,
        adObject: Any?
    ): MediatorExtraData {
        // A null or blank placement id, for example one made only of spaces, falls back to the
        // REWARDED_VIDEO ad unit name. The chosen id is also stored in adUnitId.
        val safeAdUnitId =
            view.placementId?.takeIf { it.isNotBlank() } ?: IronSource.AD_UNIT.REWARDED_VIDEO.toString()
        adUnitId = safeAdUnitId
        return MediatorExtraData(
            AdSdk.IRONSOURCE,
            view,
            AdFormat.REWARDED,
            safeAdUnitId
        )
    }

    /**
     * Read by createRewardHandler when the ad opens, so once destroy has cleared the listener, no
     * reward handler is created.
     */
    fun getManualListener(): LevelPlayRewardedVideoManualListener? =
        manualListener
}
