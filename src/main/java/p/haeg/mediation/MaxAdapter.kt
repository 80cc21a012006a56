package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

internal class MaxAdapter(private val params: AdNetworkParams) : AdapterBase2() {

    private var adStatus: AdStatus? = AdNetworkRouter()

    override fun getAdNetworkParams() = params
    override fun createHelper() = null
    override fun getNetworkTag() = adStatus?.getNetworkName()

    init {
        getAdListener()
    }

    override fun createListener(): AdAdapterListener? {
        return adStatus?.create(getAdNetworkParams())
    }

    override fun createAdObject(): Any? {
        val adSdk = getAdNetworkParams().getMediatorExtraData().getMediatorSdk();
        return when (adSdk) {
            AdSdk.MAX -> {
                resolveMaxAd()
            }

            else -> {
                getAdNetworkParams().getAdView()
            }
        }
    }

    private fun resolveMaxAd(): Any? {
        AppLovinAdHelper.getBidResponse(getAdNetworkParams().getAdView())?.let {
            getAdNetworkParams().setLoaded(true)
            getAdNetworkParams().setResult(it)
        } ?: run {
            getAdNetworkParams().setLoaded(false)
            getAdNetworkParams().setResult(null)
        }
        return getAdNetworkParams().getAdView()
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
