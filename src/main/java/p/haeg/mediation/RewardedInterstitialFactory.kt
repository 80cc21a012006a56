/*
 * Checks that a rewarded interstitial request comes from AdMob or GAM with a listener, stamps the
 * matching integration type and format onto the params, and delegates creation to AdFactory.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class RewardedInterstitialFactory {
    companion object {
        @Throws(AdIntegrationException::class)
        fun createRewardedInterstitial(
            mediationParams: MediationParams,
        ): AdInstance? {
            // Both supported SDKs require a non-null adListener, and any other SDK throws
            // AdIntegrationException. All checks run before the params are changed.
            val integrationType = when (mediationParams.adSdk) {
                AdSdk.ADMOB -> {
                    fun hasMethod() = mediationParams.adListener != null
                    if (hasMethod()) AdIntegrationType.ADMOB_REWARDED_INTERSTITIAL_AD else throw AdIntegrationException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                }

                AdSdk.GAM -> {
                    fun hasMethod() = mediationParams.adListener != null
                    if (hasMethod()) AdIntegrationType.GAM_REWARDED_INTERSTITIAL_AD else throw AdIntegrationException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                }

                else -> {
                    throw AdIntegrationException("Unsupported Mediation: ${mediationParams.adSdk}")
                }
            }
            // Set only after validation, so a thrown exception leaves the params untouched.
            mediationParams.integrationType = integrationType
            mediationParams.adFormat = AdFormat.REWARDED_INTERSTITIAL
            // The result may be null, as AdFactory's return type allows.
            return AdFactory.createAd(
                mediationParams
            )
        }
    }
}
