/*
 * Chooses and builds the network-specific adapter for a mediated ad. createAdapter settles which
 * network SDK served the ad: it keeps a preset adNetworkSdk, or else resolveSdk derives one from
 * the remote configuration's placement map or the config manager's adapter-name lookup, and the
 * result is written back into mediatorExtraData. createFormatAdapter then dispatches on the ad
 * format, and each format builder reads that adNetworkSdk. Banner, interstitial, rewarded and
 * native builders first try a bidding path when the params carry bidding data, then fall back to a
 * switch over the network SDK; a network that a format does not list yields null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Main factory for creating the ad adapter of a mediated ad.
 */
object AdAdapterFactory {

    /**
     * Returns null when resolution gives null or NONE, so no adapter is built for an unknown
     * network. Example: a preset FACEBOOK skips resolveSdk and goes straight to
     * createFormatAdapter, while NONE with an idle RemoteConfig returns null.
     */
    fun createAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {
        val adNetworkSdk = adNetworkParams.mediatorExtraData.adNetworkSdk
        // Only NONE triggers resolution; any other preset SDK is used as is, with no allow or
        // format-support check.
        val resolvedSdk = if (adNetworkSdk == AdSdk.NONE) {
            adNetworkParams.mediatorExtraData.run {
                resolveSdk(
                    mediatorSdk,
                    placement,
                    adNetworkParams.hasBidding(),
                    adNetworkParams.adUnitId,
                    adFormat
                )
            }
        } else {
            adNetworkParams.mediatorExtraData.adNetworkSdk
        }

        return if (resolvedSdk == null || resolvedSdk == AdSdk.NONE) {
            null
        } else {
            // Stored on the shared extra data because every format builder reads adNetworkSdk from
            // there rather than taking it as an argument; anything else holding this
            // mediatorExtraData sees the new value too.
            adNetworkParams.mediatorExtraData.adNetworkSdk = resolvedSdk
            createFormatAdapter(adNetworkParams)
        }
    }

    /**
     * With no remote configuration every SDK passes. Otherwise the SDK must pass isSdkEnabled and
     * must have no entry for this format in the placement map. Example: if the map lists
     * INTERSTITIAL under MINTEGRAL, an adapter-name match to MINTEGRAL for an interstitial is
     * refused and resolution ends at NONE.
     */
    private fun isSdkAllowed(sdk: AdSdk, format: AdFormat): Boolean {
        if (RemoteConfig.instance.configuration == null) return true
        return isSdkEnabled(sdk) && !hasFormatConfig(sdk, format)
    }

    /**
     * Picks the wrapper by the runtime type of adView. A NativeAd and anything else, null
     * included, both get NativeAdWrapper but with different JSON ids, while a NativeCustomFormatAd
     * gets GamNativeAd with the custom-format JSON id. The object and custom-object ids are the
     * same in all three. The wrapper is paired with NativeAdJsonMapper2 inside
     * SimpleAdNetworkHandler.
     */
    private fun createUnifiedNativeAdapter(adNetworkParams: AdNetworkParams): AdapterBase2 {

        val adObject = adNetworkParams.adView
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        val networkSdk = mediatorExtraData.adNetworkSdk

        val unifiedAdapter = when (adObject) {
            is NativeAd -> NativeAdWrapper(
                networkSdk,
                mediatorExtraData, // contains mediator info
                NativeAdReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )

            is NativeCustomFormatAd -> GamNativeAd(
                networkSdk,
                mediatorExtraData,
                NativeAdReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )

            else -> NativeAdWrapper(
                networkSdk,
                mediatorExtraData, // contains mediator info
                NativeAdReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON_2,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )
        }

        return SimpleAdNetworkHandler(
            adNetworkParams,
            AdResult3(
                NativeAdJsonMapper2(),
                unifiedAdapter
            )
        )
    }

    /**
     * Leaves the membership check to AdUtils.isSdkInConfig; when there is no configuration, b() is
     * passed as null.
     */
    private fun isSdkEnabled(sdk: AdSdk): Boolean {
        val config = RemoteConfig.instance.configuration
        return AdUtils.isSdkInConfig(config?.b(), sdk)
    }

    /**
     * A non-null bidding adapter from AdRequestFactory returns at once; a null result, or params
     * without bidding data, fall through to the per-network switch. Some handlers are wrapped in
     * AdContextHolder and others are returned directly, as both serve as AdapterBase2.
     */
    fun createBannerAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {
        if (adNetworkParams.hasBidding()) {
            AdRequestFactory.createForFormat(AdFormat.BANNER, adNetworkParams)
                ?.let { return AdContextHolder(it) }
        }

        // UNITY, MOLOCO and any other SDK not listed here get no banner adapter.
        return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADCOLONY -> AdContextHolder(AdColonyBannerListener(adNetworkParams))
            AdSdk.ADMOB -> AdMobNativeProvider(adNetworkParams)
            AdSdk.APPLOVIN -> ApplovinBannerNetworkHandler(adNetworkParams)
            AdSdk.CHARTBOOST -> BannerMediationHandler(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookBannerAdapter2(adNetworkParams)
            AdSdk.FYBER -> GamBannerAdapter(adNetworkParams)
            AdSdk.GAM -> AdContextHolder(GamBannerLoader(adNetworkParams))
            AdSdk.IRONSOURCE -> AdContextHolder(IronSourceBannerHandler(adNetworkParams))
            AdSdk.INMOBI -> AdContextHolder(InMobiBannerListener(adNetworkParams))
            AdSdk.MESON -> AdContextHolder(MesonBannerListener(adNetworkParams))
            AdSdk.MINTEGRAL -> AdContextHolder(MintegralBannerListener(adNetworkParams))
            AdSdk.PREBID -> AdContextHolder(AdHandlerFactory2().createAdHandler(adNetworkParams))
            AdSdk.VUNGLE -> BannerMediationParams(adNetworkParams)
            AdSdk.PANGLE -> PangleBannerLoader(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoBannerHandler(adNetworkParams)
            AdSdk.YANDEX -> YandexBannerHandler(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetBannerAdapter(adNetworkParams)
            AdSdk.BID_MACHINE -> BannerAdNetwork(adNetworkParams)
            else -> null
        }
    }

    /**
     * Same bidding-first order as banners. Unlike banners, UNITY and MOLOCO are handled and MESON
     * is not, so a MESON interstitial yields null.
     */
    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {
        if (adNetworkParams.hasBidding()) {
            AdRequestFactory.createForFormat(AdFormat.INTERSTITIAL, adNetworkParams)
                ?.let { return AdContextHolder(it) }
        }
        return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADCOLONY -> AdContextHolder(AdColonyInterstitialAdapter (adNetworkParams))
            AdSdk.ADMOB -> {
                MediatedAdMobInterstitialHandler(adNetworkParams)
            }

            AdSdk.APPLOVIN -> AppLovinInterstitialAdapter(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostInterstitialFactory(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookInterstitialAdNetwork(adNetworkParams)
            AdSdk.FYBER -> AdContextHolder(InterstitialAdBuilder().createFyberAd(adNetworkParams))
            AdSdk.GAM -> InterstitialAdWrapper(adNetworkParams)
            AdSdk.IRONSOURCE -> IronSourceAdapter(adNetworkParams)
            AdSdk.INMOBI -> InterstitialAdResolver(adNetworkParams)
            AdSdk.MINTEGRAL -> MintegralInterstitialAdapter(adNetworkParams)
            AdSdk.PREBID -> AdContextHolder(TrackerFactory().createTracker(adNetworkParams))
            AdSdk.VUNGLE -> InterstitialAdLocator(adNetworkParams)
            AdSdk.PANGLE -> AdContextHolder(PangleInterstitialAdapter(adNetworkParams))
            AdSdk.BIGO_ADS -> BigoInterstitialAdapter(adNetworkParams)
            AdSdk.YANDEX -> YandexInterstitialAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetInterstitialAdNetwork(adNetworkParams)
            AdSdk.BID_MACHINE -> MediatorInterstitialAdProvider(adNetworkParams)
            AdSdk.UNITY -> AdNetworkController(adNetworkParams)
            AdSdk.MOLOCO -> MolocoInterstitialAdapter(adNetworkParams)
            else -> null
        }
    }

    /**
     * No bidding attempt here; only ADMOB and GAM are handled, and every other SDK yields null.
     */
    fun createRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {

        val mediatorExtraData = adNetworkParams.mediatorExtraData
        return when (mediatorExtraData.adNetworkSdk) {
            AdSdk.ADMOB -> AdContextHolder(AdmobRewardedInterstitialAdapter(adNetworkParams))
            AdSdk.GAM -> AdContextHolder(GamRewardedInterstitialAdapter(adNetworkParams))
            else -> null
        }
    }

    /**
     * Passes the extra data, ad object, bidding data and ad unit id to AdRequestFactory with
     * NATIVE_AD; a null result means no bidding adapter.
     */
    private fun createNativeBidder(adNetworkParams: AdNetworkParams) : AdResult3? {
        return AdRequestFactory.createNativeAd(
           adNetworkParams.mediatorExtraData,
           adNetworkParams.adView,
           adNetworkParams.bidding,
           adNetworkParams.adUnitId,
           AdFormatType.NATIVE_AD
       )
    }

    /**
     * Unlike the other formats, a bidding result is wrapped in SimpleAdNetworkHandler rather than
     * AdContextHolder. ADMOB and GAM share createUnifiedNativeAdapter; IRONSOURCE, PREBID and any
     * other unlisted SDK yield null.
     */
    fun createNativeAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {
        if (adNetworkParams.hasBidding()) {
            val bidResult = createNativeBidder(adNetworkParams)
            if (bidResult != null) {
                return SimpleAdNetworkHandler(adNetworkParams, bidResult)
            }
        }

        val adObject = adNetworkParams.adView
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        return when (mediatorExtraData.adNetworkSdk) {
            AdSdk.ADMOB -> createUnifiedNativeAdapter(adNetworkParams)
            AdSdk.APPLOVIN -> (SimpleAdNetworkHandler(
                adNetworkParams,
                AdResult3(
                    MaxNativeAdJsonConverter(),
                    adObject?.let {
                        // Built only when adView is non-null; with a null adView the AdResult3 is
                        // still created, holding a null adapter.
                        AppLovinNativeAdapter(
                            adObject,
                            mediatorExtraData
                        )
                    }
                )))
            AdSdk.FACEBOOK -> (SimpleAdNetworkHandler(
                adNetworkParams,
                AdResult3(
                    FacebookNativeJsonSerializer(),
                    FacebookNativeAdWrapper(mediatorExtraData)
                )
            ))
            AdSdk.GAM -> createUnifiedNativeAdapter(adNetworkParams)
            AdSdk.INMOBI -> InMobiNativeAdapter2(adNetworkParams)
            AdSdk.MINTEGRAL -> (SimpleAdNetworkHandler(
                adNetworkParams,
                AdResult3(
                    JsonDataExtractor(),
                    MintegralNativeAd(adObject, mediatorExtraData)
                )
            ))

            AdSdk.VUNGLE -> NativeAdFactory(adNetworkParams)
            AdSdk.PANGLE -> PangleNativeAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoNativeAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetNativeAdapter2(adNetworkParams)
            AdSdk.BID_MACHINE -> NativeAdNetwork(adNetworkParams)
            else -> null
        }
    }

    /**
     * Same bidding-first order. As with interstitials, UNITY and MOLOCO are handled and MESON is
     * not.
     */
    fun createRewardedAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {
        if (adNetworkParams.hasBidding()) {
            AdRequestFactory.createForFormat(AdFormat.REWARDED, adNetworkParams)
                ?.let { return AdContextHolder(it) }
        }
        return when (adNetworkParams.mediatorExtraData.adNetworkSdk) {
            AdSdk.ADCOLONY -> AdContextHolder(AdColonyRewardedAdapter(adNetworkParams))
            AdSdk.ADMOB -> RewardedNetworkAdapter(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinAdNetwork(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostRewardedHandler(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookRewardedAdapter(adNetworkParams)
            AdSdk.FYBER -> AdContextHolder(FyberLoaderFactory().createLoader(adNetworkParams))
            AdSdk.GAM -> RewardedAdAdapter2(adNetworkParams)
            AdSdk.IRONSOURCE -> MaxIronSourceAdapter(adNetworkParams)
            AdSdk.INMOBI -> InMobiRewardedAdapter2(adNetworkParams)
            AdSdk.MINTEGRAL -> MintegralRewardedAdapter(adNetworkParams)
            AdSdk.PREBID -> AdContextHolder(PrebidRewardedVastAdapter2(adNetworkParams))
            AdSdk.VUNGLE -> AdMobRewardedAdapter(adNetworkParams)
            AdSdk.PANGLE -> PangleRewardedAdapter2(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoRewardedAdProvider(adNetworkParams)
            AdSdk.YANDEX -> RewardedAdLoader(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetAdapter(adNetworkParams)
            AdSdk.BID_MACHINE -> AdNetworkAdapter(adNetworkParams)
            AdSdk.UNITY -> MaxAdapter(adNetworkParams)
            AdSdk.MOLOCO -> MolocoAdapter(adNetworkParams)
            else -> null
        }
    }


    /**
     * Dispatches on mediatorExtraData.adFormat, so adNetworkSdk should already be resolved there.
     * Formats outside these five give null. Any Throwable from a builder, Errors included, is
     * logged through Logger2.logError and also gives null, so the result alone does not separate
     * an unsupported case from a failed one.
     */
    fun createFormatAdapter(adNetworkParams: AdNetworkParams): AdapterBase2? {
        try {
            val adFormat = adNetworkParams.mediatorExtraData.adFormat
            return when (adFormat) {
                AdFormat.BANNER -> createBannerAdapter(adNetworkParams)
                AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams)
                AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams)
                AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialAdapter(adNetworkParams)
                AdFormat.NATIVE -> createNativeAdapter(adNetworkParams)
                else -> null
            }
        } catch (e: Throwable) {
            Logger2.logError(e)
        }
        // Reached only after a caught throwable, since every branch of the when returns.
        return null
    }


    /**
     * Returns null while RemoteConfig is idle (without any lookup or report), when no SDK is found
     * (after sending an unsupported-SDK report), or when AdConfigManager says the found SDK does
     * not support the format. createAdapter passes the placement as mediatorAdUnitId and the ad
     * unit id as adNetworkDescription.
     */
    private fun resolveSdk(
        mediatorSdk: AdSdk,
        mediatorAdUnitId: String,
        isBiddingFlow: Boolean,
        adNetworkDescription: String,
        adFormat: AdFormat
    ): AdSdk? {

        if (RemoteConfig.instance.isIdle)
            return null

        // A bidding flow takes the mediator's SDK directly, skipping both lookups and
        // isSdkAllowed. Otherwise the placement map wins, and the adapter-name lookup is tried
        // only when it finds nothing; only that second result must pass isSdkAllowed. Example: a
        // description listed under APPLOVIN for this format resolves to APPLOVIN with no allow
        // check, while an unlisted one goes to getAdSdkByAdapterName2, where a null or refused
        // result becomes NONE.
        val resolvedSdk = if (isBiddingFlow) {
            mediatorSdk
        } else {
            (findSdkForPlacement(mediatorSdk, adNetworkDescription, adFormat)
                ?: AdConfigManager.instance.getAdSdkByAdapterName2(
                    mediatorSdk,
                    adNetworkDescription,
                    adFormat
                ).takeIf { sdk ->
                    sdk != null && isSdkAllowed(sdk, adFormat) // verifies that the resolved Sdk is allowed in the config
                } ?: AdSdk.NONE)
        }

        if (resolvedSdk == AdSdk.NONE) {
            reportUnsupportedSdk(mediatorSdk, mediatorAdUnitId, adNetworkDescription, adFormat)
            return null
        } else if (!AdConfigManager.instance.isFormatSupported(resolvedSdk, adFormat)) {
            // A found SDK that lacks support for this format returns null without a report.
            return null
        }

        return resolvedSdk
    }


    /**
     * The placement map f() goes from network SDK to formats to collections of descriptions.
     * Entries whose collection for adFormat contains the description are kept, and the first in
     * the map's iteration order wins. When both the mediator and the match are Google SDKs, the
     * mediator's own SDK is returned. Example: mediator GAM with a match under ADMOB gives GAM,
     * while mediator ADMOB with a match under APPLOVIN gives APPLOVIN. No configuration, no map or
     * no match gives null.
     */
    private fun findSdkForPlacement(
        mediatorSdk: AdSdk,
        adNetworkSdk: String,
        adFormat: AdFormat
    ): AdSdk? {
        val config = RemoteConfig.instance.configuration ?: return null
        val placements = config.f() ?: return null
        return placements.filter { (_, formats) ->
            formats.containsKey(adFormat)
        }.filter { (_, formats) ->
            formats[adFormat]?.contains(adNetworkSdk) == true
        }.entries.firstOrNull()?.key?.let { networkSdk ->
            if (isGoogleSdk(mediatorSdk) && isGoogleSdk(networkSdk)) {
                mediatorSdk
            } else {
                networkSdk
            }
        }
    }

    private fun isGoogleSdk(sdk: AdSdk): Boolean {
        return sdk == AdSdk.ADMOB || sdk == AdSdk.GAM
    }

    /**
     * True only when the configuration and its placement map exist and the given SDK's entry has a
     * key for adFormat; any missing step makes the chain null, and the == true check turns that
     * into false.
     */
    private fun hasFormatConfig(mediatorSdk: AdSdk, adFormat: AdFormat): Boolean {
        return RemoteConfig.instance.configuration?.f()?.filter { (k, _) ->
            k.equals(mediatorSdk)
        }?.values?.takeIf { it.isNotEmpty() }?.any { config ->
            config.containsKey(adFormat)
        } == true
    }


    /**
     * Sends an UNSUPPORTED_SDK event with the unmatched description plus the fresh-install,
     * SDK-ready and adapters-loaded flags as they stand at report time. The AdContent carries the
     * ad unit id, and adapterSdk and adFormat are set after construction.
     */
    private fun reportUnsupportedSdk(
        sdk: AdSdk,
        mediatorAdUnitId: String,
        description: String,
        format: AdFormat
    ) {
        Logger.sendEventWithBuilder(
            ErrorType.UNSUPPORTED_SDK,
            "Do not support Ad Network with this description: $description" +
                    "\nIs Fresh Install: ${RemoteConfig.instance.isFreshInstall}" +
                    "\nIs Initialization Done: ${RemoteConfig.instance.isSdkReady}" +
                    "\nAdapter Loaded? ${AdConfigManager.instance.hasAdapters()}",
            AdContent(mediatorAdUnitId, null).apply {
                this.adapterSdk = sdk
                this.adFormat = format
            }
        )
    }
}
