/*
 * Handles AppLovin MAX native ads. When an ad loads it builds MediatorExtraData from the MaxAd,
 * resolves the adapter class name and loads through the retrying loader. If the loader is accepted
 * for that class, the helper's parser and network are copied into this controller for later use by
 * buildAdData.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeMediation(mediationParams: MediationParams) :
    NativeAdController<MaxAd>(mediationParams, null) {

    override fun notifyAdLoaded(nativeAdObject: MaxAd) {
        val adNetworkEvent =
            MediatorExtraData(AdSdk.MAX, nativeAdObject, AdFormat.NATIVE, nativeAdObject.adUnitId)
        adNetworkEvent.creativeId = nativeAdObject.creativeId
        adNetworkEvent.adUnitId = nativeAdObject.adUnitId
        adNetworkEvent.setBundle(AppLovinAdHelper.getWaterfallCredentials(nativeAdObject))

        // If bidding, take from extras; if waterfall, then from the ad object
        val adapterClass = bidding?.let {
            // If bidding is set but the bundle has no adapter_class, the run block below still
            // supplies the ad object's class name.
            adNetworkEvent.bundle?.getString("adapter_class")
        } ?: run {
            AppLovinAdHelper.getAdapterClassName(nativeAdObject)
        }

        loadWithRetries(nativeAdObject, adNetworkEvent, adapterClass)

        // When the loader is rejected, parser and network keep their previous values.
        if (isInvalidLoader(loader, adapterClass)) return

        loader?.helper?.let {
            parser = it.parser
            network = it.network
        }
    }

    override fun getAdObject(): Any? = null

    /**
     * fieldMap is ignored, and only the ad unit id and the current network's SDK go into the
     * content.
     */
    override fun buildAdData(nativeAd: MaxAd, fieldMap: JSONObject?): AdContent {
        return AdContent(
            nativeAd.adUnitId,
            network.getSdk()
        )
    }
}
