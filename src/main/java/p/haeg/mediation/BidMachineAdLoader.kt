/*
 * Finds a BidMachineAd inside an arbitrary ad object by reflection. It returns null without
 * searching when the BidMachine class is not on the classpath.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

internal object BidMachineAdLoader {

    fun loadBidMachineAd(adFormat: AdFormat, adObject: Any?): Any? {
        if (!AdUtils.isClassPresentCached("io.bidmachine.BidMachineAd")) {
            return null
        }
        val adConfigManager = AdConfigManager.getInstance().getAdapter(AdSdk.BID_MACHINE, adFormat)
        // A config of any other type leaves md null instead of failing the cast.
        val config = if (adConfigManager is AdNetworkConfig8) adConfigManager else null

        val adData = ReflectionUtils.findObject(
            source = AdObjectType.BID_MACHINE_AD_OBJECT,
            targetClass = BidMachineAd::class.java,
            baseObject = adObject,
            md = config?.obj?.md
        )

        return adData
    }
}
