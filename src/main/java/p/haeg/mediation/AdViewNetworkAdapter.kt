package p.haeg.mediation

import java.lang.ref.WeakReference

class AdViewNetworkAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBaseAdapter(adNetworkParams) {

    override fun attachAdView(adView: WeakReference<Any>) {
        // Lookup failures are ignored
        try {
            findAdObject(adView, "")
        } catch (_: Exception) {
        }
    }
}
