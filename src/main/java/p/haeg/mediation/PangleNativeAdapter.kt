/*
 * Adapts a Pangle native ad into the shared adapter flow. For MAX, AdMob and GAM mediation,
 * createAdObject builds a PAGNativeAd from the ad view by reflection, but only if the Pangle class
 * is present; other SDKs use the ad view itself. createHelper then wraps a PAGNativeAd in a
 * PangleNativeAdNetwork and a PangleBannerAdapter3, marking video media as NATIVE_VAST. No
 * listener is created.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData

class PangleNativeAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createHelper(): AdResult3 {
        // If the ad object is not a PAGNativeAd, both parts of the result are null.
        return (adObject as? PAGNativeAd)?.let { nativeAd ->
            val viewMediaType = when (nativeAd.nativeAdData?.mediaType) {
                PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo -> {
                    AdFormatType.NATIVE_VAST
                }
                else -> {
                    AdFormatType.NATIVE_AD
                }
            }
            val adNetworkHandler = PangleNativeAdNetwork(nativeAd)
            // The helper passes no extra object in the fifth slot and reuses the params' event bus
            // for reporting.
            val networkHandler = PangleBannerAdapter3(
                adNetworkParams.mediatorExtraData,
                viewMediaType,
                AdFormat.NATIVE,
                adNetworkHandler, null,
                adNetworkParams.eventBus
            )
            AdResult3(NullAdContent(), networkHandler)
        } ?: AdResult3(null, null)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> {
                createNativeAdObject()
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    private fun createNativeAdObject(): Any? {
        // Returns null instead of touching PAGNativeAd when the Pangle class cannot be found by
        // the cached lookup.
        return if (!AdUtils.isClassPresentCached("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            null
        } else {
            adNetworkParams.run {
                val config =
                    AdConfigManager.getInstance().getAdapter(AdSdk.PANGLE, AdFormat.NATIVE)
                        as NativeAdConfig

                ReflectionUtils.createObject(
                    objectType = AdObjectType.PANGLE_NATIVE_OBJECT, PAGNativeAd::class.java,
                    adNetworkParams.adView, 3
                )
            }
        }
    }

    override fun createListener(): Nothing? {
        return null
    }
}
