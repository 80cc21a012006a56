/*
 * Intercepts the reward callback of an ad. extractPrimary uses ReflectionUtils to find the app's
 * OnUserEarnedRewardListener inside the ad object and keeps it. It then writes an intercepting
 * listener into the found parent in its place. When a reward arrives, the intercepting listener
 * calls the kept listener and then complete(). extractSecondary reads a RewardedAd's reward item
 * separately, on the main thread.
 */
package p.haeg.mediation

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewardListenerInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>) :
    BaseRewardInterceptor<OnUserEarnedRewardListener, RewardItem>(
        mediationRewardInterceptorParams
    ) {

    @Volatile
    private var rewardListener: OnUserEarnedRewardListener? = null

    /**
     * The result arrives asynchronously through secondaryReward, so the return value is always
     * null. The let runs even on a null receiver, so a non-RewardedAd sets secondaryReward to
     * null.
     */
    override fun extractSecondary(ad: Any): RewardItem? {
        interceptorParams.coroutineScope.launch(Dispatchers.Main) {
            (ad as? RewardedAd)?.rewardItem.let { secondaryReward = it }
        }
        return null
    }

    override fun extractPrimary(ad: Any): OnUserEarnedRewardListener {
        val reflection = ReflectionUtils.find(
            AdObjectType.UNCACHEABLE,
            OnUserEarnedRewardListener::class.java,
            ad,
            interceptorParams.config.riMd
        )
        rewardListener = reflection?.`object` as OnUserEarnedRewardListener?
        val listener = OnUserEarnedRewardListener { reward -> onRewardReceived(reward) }
        // Replace the original listener held by the parent object with the intercepting one
        reflection?.let {
            // declaredFields covers only fields declared on the parent's own class, and only
            // fields whose type is exactly OnUserEarnedRewardListener are overwritten.
            reflection.parent?.javaClass?.declaredFields?.forEach { field ->
                field.isAccessible = true
                if (field.type == OnUserEarnedRewardListener::class.java)
                    field.set(reflection.parent, listener)
            }
        }
        return listener
    }

    /**
     * complete runs after the kept listener is invoked, and also when no listener was found.
     */
    private fun onRewardReceived(rewardItem: RewardItem) {
        NetworkUtils.runCatching {
            rewardListener?.onUserEarnedReward(rewardItem)
        }
        complete()
    }

    /**
     * A null item means nothing is delivered.
     */
    override fun notifyRewarded(listener: OnUserEarnedRewardListener?, item: RewardItem?) {
        val nonNullItem = item ?: return
        listener?.onUserEarnedReward(nonNullItem)
    }

    override fun release() {
        super.release()
        rewardListener = null
    }

    companion object {
        fun create2(
            mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>,
        ): RewardListenerInterceptor? {
            // Returns null unless both GMS classes can be found, so callers must handle a missing
            // interceptor.
            if (!AdUtils.isClassPresentCached("com.google.android.gms.ads.OnUserEarnedRewardListener") ||
                !AdUtils.isClassPresentCached("com.google.android.gms.ads.rewarded.RewardedAd")
            ) {
                return null
            }
            return RewardListenerInterceptor(mediationRewardInterceptorParams)
        }
    }
}
