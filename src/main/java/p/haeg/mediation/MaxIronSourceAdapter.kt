package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * [MaxIronSourceAdapter] is responsible for handling interaction with MAX and IronSource ad networks.
 *
 * This class extends [AdapterBase2] and works on the given [AdNetworkParams].
 *
 * @param adNetworkParams Parameters for handling the ad network interaction.
 * 
 */
class MaxIronSourceAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    /**
     * Creates an adapter listener using [RewardedFactory].
     */
    override fun createListener(): AdAdapterListener {
        return IronSourceRewardedFactory().createRewardedHandler(adNetworkParams)
    }

    /**
     * Fetches the appropriate ad object for the ad type.
     *
     * @return The ad object.
     */
    override fun createAdObject(): Any? {
        val currentSdk = adNetworkParams.mediatorExtraData.mediationSdk
        return when (currentSdk) {
            AdSdk.MAX -> getMaxAd()
            AdSdk.IRONSOURCE -> getIronSourceAd()
            else -> adNetworkParams.adView
        }
    }

    /**
     * [createHelper] is not needed for this case.
     */
    override fun createHelper(): Nothing? {
        return null
    }

    /**
     * Retrieves the ad object from IronSource.
     *
     * @return The ad object from IronSource.
     */
    private fun getIronSourceAd(): Any? {
        globalExtras?.get(adNetworkParams.mediatorExtraData.networkId)?.let {
            return it
        }

        adNetworkParams.adView?.let { adView ->
            ReflectionUtils.searchByClassName(adView, "IronSource", 4)?.let { initializer ->
                @Suppress("UNCHECKED_CAST")
                val demandSourceToRvAd = ReflectionHelper.findFieldValueInAncestors(
                    initializer.`object`,
                    "mDemandSourceToRvAd",
                    0,
                    Map::class.java
                ) as Map<String, Any>?
                demandSourceToRvAd?.let { objectMap ->
                    globalExtras = objectMap
                    val adObject =
                        objectMap["IronSource_${adNetworkParams.mediatorExtraData.networkId}"]
                    return adObject ?: adNetworkParams.adView
                }
            }
        }
        return null
    }

    /**
     * Retrieves the ad object from MAX.
     *
     * @return The ad object from MAX.
     */
    private fun getMaxAd(): Any? {
        val bidResponse = AppLovinAdHelper.getBidResponse(adNetworkParams.adView)
        if (bidResponse != null) {
            adNetworkParams.isLoaded = true
            adNetworkParams.adView = bidResponse
        } else {
            adNetworkParams.isLoaded = false
            adNetworkParams.adView = null
        }
        return adNetworkParams.adView
    }
}
