package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexBannerAdapter2(
    mediationParams: MediationParams
) : BaseMediationAdapter(mediationParams) {

    override fun loadAd(
        adObject: Any,
        sdkVersion: String?,
        adNetworkSdk: AdSdk,
        appKey: String?,
        sdkSignature: String?,
        fallbackId: String?,
        preferredId: String?,
        map: Map<*, *>?,
        mediationEvent: AdVerificationListener?
    ): VerificationStatus {
        super.loadAd(
            adObject,
            sdkVersion,
            adNetworkSdk,
            appKey,
            sdkSignature,
            fallbackId,
            preferredId,
            map,
            mediationEvent
        )
        if(rejectUnverified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        val adParams = createAdParams(adObject, appKey?:"", sdkVersion)
        adParams.setSdkVersion(sdkVersion)
        adParams.setAdUnitId(preferredId ?:fallbackId)
        adParams.setExtras(map, mediationConfig)
        adParams.setSdkSignature(sdkSignature)
        adParams.setAdNetworkSdk(adNetworkSdk)
        val adapter = AdAdapterFactory.createAdapter(createAdNetworkParams(adObject, adParams, mediationEvent))
        currentAdapter = adapter
        currentAdListener = adapter?.adListener
        currentAdListener?.onAdLoaded(currentAdapter?.adObject)
        return currentAdListener?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    fun rejectUnverified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val adSdkError = getNotVerifyReason(adNetworkSdk)
        if (adSdkError != null) {
            mediationEventListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                adSdkError,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun notifyAdLoaded(
        adObject: Any,
        sdkVersion: String?,
        adNetworkSdk: AdSdk,
        appKey: String?,
        sdkSignature: String?,
        fallbackId: String?,
        preferredId: String?,
        map: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.notifyAdLoaded(
            adObject, sdkVersion, adNetworkSdk, appKey, sdkSignature, fallbackId, preferredId, map, listener
        )
        currentAdListener?.onAdPrepared(adObject)
    }

    override fun createAdParams(view: Any, appKey: String?, sdkVersion: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.YANDEX, view, AdFormat.BANNER, appKey)
    }
}
