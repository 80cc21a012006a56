/*
 * Decides whether an in-app-bidding ad provider applies. It checks that a Nimbus bid response
 * exists for these params, that the bid's auction id equals one parsed from the ad container's
 * string data, and that Nimbus supports the format. Only a banner then yields
 * InAppBiddingAdFactory, and every other case gives null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NimbusBidMatcher(
    private val adNetworkParams: AdNetworkParams,
) : AdDataResolver {

    private fun hasNimbusBid(): Boolean {
        return NimbusResponseProvider.getResponse(adNetworkParams) != null
    }

    private fun isNimbusDisabled(): Boolean {
        return !AdConfigManager.getInstance()
            .isFormatSupported(
                AdSdk.NIMBUS,
                adNetworkParams.mediatorExtraData.adFormat
            )
    }

    private fun matchesAuctionId(adContainer: AdDataHolder<*>?): Boolean {
        try {
            val nimbusBidData = NimbusResponseProvider.getResponse(adNetworkParams)
            // A null or blank auction id in the bid ends matching with false.
            val nimbusAuctionId = nimbusBidData?.bid?.auction_id.takeIf { !it.isNullOrBlank() }
                ?: return false

            val gamAuctionId = extractAuctionId(adContainer)
            if (gamAuctionId.isNullOrBlank()
                || nimbusAuctionId != gamAuctionId
            ) return false

            return true
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        return false
    }

    override fun resolve(adContainer: AdDataHolder<*>?): AdProvider? {
        return when {
            // Because of short-circuiting, the format-support check runs only after a bid exists
            // and its auction id matches.
            !hasNimbusBid() || !matchesAuctionId(adContainer) || isNimbusDisabled() -> null
            adNetworkParams.mediatorExtraData.adFormat == AdFormat.BANNER -> InAppBiddingAdFactory()
            else -> null
        }
    }

    private fun extractAuctionId(adContainer: AdDataHolder<*>?): String? {
        val config = AdConfigManager.getInstance()
            .getAdapter(AdSdk.GAM, adNetworkParams.mediatorExtraData.adFormat) as? AdUnitParserHolder
        // Only String data is parsed, so other or missing data gives no id.
        val fullAuctionId = adContainer?.data as? String ?: return null

        // Null when there is no GAM adapter config or auction config. Otherwise the text from the
        // key is cut to at most ml characters: for key "k", data "xxk123yy" and ml 5 this gives
        // "k123y". The first regex match is kept, with the key text removed.
        return config?.auctionConfig
            ?.let { config ->
                extractSubstring(config.key, fullAuctionId, config.ml.toInt())
                    ?.let { substring ->
                        Regex(config.reg).findAll(substring).toList().firstOrNull()?.value
                            ?.replace(config.key, "")
                    }
            }
    }

    private fun extractSubstring(key: String, inputString: String, length: Int): String? {
        val keyIndex = inputString.indexOf(key)
        // The end is clamped to the string length, so a length running past the end is shortened.
        return if (keyIndex >= 0) inputString.substring(keyIndex, minOf(keyIndex + length, inputString.length)) else null
    }
}
