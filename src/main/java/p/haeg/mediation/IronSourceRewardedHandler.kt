package p.haeg.mediation

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

/**
 * Handles rewarded ad events for the IronSource SDK.
 *
 * This class bridges AppHarbr's interception mechanism with
 * IronSource-specific [LevelPlayRewardedVideoListener] and
 * [Placement] objects.
 */
class IronSourceRewardedHandler(mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoListener>) : BaseRewardInterceptor<LevelPlayRewardedVideoListener, Placement>(mediationRewardInterceptorParams) {

    companion object {
        /**
         * Factory method to create a handler for IronSource rewarded ads.
         *
         * Performs a classpath check to ensure required IronSource classes
         * are present before instantiation.
         *
         * @param mediationRewardInterceptorParams Mediation-specific reward interceptor parameters.
         * @return [IronSourceRewardedHandler] if classes are present, otherwise null.
         */
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoListener>): IronSourceRewardedHandler? {
            val classExistsInClasspath = AdUtils.isClassPresentCached("com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener") &&
                    AdUtils.isClassPresentCached("com.ironsource.mediationsdk.model.Placement") &&
                    AdUtils.isClassPresentCached("com.ironsource.mediationsdk.IronSource") &&
                    AdUtils.isClassPresentCached("com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo")
            return if (classExistsInClasspath) {
                IronSourceRewardedHandler(mediationRewardInterceptorParams)
            } else null
        }
    }

    /**
     * Extracts the [Placement] object associated with the reward.
     *
     * Retrieves the placement info by the ad unit of the ad's info.
     *
     * @param ad The ad info object containing placement details.
     * @return The [Placement] object, or null if not found.
     */
    override fun extractSecondary(ad: Any): Placement? {
        val mediationInfo = ad as? AdInfo
        val adUnit = mediationInfo?.adUnit ?: ""
        return IronSource.getRewardedVideoPlacementInfo(adUnit)
    }

    /**
     * Extracts the [LevelPlayRewardedVideoListener] from the interceptor parameters.
     *
     * This listener will be notified of reward events.
     *
     * @param ad The ad info object (not used here but passed for consistency).
     * @return The [LevelPlayRewardedVideoListener], or null if unavailable.
     */
    override fun extractPrimary(ad: Any): LevelPlayRewardedVideoListener? {
        return interceptorParams.rewardListenerRef?.get()
    }

    /**
     * Notifies the IronSource SDK listener that a reward has been granted.
     *
     * @param listener The [LevelPlayRewardedVideoListener] to notify.
     * @param secondary The [Placement] info to include in the callback.
     */
    override fun notifyRewarded(listener: LevelPlayRewardedVideoListener?, secondary: Placement?) {
        if (secondary == null) return

        val adInfo = interceptorParams.adRef.get() as? AdInfo ?: return

        listener?.onAdRewarded(secondary, adInfo)
    }
}
