/*
 * Wraps a myTarget NativeAd for the native controller. When the ad loads, it builds mediator extra
 * data from the ad's source, creates a loader through AdAdapterFactory, and takes the parser and
 * network from the loader's helper. buildAdData reports that same source together with the
 * network's SDK.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetNativeAdapter(mediationParams: MediationParams) : NativeAdController<NativeAd>(mediationParams, null) {

    /**
     * Returns an empty string when the ad or its source is null.
     */
    fun getAdSource(nativeAd: NativeAd?): String = nativeAd?.adSource ?: ""

    override fun notifyAdLoaded(nativeAd: NativeAd) {
        val mediatorExtraData = MediatorExtraData(AdSdk.MYTARGET, nativeAd, AdFormat.NATIVE, getAdSource(nativeAd))
        // The ad source also serves as the ad unit id.
        mediatorExtraData.setAdUnitId(getAdSource(nativeAd))
        val adLoadTask = createLoadTask(nativeAd, mediatorExtraData, "MyTargetMediationAdapter")
        loader = AdAdapterFactory.createAdapter(adLoadTask)
        // An invalid loader returns here, before parser and network are assigned.
        if (isInvalidLoader(loader, "MyTargetMediationAdapter")) return
        loader?.helper?.let { helper ->
            parser = helper.getParser()
            network = helper.getNetwork()
        }
    }

    override fun getAdObject(): Any? = null

    override fun buildAdData(nativeAd: NativeAd, renderableObject: JSONObject?): AdContent {
        return AdContent(
            getAdSource(nativeAd),
            network.getAdSdk()
        )
    }
}
