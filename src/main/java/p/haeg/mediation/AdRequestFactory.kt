/*
 * Picks the adapter or bid resolver that handles one ad load, choosing first by ad format and then
 * by the mediation SDK that ran the load. createForFormat sends banner, interstitial and rewarded
 * loads to their builders, while native loads go through createNativeAd with their own inputs. GAM
 * loads go through resolvers that are fed a request from buildDataRequest. AdMob and MAX loads go
 * ahead only when matchesAdClass finds a configured adapter name inside the ad unit id. An
 * unhandled SDK or format yields null, so callers must treat null as meaning there is no adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Has no fields, so each call builds new objects and needs no setup or call order.
 */
internal object AdRequestFactory {

    fun createForFormat(
        adFormat: AdFormat,
        adNetworkParams: AdNetworkParams
    ): AdAdapterListener? {
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        // NATIVE has no branch here, so it falls to else and returns null; native loads must use
        // createNativeAd instead.
        val bidResolver = when (adFormat) {
            AdFormat.BANNER -> createBannerAd(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.INTERSTITIAL -> createInterstitial(mediatorExtraData.mediatorSdk, adNetworkParams)
            AdFormat.REWARDED -> createRewarded(mediatorExtraData.mediatorSdk, adNetworkParams)
            else -> null
        }
        // Builds first, then writes the chosen network SDK into the result's own extra data, using
        // AdSdk.NONE when the result reports none. Nothing is written when no resolver was built.
        bidResolver?.adInfo?.mediatorExtraData?.setAdNetworkSdk(bidResolver?.adSdk ?: AdSdk.NONE)
        return bidResolver
    }

    fun createInterstitial(
        adSdk: AdSdk,
        adParams: AdNetworkParams
    ): AdAdapterListener? {
        return when (adSdk) {
            // GAM interstitials come only from the Prebid cache. The resolver gets a request
            // tagged GAM_INTERSTITIAL_JSON, and a null from resolve means no adapter is returned.
            AdSdk.GAM -> PrebidCacheResolver(adParams)
                .resolve(buildDataRequest(AdObjectType.GAM_INTERSTITIAL_JSON, adParams))
                ?.create(adParams)

            AdSdk.MAX -> {
                // The MAX and AdMob branches build the same AdAdapterFactory2 ad; only the SDK
                // passed to the unit id check differs.
                val matchesRegex = matchesAdClass(adParams.adUnitId, AdSdk.MAX, AdFormat.INTERSTITIAL)
                if (matchesRegex) {
                    AdAdapterFactory2().createAd(adParams)
                } else {
                    null
                }
            }

            AdSdk.ADMOB -> {
                val matchesRegex = matchesAdClass(adParams.adUnitId, AdSdk.ADMOB, AdFormat.INTERSTITIAL)
                if (matchesRegex) {
                    AdAdapterFactory2().createAd(adParams)
                } else {
                    null
                }
            }

            else -> {
                reportUnsupported(AdFormat.INTERSTITIAL)
                null
            }
        }
    }

    fun createRewarded(
        adSdk: AdSdk,
        adParams: AdNetworkParams
    ): AdAdapterListener? {
        return when (adSdk) {
            // Same path as GAM interstitials, but the request carries the rewarded tag.
            AdSdk.GAM -> PrebidCacheResolver(adParams)
                .resolve(buildDataRequest(AdObjectType.GAM_REWARDED_JSON, adParams))
                ?.create(adParams)

            AdSdk.ADMOB -> {
                val matchesRegex =
                    matchesAdClass(adParams.adUnitId, AdSdk.ADMOB, AdFormat.REWARDED)
                if (matchesRegex) {
                    // The three ref ids give the rewarded VAST ad one lookup key per display path:
                    // webview, dialog and ExoPlayer. The MAX branch below differs only in using
                    // the MAX ids.
                    RewardedVastAdNetwork(
                        adParams,
                        MediationRefIdParams(
                            AdObjectType.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                            AdObjectType.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                            AdObjectType.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                        )

                    )
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                val matchesRegex =
                    matchesAdClass(adParams.adUnitId, AdSdk.MAX, AdFormat.REWARDED)
                if (matchesRegex) {
                    RewardedVastAdNetwork(
                        adParams,
                        MediationRefIdParams(
                            AdObjectType.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                            AdObjectType.PREBID_MAX_REWARDED_VAST_DIALOG,
                            AdObjectType.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                        )
                    )
                } else {
                    null
                }
            }

            else -> {
                reportUnsupported(AdFormat.REWARDED)
                null
            }
        }
    }

    fun createBannerAd(
        adSdk: AdSdk,
        adParams: AdNetworkParams
    ): AdAdapterListener? {
        return when (adSdk) {
            // Resolvers run in the order Nimbus, Prebid cache, fallback, and all three share one
            // request. firstNotNullOfOrNull stops at the first non-null match, although listOf has
            // already constructed all three. When every resolver returns null, the banner result
            // is null.
            AdSdk.GAM ->
                buildDataRequest(AdObjectType.GAM_BANNER_JSON, adParams).let { request ->
                    listOf(
                        NimbusBidMatcher(adParams),
                        PrebidCacheResolver(adParams),
                        FallbackAdProvider(adParams)
                    )
                        .firstNotNullOfOrNull { resolver ->
                            resolver.resolve(request)
                        }?.create(adParams)
                }

            AdSdk.ADMOB -> {
                val matchesRegex = matchesAdClass(adParams.adUnitId, AdSdk.ADMOB, AdFormat.BANNER)
                if (matchesRegex) {
                    // An AdMob banner gets a single ref id, for MRAID in a webview.
                    PrebidBannerAdapter4(
                        adParams,
                        MediationRefIdParams(
                            AdObjectType.PREBID_ADMOB_BANNER_MRAID_WEBVIEW
                        )
                    )
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                val matchesRegex = matchesAdClass(adParams.adUnitId, AdSdk.MAX, AdFormat.BANNER)
                // Reads adNetworkSdk as it stands on entry, because createForFormat writes it only
                // after this method returns. With a matching unit id, AMAZON gets the Amazon
                // adapter and any other value gets the MRAID Prebid adapter.
                if (matchesRegex && adParams.mediatorExtraData.adNetworkSdk == AdSdk.AMAZON) {
                    AmazonBannerAdapter(adParams)
                } else if (matchesRegex && adParams.mediatorExtraData.adNetworkSdk != AdSdk.AMAZON) {
                    PrebidBannerAdapter4(
                        adParams,
                        MediationRefIdParams(
                            AdObjectType.PREBID_MAX_BANNER_MRAID_WEBVIEW
                        )
                    )
                } else {
                    null
                }
            }

            else -> {
                reportUnsupported(AdFormat.BANNER)
                null
            }
        }
    }

    /**
     * Native loads arrive with a view, a bidding object and a unit id instead of prepared params.
     * A null inAppBidding returns null before any SDK is checked.
     */
    fun createNativeAd(
        mediatorExtraData: MediatorExtraData,
        adView: Any?,
        inAppBidding: InAppBidding?,
        adNetworUnitId: String?,
        nativeFormatClass: AdFormatType
    ): AdResult3? {
        inAppBidding ?: return null
        return when (mediatorExtraData.mediatorSdk) {
            AdSdk.GAM -> {
                // Builds fresh params and calls resolve with null, so no data request is passed.
                // Only a BidderAdNetworkInfo result is used; its native adapter resolves the bid
                // with that result's bidder UUID.
                val adParams = buildAdParams(mediatorExtraData, adView, inAppBidding)
                val result = PrebidCacheResolver(adParams).resolve(null)
                val nativeBiddingResponse = result as? BidderAdNetworkInfo
                nativeBiddingResponse?.nativeAdAdapter?.resolveBidding(
                    adView,
                    inAppBidding,
                    mediatorExtraData,
                    nativeFormatClass,
                    nativeBiddingResponse.bidderUUID
                )
            }

            AdSdk.ADMOB -> {
                // Matches against the unit id argument, not against a value inside params. The
                // CacheIdAdapter is keyed by the AdMob native ref id, and the MAX branch below
                // differs only in that id.
                if (matchesAdClass(adNetworUnitId, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                    AdResult3(
                        NativeAdJsonExtractor2(),
                        PrebidAdWrapper(
                            inAppBidding,
                            null,
                            CacheIdAdapter(
                                buildAdParams(mediatorExtraData, adView, inAppBidding),
                                AdObjectType.PREBID_ADMOB_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                if (matchesAdClass(adNetworUnitId, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                    AdResult3(
                        NativeAdJsonExtractor2(),
                        PrebidAdWrapper(
                            inAppBidding,
                            null,
                            CacheIdAdapter(
                                buildAdParams(mediatorExtraData, adView, inAppBidding),
                                AdObjectType.PREBID_MAX_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
                } else {
                    null
                }
            }

            else -> {
                reportUnsupported(AdFormat.NATIVE)
                null
            }
        }
    }

    /**
     * Each call makes a new AdConfig3 and an EventBus on a newly created scope, so params from
     * separate calls never share a bus.
     */
    fun buildAdParams(
        extraData: MediatorExtraData,
        adView: Any?,
        inAppBidding: InAppBidding
    ) = AdNetworkParams(
        AdConfig3(),
        extraData,
        adView,
        EventBus(ScopeHolder.createScope()),
        null, null, inAppBidding,
    )

    /**
     * True only when the id is non-null, the adapter for this SDK and format is an AdConfigHolder3
     * with a Prebid config, and one of its adapter strings occurs in the id. For example, id
     * "home_prebid_1" with adapters ["prebid"] gives true, while an empty adapter list gives
     * false.
     */
    fun matchesAdClass(
        adNetworUnitId: String?,
        adSdk: AdSdk,
        adFormat: AdFormat
    ) = adNetworUnitId?.let {
        AdConfigManager.getInstance().getAdapter(adSdk, adFormat).let { adapter ->
            (adapter as? AdConfigHolder3)?.getPrebidConfig()?.adapters?.any {
                adNetworUnitId.contains(it)
            } ?: false
        }
    } ?: false

    /**
     * Always reads the GAM adapter config, using the format from the params' extra data rather
     * than anything from type. gamAdapter is null when that config is not a BaseNetworkConfig2.
     */
    fun buildDataRequest(
        type: AdObjectType,
        adNetworkParams: AdNetworkParams
    ): AdViewDataProvider {
        val format = adNetworkParams.mediatorExtraData.adFormat
        val gamAdapter =
            AdConfigManager.getInstance().getAdapter(AdSdk.GAM, format) as? BaseNetworkConfig2
        return AdViewDataProvider(
            adHolder = gamAdapter,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adFormat = format,
            refId = type,
        ).apply {
            // The view is held through a weak reference, so a pending request does not keep it
            // alive.
            setRef(WeakReference(adNetworkParams.adView))
        }
    }

    fun reportUnsupported(format: AdFormat) {}
}
