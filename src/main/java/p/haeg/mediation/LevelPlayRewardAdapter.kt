/*
 * Delivers a rewarded callback to a LevelPlay manual rewarded-video listener for the shared reward
 * interceptor base. The factory builds it only when the IronSource classes it touches are present.
 * The two extract overrides supply the listener and the placement that notifyRewarded takes.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

class LevelPlayRewardAdapter(mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoManualListener>) :
    BaseRewardInterceptor<LevelPlayRewardedVideoManualListener, Placement>(mediationRewardInterceptorParams) {

    companion object {
        /**
         * Returns null unless all four IronSource classes are loadable, so callers must handle a
         * missing SDK.
         */
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<LevelPlayRewardedVideoManualListener>): LevelPlayRewardAdapter? =
            (AdUtils.isClassPresentCached("com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener") &&
                AdUtils.isClassPresentCached("com.ironsource.mediationsdk.model.Placement") &&
                AdUtils.isClassPresentCached("com.ironsource.mediationsdk.IronSource") &&
                AdUtils.isClassPresentCached("com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo")
            ).takeIf { it }?.let {
                LevelPlayRewardAdapter(mediationRewardInterceptorParams)
            }
    }

    override fun extractPrimary(ad: Any): LevelPlayRewardedVideoManualListener? {
        // The ad argument is unused; the listener comes from the interceptor params and may be
        // null.
        return interceptorParams.rewardListenerRef?.get() as LevelPlayRewardedVideoManualListener?
    }

    override fun extractSecondary(ad: Any): Placement? {
        val adUnitId = (ad as? AdInfo)?.adUnit
        // An ad that is not an AdInfo, or has no ad unit, passes an empty unit name instead of
        // null.
        return IronSource.getRewardedVideoPlacementInfo(adUnitId ?: "")
    }

    override fun notifyRewarded(fullScreenContentCallback: LevelPlayRewardedVideoManualListener?, placement: Placement?) {
        placement?: return
        // Both a placement and an AdInfo in adRef are required, or no reward is sent; the AdInfo
        // comes from adRef, not from the ad given to extractSecondary.
        val adInfo = interceptorParams.adRef.get() as? AdInfo ?: return
        fullScreenContentCallback?.onAdRewarded(placement, adInfo)
    }
}
