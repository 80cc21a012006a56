/*
 * Supplies the object that is inspected for an AdMob ad. When the mediator is MAX, it uses
 * reflection lookups on the ad view to find a NativeAd and then a NativeCustomFormatAd. For any
 * other mediator it returns the ad view itself. Both lookups take an md value from the AdMob
 * banner adapter's config. Any exception during resolution falls back to the ad view.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class AdMobNativeProvider(
    override val adNetworkParams: AdNetworkParams
) : AdapterBase2() {

    private fun isClassAvailable(className: String): Boolean {
        return AdUtils.isClassPresentCached(className)
    }

    private fun loadNativeAd(md: Int): NativeAd? {
        return ReflectionUtils.findAdObject(AdObjectType.ADMOB_BANNER_NATIVE_OBJECT,
                NativeAd::class.java, adNetworkParams.adView, md)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> resolveNativeObject()
            else -> adNetworkParams.adView
        }
    }

    private fun resolveNativeObject(): Any? {
        return try {
            // Falls back to 2 when there is no AdMob banner adapter, the adapter is not an
            // AdMobAdapter, or its genericDetails or md is null.
            val geminiMd = getAdMobAdapter()?.genericDetails?.md ?: 2
            when {
                isClassAvailable("com.google.android.gms.ads.nativead.NativeAd") -> {
                    // If both lookups return null, the result is null, not the ad view.
                    loadNativeAd(geminiMd) ?: loadCustomFormatAd(geminiMd)
                }
                // Reached only when the NativeAd class is absent, so only the custom-format lookup
                // is tried.
                isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd") -> {
                    loadCustomFormatAd(geminiMd)
                }
                else -> {
                    adNetworkParams.adView
                }
            }
        } catch (_: Exception) {
            // Exceptions from the class checks, the config lookup or the reflection calls all land
            // here.
            adNetworkParams.adView
        }
    }

    private fun getAdMobAdapter(): AdMobAdapter? {
        val adapter = AdConfigManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.BANNER)
        return adapter as? AdMobAdapter
    }


    private fun loadCustomFormatAd(md: Int): NativeCustomFormatAd? {
        return ReflectionUtils.findAdObject(AdObjectType.ADMOB_BANNER_CUSTOM_FORMAT_NATIVE_OBJECT,
            NativeCustomFormatAd::class.java, adNetworkParams.adView, md)
    }

    override fun createListener(): AdAdapterListener {
        return AdNetworkFactory().createAdNetwork(adNetworkParams)
    }

    override fun createHelper(): AdResult3? {
        return null;
    }
}
