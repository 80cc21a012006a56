/*
 * Builds the Yandex rewarded listener. A loader configured from the Yandex rewarded adapter reads
 * the ad view, and its isJsonFormat result picks which of the two adapters to build.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexNetworkFactory {

    fun createNetwork(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val adapter = AdConfigManager.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED)
        val dataLoader = YandexRewardedDataLoader((adapter as? RewardedAdConfig))
        dataLoader.setRef(WeakReference(adNetworkParams.adView))
        // Stored before construction, so the chosen adapter receives params that already carry the
        // loader.
        adNetworkParams.adObject = dataLoader
        return if (dataLoader.isJsonFormat()) {
            YandexRewardedAdapter2(adNetworkParams)
        } else {
            YandexRewardedAdapter3(adNetworkParams)
        }
    }
}
