/*
 * Resolves the Nimbus bid response for an ad by walking from the network params to the mediator
 * event and then to the bidding object.
 */
package p.haeg.mediation

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object NimbusResponseProvider {

    fun getResponse(adNetworkParams: AdNetworkParams?): NimbusResponse? = adNetworkParams?.let {
        fromAdResponse(it.getBidding(), it.getMediatorExtraData())
    }

    fun fromAdResponse(
        bidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData?
    ): NimbusResponse? = mediatorExtraData?.let {
        fromBidding(bidding, it.adFormat, it.adUnitId)
    }

    fun fromBidding(
        bidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? {
        // Returns null when the Nimbus class is absent, when bidding is null, or when its object
        // for this format and unit is not a NimbusResponse.
        return if (AdUtils.isClassPresentCached("com.adsbynimbus.request.NimbusResponse")) {
            bidding?.getNimbusObject(adFormat, mediationAdUnitId) as? NimbusResponse
        } else {
            null
        }
    }

}
