/*
 * Supplies the banner ad object. For GAM it asks ReflectionUtils.findAncestor for a FrameLayout
 * above the ad view, and for any other SDK it uses the ad view itself; there is no helper.
 */
package p.haeg.mediation

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk

class GamBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {
    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.GAM -> {
            loadGamBanner()
        }
        else -> adNetworkParams.adView
    }

    override fun createListener() =
        FyberBannerListener(adNetworkParams)

    override fun createHelper(): Nothing? = null

    private fun loadGamBanner(): Any? {
        return ReflectionUtils.findAncestor(
            FrameLayout::class.java,
            adNetworkParams.adView,
            6
        )
    }
}
