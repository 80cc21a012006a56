/*
 * Decides whether the bid response carried in the params matches the ad that actually rendered.
 * resolve returns a provider only when a response exists, its bid identifier appears in the
 * rendered ad's string data, and Amazon supports the format. Even then, only BANNER gets a
 * provider; any other format yields null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class FallbackAdProvider(val params: AdNetworkParams) : AdDataResolver {

    fun hasBidResponse(): Boolean =
        BidResponseResolver.resolveFromParams(params) != null

    fun isAmazonDisabled(): Boolean =
        !AdConfigManager.getInstance().isFormatSupported(AdSdk.AMAZON, params.mediatorExtraData.adFormat)

    /**
     * The bid response is resolved again here; a blank or absent bid_identifier counts as no
     * match.
     */
    fun isBidMatching(renderedAd: AdDataHolder<*>?): Boolean {
        try {
            val identifier = BidResponseResolver
                .resolveFromParams(params)
                ?.renderingBundle
                ?.getString("bid_identifier")
                ?.takeIf { it.isNotBlank() }
                ?: return false

            val rendered = extractRenderedBid(renderedAd)
            // Substring test: an extracted "b1xyz" contains the identifier "b1", so it matches.
            return rendered?.contains(identifier) == true
        } catch (ex: Exception) {
            Logger2.logException(ex)
            return false
        }
    }

    override fun resolve(renderedAd: AdDataHolder<*>?): AdProvider? {
        // Because of short-circuiting, isBidMatching, which can log exceptions, runs only after a
        // response is known to exist.
        return if (hasBidResponse() && isBidMatching(renderedAd) && !isAmazonDisabled()) {
            when (params.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> AdProviderFactory()
                else -> null
            }
        } else {
            null
        }
    }

    fun extractRenderedBid(renderedAd: AdDataHolder<*>?): String? {
        val adapter = AdConfigManager.getInstance()
            .getAdapter(AdSdk.AMAZON, params.mediatorExtraData.adFormat) as? AdNetworkConfig3

        // Only String data is examined; any other data type gives null and therefore no match.
        val raw = renderedAd?.getData() as? String ?: return null
        val config = adapter?.stringConfig
        return config?.let {
            extractBidId(it.key, raw, it.ml.toInt())
        }
    }

    fun extractBidId(startKey: String, data: String, length: Int): String? {
        val index = data.indexOf(startKey, ignoreCase = false)
        // Takes length characters from where the key starts, clipped at the end: key at index 5,
        // length 10, data length 12 gives substring(5, 12).
        return if (index >= 0) data.substring(index, minOf(index + length, data.length)) else null
    }
}
