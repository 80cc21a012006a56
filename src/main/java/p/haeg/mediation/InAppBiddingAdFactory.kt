/*
 * Returns null when the params carry no bidding object. Otherwise it stores an InAppBidMarkup as
 * the ad object, holding the bidding only weakly, and returns NimbusBannerAdapter for VAST markup
 * or NimbusBannerAdapter2 for anything else.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class InAppBiddingAdFactory : AdProvider {

    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {
        adNetworkParams.bidding ?: return null
        val inAppBidMarkup = InAppBidMarkup(adNetworkParams)
        adNetworkParams.adObject = inAppBidMarkup
        inAppBidMarkup.setRef(WeakReference<InAppBidding>(adNetworkParams.bidding))
        return if (inAppBidMarkup.isVast())
            NimbusBannerAdapter(adNetworkParams)
        else
            NimbusBannerAdapter2(adNetworkParams)
    }
}
