/*
 * Feeds a loaded PAGNativeAd into the NativeAdController flow. notifyAdLoaded picks NATIVE_VAST
 * for video media and NATIVE_AD otherwise, resets the parser to NullAdContent, and installs a
 * PangleBannerAdapter3 built around the ad and its tag_id. buildAdData reports that same tag_id
 * with the current network's SDK.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeAdController(mediationParams: MediationParams) :
    NativeAdController<PAGNativeAd>(mediationParams, null) {


    override fun buildAdData(nativeAd: PAGNativeAd, obj: JSONObject?): AdContent {
        // The tag_id is null when the extra-info map is missing or its value is not a String.
        val pangleTagId = (nativeAd.mediaExtraInfo?.get("tag_id") as? String)
        return AdContent(pangleTagId, network.getSdk())
    }

    override fun getAdObject(): Void? {
        return null
    }

    override fun notifyAdLoaded(nativeAd: PAGNativeAd) {
        val adType = if (nativeAd.nativeAdData.mediaType
            == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            AdFormatType.NATIVE_VAST
        } else {
            AdFormatType.NATIVE_AD
        }
        parser = NullAdContent()
        val extraData = MediatorExtraData(
            AdSdk.PANGLE,
            nativeAd, // Instance of the ad
            AdFormat.NATIVE,
            (nativeAd.mediaExtraInfo?.get("tag_id") as? String) // adUnitId
        )
        // The tag_id passed in as the placement also becomes the ad unit id.
        extraData.adUnitId = extraData.placement
        val adNetwork = PangleNativeAdNetwork(nativeAd)
        network = PangleBannerAdapter3(extraData, adType, AdFormat.NATIVE, adNetwork, null, trackingContext)
    }

}
