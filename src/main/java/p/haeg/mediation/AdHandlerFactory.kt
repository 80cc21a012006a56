/*
 * Picks the listener for a Yandex banner. The ad view is wrapped in a YandexBannerAd built from
 * the Yandex banner config and stored as the params' ad object. Its isHtml flag then picks the
 * adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdHandlerFactory {

    fun createAdHandler(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val bannerConfig = AdConfigManager.getInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as? AdNetworkConfig7
        val adapter = YandexBannerAd(bannerConfig).apply {
            setRef(WeakReference(adNetworkParams.adView))
        }
        adNetworkParams.adObject = adapter

        return if (adapter.isHtml) {
            YandexBannerAdapter5(adNetworkParams)
        } else {
            YandexBannerAdapter3(adNetworkParams)
        }
    }
}
