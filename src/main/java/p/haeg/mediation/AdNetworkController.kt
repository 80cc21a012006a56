/*
 * Wraps an ad network for the SDK by delegating listener creation, network name and readiness to a
 * factory-built controller; release() destroys and clears it, so later calls get null and
 * isLoaded() reports false.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

class AdNetworkController(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    private var controller: AdStatus? = AdNetworkFactory2()

    init {
        getAdListener()
    }

    override fun createListener(): AdAdapterListener? =
        controller?.create(adNetworkParams)

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> fallbackAdData()
            else -> adNetworkParams.adView
        }
    }

    override fun getNetworkTag(): String? = controller?.getNetworkName()

    override fun isLoaded(): Boolean = controller?.isReady() ?: false

    override fun createHelper(): Nothing? = null

    override fun release() {
        controller?.destroy()
        controller = null
        super.release()
    }

    /**
     * Both outcomes write loaded state and result to the shared params, so a missing bid response
     * clears any earlier result; the ad view is returned either way.
     */
    private fun fallbackAdData() = AppLovinAdHelper.getBidResponse(adNetworkParams.adView).let {
        if (it != null) {
            adNetworkParams.setLoaded(true)
            adNetworkParams.setResult(it)
        } else {
            adNetworkParams.setLoaded(false)
            adNetworkParams.setResult(null)
        }
        adNetworkParams.adView
    }

}
