/*
 * Supplies the ad object and helper for InMobi native ads. When AdMob, GAM or MAX mediates, the
 * adapter looks for an InMobiNative: the view itself if it is one, otherwise one found by
 * reflection. The reflection uses the md value of the InMobi native config, or 0 when there is no
 * config. Other mediators use the view directly.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

class InMobiNativeAdapter2(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createHelper(): AdResult3 {
        return AdResult3(
            AdMediatorState(),
            InMobiNativeAd(adObject, adNetworkParams.mediatorExtraData)
        )
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
                -> resolveInMobiNativeAd()

            else -> adNetworkParams.adView
        }
    }

    private fun findInMobiAdapter(): NativeObjectConfig? {
        return AdConfigManager.getInstance().getAdapter(
            AdSdk.INMOBI,
            AdFormat.NATIVE
        ) as? NativeObjectConfig
    }

    /**
     * Returns null when the InMobi SDK class is absent, so no reflection is attempted.
     */
    private fun resolveInMobiNativeAd(): Any? {
        var inMobiNative: Any? = null
        if (AdUtils.isClassPresentCached("com.inmobi.ads.InMobiNative")) {
            inMobiNative = when(adNetworkParams.adView) {
                is InMobiNative -> adNetworkParams.adView
                else -> ReflectionUtils.findObject(
                    AdObjectType.INMOBI_NATIVE_AD_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.adView,
                    findInMobiAdapter()?.details?.md ?: 0,
                )
            }

        }
        return inMobiNative
    }

    override fun createListener(): Nothing? = null
}
