package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AutomatticBannerAdapter(mediationParams: MediationParams) :
    BaseMediationAdapter(mediationParams) {

    override fun loadAd(
        adObject: Any,
        adParamUrl: String?,
        adNetworkSdk: AdSdk,
        adNetworkId: String?,
        mediatorId: String?,
        bannerSize: String?,
        adUnitId: String?,
        extras: Map<*, *>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.loadAd(
            adObject,
            adParamUrl,
            adNetworkSdk,
            adNetworkId,
            mediatorId,
            bannerSize,
            adUnitId,
            extras,
            verificationListener
        )

        // Ads of an SDK that must not be verified are reported once and not waited for
        if (reportIfNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val mediatorExtraData = createParams(adObject, adNetworkId ?: "", adParamUrl).apply {
            setAdUnitId(adParamUrl)
            setPlacementId(adUnitId ?: bannerSize)
            setExtras(extras, adSize)
            setMediatorId(mediatorId)
            setAdSdk(adNetworkSdk)
        }
        val params = createAdNetworkParams(adObject, mediatorExtraData, verificationListener)

        adapterBase = AdAdapterFactory.createAdapter(params)
        adapterListener = adapterBase?.adListener
        return adapterListener?.let {
            it.onAdLoaded(adapterBase?.adObject)
            it.getVerificationStatus()
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    private fun reportIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        return getNotVerifyReason(adNetworkSdk)?.let { reason ->
            verificationListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            true
        } ?: false
    }

    override fun loadAdWithListener(
        adObject: Any,
        paramName: String?,
        adNetworkSdk: AdSdk,
        mediatorNetworkName: String?,
        mediatorId: String?,
        bannerSize: String?,
        adUnitId: String?,
        extras: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.loadAdWithListener(
            adObject,
            paramName,
            adNetworkSdk,
            mediatorNetworkName,
            mediatorId,
            bannerSize,
            adUnitId,
            extras,
            listener
        )

        adapterListener?.onAdPrepared(adObject)
    }

    fun createParams(
        view: Any,
        activityNames: String?,
        bannerSize: Any?
    ): MediatorExtraData {
        return MediatorExtraData(AdSdk.AUTOMATTIC, view, AdFormat.BANNER, activityNames)
    }
}
