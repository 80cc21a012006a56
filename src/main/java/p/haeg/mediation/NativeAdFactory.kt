/*
 * Builds the Vungle native ad parts. Under MAX, AdMob or GAM, a Vungle ad is created from the ad
 * view with the native format and object type; otherwise the ad view is used as is. No listener is
 * made. The helper pairs a VungleNativeAdapter with a BannerSession over the ad object, the
 * mediator data and native Vungle ad data.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NativeAdFactory(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> VungleAdLoader.createVungleAd(
                adNetworkParams.adView,
                AdFormat.NATIVE,
                AdObjectType.VUNGLE_NATIVE_OBJECT
            )

            else -> adNetworkParams.adView
        }
    }

    override fun createListener(): Nothing? {
        return null
    }

    override fun createHelper(): AdResult3 {
        val format = AdFormat.NATIVE
        return AdResult3(
            VungleNativeAdapter(),
            BannerSession(
                adObject, null,
                adNetworkParams.mediatorExtraData,
                format,
                VungleAdData(format),
                adNetworkParams.eventBus
            )
        )
    }
}
