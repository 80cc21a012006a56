/*
 * Adapts Bigo native ads. Under ADMOB, GAM or MAX mediation, it wraps the ad view by reflection
 * using the md value from the Bigo native config. Under any other mediator, it passes the view
 * through unchanged. It supplies a JSON converter and wrapper helper and no listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

class BigoNativeAdapter(override val adNetworkParams: AdNetworkParams) :
    AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX -> getBigoNativeAd()
            else -> adNetworkParams.adView
        }
    }

    private fun getBigoNativeAd(): Any? {
        // Returns null when the Bigo NativeAd class is missing at runtime.
        if (!AdUtils.isClassPresentCached("sg.bigo.ads.api.NativeAd")) {
            return null
        }
        // Throws ClassCastException if the stored config is not a NativeConfig.
        val adapter =
            AdConfigManager.getInstance().getAdapter(AdSdk.BIGO_ADS, AdFormat.NATIVE) as NativeConfig
        return ReflectionUtils.wrapAdObject(
            classType = AdObjectType.BIGO_NATIVE_OBJECT,
            originalObjectClass = NativeAd::class.java,
            inputObject = adNetworkParams.adView,
            mdAdapter = adapter.obj.md
        )
    }

    override fun createHelper(): AdResult3 {
        // Pairs the JSON converter with a wrapper around the created ad object and this ad's event
        // bus.
        return AdResult3(
            BigoNativeJsonConverter(),
            BigoAdWrapper(
                adObject,
                null,
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                BigoNativeAdapter2(),
                adNetworkParams.eventBus
            )
        )
    }

    override fun createListener(): AdAdapterListener? {
        // This adapter creates no listener.
        return null
    }
}
