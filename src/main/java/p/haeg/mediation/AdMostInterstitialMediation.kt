/*
 * Verifies AdMost interstitial ads. verifyAd first runs the base verification, then reports and
 * stops when the SDK has a reason not to verify. Otherwise it describes the ad as
 * MediatorExtraData, turns that into adapter params, creates an adapter and hands the ad to the
 * adapter's listener, whose status becomes the result. The adapter and listener stay in inherited
 * fields, so a later startTrackingWithListener call can tell that same listener the ad is
 * prepared.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMostInterstitialMediation(mediationParams: MediationParams) :
    BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        secondaryAdObject: String?,
        currentSdk: AdSdk,
        network: String?,
        adUnitId: String?,
        indexedField: String?,
        impressionId: String?,
        extras: Map<String, Any>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            secondaryAdObject,
            currentSdk,
            network,
            adUnitId,
            indexedField,
            impressionId,
            extras,
            adVerificationListener
        )
        // A non-null reason from getNotVerifyReason ends verification here with DO_NOT_WAIT, after
        // the listener has been told why.
        return if (shouldSkipVerification(
                currentSdk,
                adObject
            )
        ) {
            VerificationStatus.DO_NOT_WAIT
        } else {
            createAdInfo(
                adObject,
                network.orEmpty(),
                secondaryAdObject
            ).apply {
                this.payload = secondaryAdObject
                // The impression id wins, and the indexed field is used only when impressionId is
                // null.
                creativeId = impressionId ?: indexedField
                setExtras(extras, adFormat)
                this.adUnitId = adUnitId
                this.adNetworkSdk = currentSdk
            }.let { adNetworkEvent ->
                val adNetworkParams = createAdNetworkParams(
                    adObject,
                    adNetworkEvent,
                    adVerificationListener
                )
                adapter = AdAdapterFactory.createAdapter(adNetworkParams)
                adListener = adapter?.getAdListener()

                // No listener, whether because no adapter was created or because it has none,
                // means the result falls back to DO_NOT_WAIT.
                adListener?.let { handler ->
                    handler.onAdLoaded(adapter?.adObject)
                    // This return leaves verifyAd itself, not just the let block.
                    return handler.verificationStatus
                }
                return VerificationStatus.DO_NOT_WAIT
            }
        }
    }

    private fun shouldSkipVerification(currentSdk: AdSdk, adObject: Any?): Boolean {
        val notVerifiedReason = getNotVerifyReason(currentSdk)
        return if (notVerifiedReason != null) {
            // Reports through the inherited verificationListener field rather than the listener
            // passed to verifyAd, with the SDK id converted to Int and the current wall-clock time
            // in milliseconds.
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                notVerifiedReason,
                currentSdk.getId().toInt(),
                currentSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        } else {
            false
        }
    }

    override fun startTrackingWithListener(
        adObject: Any,
        secondaryAdObject: String?,
        currentSdk: AdSdk,
        network: String?,
        adUnitId: String?,
        indexedField: String?,
        impressionId: String?,
        extras: Map<String, Any>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            secondaryAdObject,
            currentSdk,
            network,
            adUnitId,
            indexedField,
            impressionId,
            extras,
            adQualityListener
        )
        // Does nothing unless verifyAd stored a listener earlier.
        adListener?.onAdPrepared(adObject)
    }

    /**
     * The adView argument is ignored, and the event always carries ADMOST and INTERSTITIAL.
     */
    fun createAdInfo(view: Any, network: String?, adView: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.ADMOST, view, AdFormat.INTERSTITIAL, network)
    }
}
