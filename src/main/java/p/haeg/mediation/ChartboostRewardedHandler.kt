/*
 * Supplies the ad object and listener for Chartboost rewarded ads. For ADMOB, GAM, MAX, ADMOST and
 * GRAVITE it resolves the Chartboost ad from the params' adView with ChartboostAdDataResolver; for
 * any other mediator it returns the adView itself. The listener comes from
 * ChartboostRewardedFactory.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostRewardedHandler(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {
    override fun createHelper(): Nothing? {
        return null
    }

    override fun createListener(): AdAdapterListener {
        return ChartboostRewardedFactory().createAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.sdk
        return when (sdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> {
                // A missing config gives null here, so the resolver then receives a null md.
                val chartboostRewardedAdapter = findChartboostConfig()
                ChartboostAdDataResolver.INSTANCE.getAd(
                    adNetworkParams.adView,
                    chartboostRewardedAdapter?.adObjectConfig?.md
                )
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    /**
     * Soft cast: returns null instead of throwing when the registry holds another type or nothing.
     */
    private fun findChartboostConfig(): ChartboostRewardedAdapter? {
        val chartboostRewardedAdapter = AdConfigManager.getInstance().getAdapter(
            AdSdk.CHARTBOOST,
            AdFormat.REWARDED,
        ) as? ChartboostRewardedAdapter
        return chartboostRewardedAdapter
    }
}
