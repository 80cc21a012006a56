package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class FallbackAdProvider(val params: AdNetworkParams) : AdDataResolver {

    fun hasBidResponse(): Boolean =
        BidResponseResolver.resolveFromParams(params) != null

    fun isAmazonDisabled(): Boolean =
        !AdConfigRegistry.getInstance().isFormatSupported(AdSdk.AMAZON, params.mediatorExtraData.adFormat)

    fun isBidMatching(renderedAd: AdContainer<*>?): Boolean {
        try {
            val identifier = BidResponseResolver
                .resolveFromParams(params)
                ?.renderingBundle
                ?.getString("bid_identifier")
                ?.takeIf { it.isNotBlank() }
                ?: return false

            val rendered = extractRenderedBid(renderedAd)
            return rendered?.contains(identifier) == true
        } catch (ex: Exception) {
            SdkLog.logException(ex)
            return false
        }
    }

    override fun resolve(renderedAd: AdContainer<*>?): AdProvider? {
        return if (hasBidResponse() && isBidMatching(renderedAd) && !isAmazonDisabled()) {
            when (params.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> AdProviderFactory()
                else -> null
            }
        } else {
            null
        }
    }

    fun extractRenderedBid(renderedAd: AdContainer<*>?): String? {
        val adapter = AdConfigRegistry.getInstance()
            .getAdapter(AdSdk.AMAZON, params.mediatorExtraData.adFormat) as? AdNetworkConfig3

        val raw = renderedAd?.getData() as? String ?: return null
        val config = adapter?.stringConfig
        return config?.let {
            extractBidId(it.key, raw, it.ml.toInt())
        }
    }

    fun extractBidId(startKey: String, data: String, length: Int): String? {
        val index = data.indexOf(startKey, ignoreCase = false)
        return if (index >= 0) data.substring(index, index + length) else null
    }
}
