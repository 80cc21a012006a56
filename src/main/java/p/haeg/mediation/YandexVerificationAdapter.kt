package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexVerificationAdapter(mediationParams: MediationParams) :
    BaseMediationAdapter(mediationParams) {


    override fun verify(
        adObject: Any,
        adUnit: String?,
        adNetworkSdk: AdSdk,
        className: String?,
        mediatorId: String?,
        placement: String?,
        creativeId: String?,
        adData: Map<*, *>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verify(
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

        if (reportIfNotVerifiable(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val incomingExtraData =
            createAdData(adObject, className.orEmpty(), adUnit)
        incomingExtraData.adId = adUnit
        incomingExtraData.creativeId = creativeId ?: placement
        incomingExtraData.setExtras(adData, globalExtras)
        incomingExtraData.mediatorId = mediatorId
        incomingExtraData.mediatorSdk = adNetworkSdk

        val verificationParams = createAdNetworkParams(
            adObject,
            incomingExtraData,
            adVerificationListener
        )

        adHandler = AdAdapterFactory.createAdapter(verificationParams)
        adAdapterListener = adHandler?.adListener

        return when (adAdapterListener != null) {
            true -> {
                adAdapterListener?.onAdLoaded(adHandler?.adObject)
                adAdapterListener!!.isAdNetworkDiagnosingOnlyOnDisplay
            }
            else -> VerificationStatus.DO_NOT_WAIT
        }
    }

    private fun reportIfNotVerifiable(
        adNetworkSdk: AdSdk,
        adView: Any
    ): Boolean {
        return getNotVerifyReason(adNetworkSdk)?.let { reason ->
            verificationListener?.onAdNotVerified(
                impression = adView,
                format = AdFormat.INTERSTITIAL,
                reason = reason,
                networkId = adNetworkSdk.id.toInt(),
                networkName = adNetworkSdk.name,
                timestamp = System.currentTimeMillis()
            )
            true
        } ?: false
    }

    override fun updateVerification(
        adObject: Any,
        adUnit: String?,
        adNetworkSdk: AdSdk,
        className: String?,
        mediatorId: String?,
        placement: String?,
        creativeId: String?,
        adData: Map<*, *>?,
        adQualityListener: AdQualityListener?
    ) {
        super.updateVerification(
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
        adAdapterListener?.onAdPrepared(adObject)
    }

    override fun createAdData(view: Any, className: String?, adUnit: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.YANDEX, view, AdFormat.INTERSTITIAL, className)
    }
}
