/*
 * Verifies banner ads of the custom mediation, meant for debug builds. verifyAd runs the base
 * verification, then refuses when the remote configuration says debug is off. Next it reports and
 * stops if the SDK has a reason not to verify. Otherwise it builds MediatorExtraData, creates an
 * adapter and lets its listener decide the status. The stored listener is later told the ad is
 * prepared by startTrackingWithListener.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomBannerMediation(mediationParams: MediationParams) :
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

        // Runs after super.verifyAd, so the base verification happens even when this gate then
        // refuses.
        val configuration = RemoteConfig.instance.configuration
        val debugConfig = configuration?.debug
        // The gate only fires when a configuration exists and isDebug is exactly false. A null
        // configuration, a null debug section or isDebug true all let verification continue.
        if (configuration != null && debugConfig?.isDebug == false) {
            Logger2.logWarning("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }

        // A non-null reason from getNotVerifyReason is reported to the listener and ends
        // verification with DO_NOT_WAIT.
        return if (shouldSkipVerification(currentSdk, adObject)) {
            VerificationStatus.DO_NOT_WAIT
        } else {
            createAdInfo(adObject, network.orEmpty(), secondaryAdObject).apply {
                this.payload = secondaryAdObject
                // The impression id wins over indexedField.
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

                // Without a listener the result is DO_NOT_WAIT. Otherwise the listener gets the
                // adapter's ad object and its verificationStatus is returned.
                return adListener?.let { handler ->
                    handler.onAdLoaded(adapter?.adObject)
                    handler.verificationStatus
                } ?: VerificationStatus.DO_NOT_WAIT
            }
        }
    }

    private fun shouldSkipVerification(currentSdk: AdSdk, adObject: Any?): Boolean {
        val notVerifiedReason = getNotVerifyReason(currentSdk)
        return if (notVerifiedReason != null) {
            // Uses the inherited verificationListener field, not the parameter passed to verifyAd.
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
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
        // Does nothing unless verifyAd stored a listener before.
        adListener?.onAdPrepared(adObject)
    }

    /**
     * Ignores adView, and always tags the event as CUSTOM and BANNER with the given network.
     */
    fun createAdInfo(view: Any, network: String?, adView: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.CUSTOM,
            view,
            AdFormat.BANNER,
            network
        )
    }
}
