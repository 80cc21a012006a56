/*
 * Bundles what is known about one mediated ad: the mediation SDK, the ad object, optional bidding
 * and listener objects and the unit id. Because adFormat and integrationType are declared in the class
 * body, the data class's equals, hashCode, copy and toString ignore them, and a copy starts with
 * both null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener

/**
 * Holds the parameters of a mediated ad.
 *
 * @param adSdk The mediation SDK, e.g., [AdSdk.MAX].
 * @param adObject The ad object (e.g., banner or interstitial) being mediated.
 * @param inAppBidding [InAppBidding] object
 * @param adListener The listener for ad events (can be NULL).
 * @param publisherEvents Listener for publisher events (can be NULL).
 * @param slotId ID of the mediation unit.
 */
data class MediationParams(
    val adSdk: AdSdk,
    var adObject: Any,
    val inAppBidding : InAppBidding?,
    val adListener: Any?,
    val publisherEvents: AHListener?,
    val slotId: String?
) {
    val listener: Any? get() = adListener
    var adFormat: AdFormat? = null
    var integrationType: AdIntegrationType? = null
}
