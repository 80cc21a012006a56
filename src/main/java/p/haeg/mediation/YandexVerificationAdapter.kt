/*
 * Mediation adapter for Yandex interstitials. verifyAd either reports the ad as not verifiable, or
 * builds extra data and network params. It then creates an ad adapter through AdAdapterFactory and
 * stores the adapter's listener. startTrackingWithListener relies on that stored listener, so it
 * only forwards onAdPrepared after a verifyAd call that produced one.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexVerificationAdapter(mediationParams: MediationParams) :
    BaseMediationAdapter<Any>(mediationParams) {


    override fun verifyAd(
        adObject: Any,
        adUnit: String?,
        adNetworkSdk: AdSdk,
        className: String?,
        mediatorId: String?,
        placement: String?,
        creativeId: String?,
        adData: Map<String, Any>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adUnit,
            adNetworkSdk,
            className,
            mediatorId,
            placement,
            creativeId,
            adData,
            adVerificationListener
        )

        // A not-verify reason short-circuits the call, and no adapter or listener is created.
        if (reportIfNotVerifiable(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val incomingExtraData =
            createAdData(adObject, className.orEmpty(), adUnit)
        incomingExtraData.adUnitId = adUnit
        // The placement is used as the creative id when creativeId is null.
        incomingExtraData.creativeId = creativeId ?: placement
        incomingExtraData.setExtras(adData, adFormat)
        incomingExtraData.networkId = mediatorId
        incomingExtraData.adNetworkSdk = adNetworkSdk

        val verificationParams = createAdNetworkParams(
            adObject,
            incomingExtraData,
            adVerificationListener
        )

        adapter = AdAdapterFactory.createAdapter(verificationParams)
        adListener = adapter?.getAdListener()

        // With a listener, onAdLoaded runs first, and the listener's verificationStatus is
        // returned afterwards, so it reflects that call; with no adapter or listener, the result
        // is DO_NOT_WAIT.
        return when (adListener != null) {
            true -> {
                adListener?.onAdLoaded(adapter?.adObject)
                adListener!!.verificationStatus
            }
            else -> VerificationStatus.DO_NOT_WAIT
        }
    }

    private fun reportIfNotVerifiable(
        adNetworkSdk: AdSdk,
        adView: Any
    ): Boolean {
        // The result is true whenever getNotVerifyReason returns a reason, even when
        // verificationListener is null and no report is sent. The report always uses INTERSTITIAL
        // and the current wall-clock time.
        return getNotVerifyReason(adNetworkSdk)?.let { reason ->
            verificationListener?.onAdNotVerified(
                adView,
                AdFormat.INTERSTITIAL,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            true
        } ?: false
    }

    override fun startTrackingWithListener(
        adObject: Any,
        adUnit: String?,
        adNetworkSdk: AdSdk,
        className: String?,
        mediatorId: String?,
        placement: String?,
        creativeId: String?,
        adData: Map<String, Any>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject,
            adUnit,
            adNetworkSdk,
            className,
            mediatorId,
            placement,
            creativeId,
            adData,
            adQualityListener
        )
        // This is a no-op unless an earlier verifyAd stored a listener.
        adListener?.onAdPrepared(adObject)
    }

    /**
     * The adUnit argument is unused, and the result is always tagged YANDEX and INTERSTITIAL.
     * verifyAd then overwrites adUnitId and adNetworkSdk on it.
     */
    fun createAdData(view: Any, className: String?, adUnit: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.YANDEX, view, AdFormat.INTERSTITIAL, className)
    }
}
