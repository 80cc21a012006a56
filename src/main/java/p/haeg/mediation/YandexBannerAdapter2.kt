/*
 * Verifies Yandex banner ads in mediation. verifyAd runs the base handling, then stops early with
 * a not-verified report if a reason is found. Otherwise it builds extra data, creates an adapter
 * through AdAdapterFactory and reports the load to that adapter's listener.
 * startTrackingWithListener later signals the prepared ad to the same listener, so it has no
 * effect until verifyAd has set adListener.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexBannerAdapter2(
    mediationParams: MediationParams
) : BaseMediationAdapter<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        sdkVersion: String?,
        adNetworkSdk: AdSdk,
        appKey: String?,
        sdkSignature: String?,
        fallbackId: String?,
        preferredId: String?,
        map: Map<String, Any>?,
        mediationEvent: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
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
        // A rejected ad returns DO_NOT_WAIT without creating an adapter, and adapter and
        // adListener keep their earlier values.
        if(rejectUnverified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null appKey becomes an empty string. The SDK version is stored separately as the
        // payload.
        val adParams = createAdParams(adObject, appKey?:"", sdkVersion)
        adParams.setPayload(sdkVersion)
        // The preferred id is used when present; otherwise the fallback id is used.
        adParams.setAdUnitId(preferredId ?:fallbackId)
        adParams.setExtras(map, adFormat)
        adParams.setNetworkId(sdkSignature)
        adParams.setAdNetworkSdk(adNetworkSdk)
        val adapter = AdAdapterFactory.createAdapter(createAdNetworkParams(adObject, adParams, mediationEvent))
        this.adapter = adapter
        adListener = adapter?.getAdListener()
        adListener?.onAdLoaded(adapter?.adObject)
        // If the factory returns null there is no listener, and the result is DO_NOT_WAIT.
        return adListener?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Any non-null reason from getNotVerifyReason rejects the ad. The report carries the SDK's id
     * and name and the current time in milliseconds.
     */
    fun rejectUnverified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val adSdkError = getNotVerifyReason(adNetworkSdk)
        if (adSdkError != null) {
            verificationListener?.onAdNotVerified(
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

    override fun startTrackingWithListener(
        adObject: Any,
        sdkVersion: String?,
        adNetworkSdk: AdSdk,
        appKey: String?,
        sdkSignature: String?,
        fallbackId: String?,
        preferredId: String?,
        map: Map<String, Any>?,
        listener: AdQualityListener?
    ) {
        super.startTrackingWithListener(
            adObject, sdkVersion, adNetworkSdk, appKey, sdkSignature, fallbackId, preferredId, map, listener
        )
        adListener?.onAdPrepared(adObject)
    }

    fun createAdParams(view: Any, appKey: String?, sdkVersion: Any?): MediatorExtraData {
        // Always builds data for YANDEX and BANNER, whatever SDK was passed to verifyAd; only the
        // view and appKey come from the caller.
        return MediatorExtraData(AdSdk.YANDEX, view, AdFormat.BANNER, appKey)
    }
}
