/*
 * On setRef, passes the weakly held ad view to the inherited findAdObject lookup; nothing else is
 * overridden.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class AdViewNetworkAdapter(adNetworkParams: AdNetworkParams) : PrebidAdNetworkData(adNetworkParams) {

    override fun setRef(adView: WeakReference<Any>) {
        // Lookup failures are ignored
        try {
            findAdObject(adView, "")
        } catch (_: Exception) {
        }
    }
}
