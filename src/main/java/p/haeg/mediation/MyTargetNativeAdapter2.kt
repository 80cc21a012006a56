/*
 * Adapts myTarget native ads. For the listed mediators, createAdObject pulls a myTarget BaseAd out
 * of the mediator's view by reflection; for any other mediator it uses the view itself.
 * createHelper wraps that object with a native extractor built from the myTarget native config,
 * and createListener supplies no listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetNativeAdapter2(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {

    /**
     * The config is resolved on first use, and the cast throws ClassCastException if the manager
     * returns a different config type.
     */
    private val nativeConfigLazy = lazy { AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.NATIVE) as MyTargetNativeConfig }


    override fun createHelper(): AdResult3 {
        val adNetworkListener = NativeAdJsonExtractor()
        val config = AdWrapper(
            adObject = adObject,
            null,
            adFormat = AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            extractor = AdExtractor(AdFormat.NATIVE, getNativeConfig()),
            adNetworkParams.eventBus
        )
        return AdResult3(adNetworkListener, config)
    }

    override fun createListener(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when(adNetworkParams.mediatorExtraData.mediatorSdk){
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> getAdObject2()
            else ->  adNetworkParams.adView
        }
    }


    fun getNativeConfig() = nativeConfigLazy.value

    private fun getAdObject2(): Any? {
        // Without the myTarget SDK on the classpath, no reflection is attempted and null is
        // returned.
        if (AdUtils.isClassPresentCached("com.my.target.common.BaseAd")) {
            return ReflectionUtils.resolve(
                AdObjectType.MYTARGET_NATIVE_AD_OBJECT,
                BaseAd::class.java,
                adNetworkParams.adView,
                getNativeConfig().obj.md
            )
        }
        return null
    }

}
