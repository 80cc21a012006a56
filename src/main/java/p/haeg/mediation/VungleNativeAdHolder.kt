/*
 * Builds MediatorExtraData for a loaded Vungle native ad under its placement id. It creates the
 * loader through AdAdapterFactory and copies that loader's helper parser and network into the
 * inherited fields.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.NativeAd
import org.json.JSONObject

/** A Vungle native ad handed over loaded: AdAdapterFactory gives the handler that reads its assets and landing page. */
class VungleNativeAdHolder(mediationParams: MediationParams) : NativeAdController<NativeAd>(mediationParams, null) {

    override fun notifyAdLoaded(nativeAd: NativeAd) {
        val mediatorExtraData = MediatorExtraData(AdSdk.VUNGLE, nativeAd, AdFormat.NATIVE, nativeAd.placementId)
        mediatorExtraData.setAdUnitId(nativeAd.placementId)
        mediatorExtraData.setAdNetworkSdk(AdSdk.VUNGLE)
        loader = AdAdapterFactory.createAdapter(createLoadTask(nativeAd, mediatorExtraData, nativeAd.placementId))
        // When there is no loader or no helper, parser and network keep whatever values they held
        // before.
        loader?.helper?.let { helper ->
            parser = helper.getParser()
            network = helper.getNetwork()
        }
    }

    override fun getAdObject(): Any? = null

    override fun buildAdData(nativeAd: NativeAd, renderableObject: JSONObject?): AdContent =
        AdContent(nativeAd.placementId, AdSdk.VUNGLE)
}
