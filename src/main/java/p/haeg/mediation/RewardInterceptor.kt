package p.haeg.mediation

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

class RewardInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>) :
    MediationRewardInterceptor<MaxRewardedAdListener, MaxReward>(mediationRewardInterceptorParams) {

    override fun extractPrimary(ad: Any): MaxRewardedAdListener? {
        return params.rewardListenerRef?.get() as MaxRewardedAdListener?
    }

    override fun extractSecondary(ad: Any): MaxReward? {
        // the reward is read from the mediation adapter held by the ad
        return ReflectionUtils.createInstance(
            AdObjectType.UNCACHEABLE,
            MaxReward::class.java,
            ReflectionUtils.createInstance(
                AdObjectType.UNCACHEABLE,
                MediationAdapterBase::class.java,
                ad,
                params.interceptorConfig.adapterMaxDepth
            ) as MediationAdapterBase?,
            params.interceptorConfig.rewardMaxDepth
        )
    }

    override fun onUserRewarded(listener: MaxRewardedAdListener?, secondary: MaxReward?) {
        if (secondary == null) return
        val ad = params.getAdRef().get() as? MaxAd ?: return
        listener?.onUserRewarded(ad, secondary)
    }

    companion object {
        fun createRewardInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): RewardInterceptor? {
            return if (
                ClassChecker.isClassPresentCached("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener") &&
                ClassChecker.isClassPresentCached("com.applovin.mediation.MaxReward") &&
                ClassChecker.isClassPresentCached("com.applovin.mediation.adapters.MediationAdapterBase")
            ) {
                RewardInterceptor(mediationRewardInterceptorParams)
            } else {
                null
            }
        }
    }
}
