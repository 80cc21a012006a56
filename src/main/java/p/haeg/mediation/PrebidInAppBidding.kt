/*
 * Supplies in-app bidding objects. The Prebid object given at construction is returned for every
 * format and ad unit, while Amazon and Nimbus lookups always give null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidInAppBidding(private val prebidObject: Any?) : InAppBidding {

    override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String?): Any? {
        return prebidObject
    }

    override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String?): Nothing? {
        return null
    }

    override fun getNimbusObject(
        adFormat: AdFormat,
        mediationAdUnitId: String?
    ): Nothing? {
        return null
    }

}
