package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexRewardedAdapter(adapterParams: MediationParams) :
    BaseMediationAdapter(adapterParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        requestId: String?,
        placement: String?,
        accountId: String?,
        creativeId: String?,
        extras: Map<String, Any>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {

        super.verifyAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            requestId,
            placement,
            accountId,
            creativeId,
            extras,
            adVerificationListener
        )

        if (notifyIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val extraData = createAdParams(
            adObject,
            requestId ?: "",
            adUnitId
        )
            .apply {
                this.adUnitId = adUnitId
                this.creativeId = creativeId ?: accountId
                addExtras(extras, mediationExtras)
                this.placement = placement
                this.adSdk = adNetworkSdk
            }

        val adParams = createAdNetworkParams(adObject, extraData, adVerificationListener)
        adNetworkHandler = AdAdapterFactory.createAdapter(adParams)

        adNetworkHandler?.let {
            adapterListener = it.getAdListener()
            adapterListener?.let {
                val adObj = adNetworkHandler?.getAdObject()
                it.onAdLoaded(adObj)
                it.getVerificationStatus()?.let {
                    return it
                }
            }
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    fun createAdParams(view: Any, requestId: String?, adUnitId: Any?) =
        MediatorExtraData(AdSdk.YANDEX, view, AdFormat.REWARDED, requestId)


    private fun notifyIfNotVerified(
        adNetworkSdk: AdSdk,
        ad: Any,
    ): Boolean {
        val status = getNotVerifyReason(adNetworkSdk)
        status?.let { reason ->
            verificationListener?.onAdNotVerified(
                ad,
                AdFormat.REWARDED,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun onAdQualityCheck(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        requestId: String?,
        placement: String?,
        ahRequestId: String?,
        appodealRequestId: String?,
        extras: Map<String, Any>?,
        adQualityListener: AdQualityListener?
    ) {
        super.onAdQualityCheck(
            adObject,
            adUnitId,
            adNetworkSdk,
            requestId,
            placement,
            ahRequestId,
            appodealRequestId,
            extras,
            adQualityListener
        )
        adapterListener?.onAdPrepared(adObject)
    }
}
