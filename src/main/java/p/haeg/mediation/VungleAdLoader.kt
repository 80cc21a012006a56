/*
 * Creates a BaseAd from a raw ad object by reflection, only when the BaseAd class is on the
 * classpath; otherwise it returns null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

internal object VungleAdLoader {

    fun createVungleAd(
        adObject: Any?,
        adFormat: AdFormat,
        reflectionId: AdObjectType
    ): BaseAd? {
        var vungleAd: BaseAd? = null

        if (AdUtils.isClassPresentCached("com.vungle.ads.BaseAd")) {
            val vungleConfig = findVungleConfig(adFormat)
            // When no AdNetworkConfigHolder exists for the format, or it carries no md, 0 is
            // passed to createInstance.
            val md = vungleConfig?.obj?.md ?: 0

            vungleAd = ReflectionUtils.createInstance(
                reflectionId,
                BaseAd::class.java,
                adObject,
                md
            )
        }

        return vungleAd
    }

    /**
     * The safe cast turns a config of any other type into null instead of an exception.
     */
    private fun findVungleConfig(format: AdFormat) =
        AdConfigManager.getInstance()
            .getAdapter(AdSdk.VUNGLE, format) as? AdNetworkConfigHolder
}
