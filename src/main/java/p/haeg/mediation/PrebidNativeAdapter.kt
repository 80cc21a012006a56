/*
 * Adapts Prebid native ads to the native ad controller. Each loaded ad is wrapped, with a fresh
 * event bus and scope, into a Prebid network wrapper, and a JSON mapper is set as parser; ad data
 * carries only the slot id and the network's SDK.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdapter(mediationParams: MediationParams) :
    NativeAdController<PrebidNativeAd>(mediationParams, null) {

    override fun getAdObject(): Any? = null

    /**
     * Neither the native ad nor the JSON object is read; the data is built from the slot id and
     * the current network only.
     */
    override fun buildAdData(nativeAd: PrebidNativeAd, `object`: JSONObject?): AdContent {
        return AdContent(
            slotId,
            network.adSdk
        )
    }

    override fun notifyAdLoaded(nativeAd: PrebidNativeAd) {
        val adNetworkEvent = MediatorExtraData(AdSdk.PREBID, nativeAd, AdFormat.NATIVE, slotId)
        parser = NativeAdJsonMapper()
        network = PrebidAdWrapper(
            bidding, null, AdViewNetworkAdapter(
                AdNetworkParams(
                    AdConfig3(),
                    adNetworkEvent,
                    nativeAd,
                    EventBus(ScopeHolder.createScope()),
                    null, null, bidding
                )
            ), adNetworkEvent, AdFormatType.NATIVE_AD, trackingContext
        )
    }

}
