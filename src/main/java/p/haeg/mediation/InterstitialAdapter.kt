package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InterstitialAdapter(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAndLoad(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        activityClassName: String?,
        mediatorId: String?,
        fallBackMediatorId: String?,
        tag: String?,
        extras: Map<*, *>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAndLoad(adObject, adUnitId, adNetworkSdk, activityClassName, mediatorId, fallBackMediatorId, tag, extras, verificationListener)
        if (checkAndReportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        val mediatorExtraData = createEventParams(adObject, activityClassName ?: "", adUnitId).apply {
            placementId = adUnitId
            setMediatorId(tag ?: fallBackMediatorId)
            setExtras(extras, mediationParams)
            adNetworkName = mediatorId
            sdk = adNetworkSdk
        }
        val adNetworkParams = createAdNetworkParams(adObject, mediatorExtraData, verificationListener)
        val adapter = AdAdapterFactory.createAdapter(adNetworkParams)
        adapterListener = adapter?.getAdListener()
        adapterListener?.onAdLoaded(adapter?.adNetworkParams?.adView)
        return adapterListener?.isAdNetworkDiagnosingOnlyOnDisplay ?: VerificationStatus.DO_NOT_WAIT
    }

    fun checkAndReportNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val notVerifiedReason = getNotVerifiedReason(adNetworkSdk)
        return if (notVerifiedReason != null) {
            verificationListener?.onAdNotVerified(adObject, AdFormat.INTERSTITIAL, notVerifiedReason, adNetworkSdk.id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis())
            true
        } else {
            false
        }
    }

    override fun registerAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        activityName: String?,
        adNetworkName: String?,
        fallBackMediatorId: String?,
        tag: String?,
        extras: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.registerAd(adObject, adUnitId, adNetworkSdk, activityName, adNetworkName, fallBackMediatorId, tag, extras, listener)
        adapterListener?.onAdPrepared(adObject)
    }

    fun createEventParams(view: Any, activityName: String?, adUnitId: Any?): MediatorExtraData =
        MediatorExtraData(AdSdk.AUTOMATTIC, view, AdFormat.INTERSTITIAL, activityName)
}
