/*
 * Supplies the parts an interstitial adapter needs for Chartboost: a loader listener, the ad
 * object and no helper. Under ADMOB, GAM, MAX, ADMOST or GRAVITE mediation, the ad object is
 * resolved from the view using the configured md values. Under any other mediator, the view itself
 * is the ad object.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class ChartboostInterstitialFactory(override val adNetworkParams: AdNetworkParams) :
    AdapterBase2() {
    override fun createListener(): AdAdapterListener {
        return ChartboostInterstitialAd().createLoader(adNetworkParams)
    }

    /**
     * Read from the manager on every access; null when the registered config is missing or of
     * another type.
     */
    val chartboostMetadata: InterstitialAdConfig3?
        get() =
            AdConfigManager.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? InterstitialAdConfig3


    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                ChartboostAdDataResolver.INSTANCE.getAd(
                    adNetworkParams.adView,
                    chartboostMetadata?.adObjectConfig?.md
                )
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }


    override fun createHelper(): Nothing? = null
}
