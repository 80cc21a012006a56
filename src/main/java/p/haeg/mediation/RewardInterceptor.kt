/*
 * Delivers a reward to the app's MaxRewardedAdListener. The listener is taken from the reference
 * in the interceptor params, and the MaxReward is reached by reflection through a
 * MediationAdapterBase obtained from the ad. notifyRewarded forwards that reward together with the
 * MaxAd held in adRef. The factory creates an interceptor only when all three AppLovin classes it
 * needs are present.
 */
package p.haeg.mediation

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

class RewardInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>) :
    BaseRewardInterceptor<MaxRewardedAdListener, MaxReward>(mediationRewardInterceptorParams) {

    override fun extractPrimary(ad: Any): MaxRewardedAdListener? {
        // This is null when the listener reference is unset or has been cleared.
        return interceptorParams.rewardListenerRef?.get() as MaxRewardedAdListener?
    }

    /**
     * There are two uncacheable lookups in order: first the adapter from the ad using preRiMd,
     * then the reward from that adapter using riMd. A null adapter is still passed into the second
     * lookup.
     */
    override fun extractSecondary(ad: Any): MaxReward? {
        // the reward is read from the mediation adapter held by the ad
        return ReflectionUtils.createInstance(
            AdObjectType.UNCACHEABLE,
            MaxReward::class.java,
            ReflectionUtils.createInstance(
                AdObjectType.UNCACHEABLE,
                MediationAdapterBase::class.java,
                ad,
                interceptorParams.config.preRiMd
            ) as MediationAdapterBase?,
            interceptorParams.config.riMd
        )
    }

    override fun notifyRewarded(listener: MaxRewardedAdListener?, secondary: MaxReward?) {
        // If there is no reward, or the ad is gone or is not a MaxAd, the listener is not called.
        if (secondary == null) return
        val ad = interceptorParams.adRef.get() as? MaxAd ?: return
        listener?.onUserRewarded(ad, secondary)
    }

    companion object {
        fun createRewardInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): RewardInterceptor? {
            // All three class checks must pass. The && chain stops at the first missing class, and
            // each check uses the cached lookup.
            return if (
                AdUtils.isClassPresentCached("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener") &&
                AdUtils.isClassPresentCached("com.applovin.mediation.MaxReward") &&
                AdUtils.isClassPresentCached("com.applovin.mediation.adapters.MediationAdapterBase")
            ) {
                RewardInterceptor(mediationRewardInterceptorParams)
            } else {
                null
            }
        }
    }
}
