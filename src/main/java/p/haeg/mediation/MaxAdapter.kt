/*
 * Wraps a MAX-served ad and delegates listener creation, readiness, network name and teardown to
 * an AdNetworkRouter held in adStatus. Building the ad object for a MAX mediator also sets the
 * params' loaded flag and result from the bid response that AppLovinAdHelper reads from the ad
 * view. After release, adStatus is null, so getNetworkTag gives null and isLoaded gives false.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

internal class MaxAdapter(private val params: AdNetworkParams) : AdapterBase2() {

    private var adStatus: AdStatus? = AdNetworkRouter()

    override val adNetworkParams get() = params
    override fun createHelper() = null
    override fun getNetworkTag() = adStatus?.getNetworkName()

    init {
        getAdListener()
    }

    override fun createListener(): AdAdapterListener? {
        return adStatus?.create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        val adSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk();
        return when (adSdk) {
            AdSdk.MAX -> {
                resolveMaxAd()
            }

            else -> {
                adNetworkParams.getAdView()
            }
        }
    }

    private fun resolveMaxAd(): Any? {
        AppLovinAdHelper.getBidResponse(adNetworkParams.getAdView())?.let {
            adNetworkParams.setLoaded(true)
            adNetworkParams.setResult(it)
        } ?: run {
            adNetworkParams.setLoaded(false)
            adNetworkParams.setResult(null)
        }
        return adNetworkParams.getAdView()
    }

    override fun isLoaded(): Boolean {
        return adStatus?.isReady() ?: false
    }

    override fun release() {
        adStatus?.destroy()
        adStatus = null
        super.release()
    }
}
