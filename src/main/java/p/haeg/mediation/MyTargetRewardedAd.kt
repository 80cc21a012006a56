/*
 * Verifies a rewarded ad whose markup is JSON. The companion holds a loader taken from
 * AdConfigManager, first when the companion is initialized and again on every pause. It also picks
 * a player handler from the installed SDK version. Construction calls onAdReady. attachAd then
 * stores a new AdExtractor built from the loader in the params and wraps the ad object together
 * with it. parseResult returns the JSON held by that wrapper. A displayed activity triggers a
 * player-data-ready event only for video content.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MyTargetRewardedAd(
    adNetworkParams: AdNetworkParams,
) : BaseAdVerifier(adNetworkParams, createConfig(adNetworkParams)) {

    private companion object Factory {

        /**
         * Lives in the companion, so every instance shares it; a pause in any instance reloads it
         * for all of them.
         */
        private var loader: RewardedConfig? = null

        /**
         * Runs when the companion is first accessed, which happens at the first createConfig call.
         * That means loader is already set when createPlayer hands it to a player handler.
         */
        init {
            initLoader()
        }

        fun assignLoader(value: RewardedConfig?) {
            loader = value
        }

        private fun initLoader() = assignLoader(
            AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.REWARDED) as? RewardedConfig
        )

        fun createConfig(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createPlayer(adNetworkParams) as? AdRenderer
                )
            )
        }

        fun createPlayer(params: AdNetworkParams): Any {
            // Null when no adapter is registered for this SDK.
            val adapterBase =
                AdapterManager.instance.adapters[AdSdk.MYTARGET] as AdapterBase?

            return if (adapterBase != null) {
                // A negative comparison selects the media-player handler, which receives the
                // loader; otherwise a mute handler is built without it. The same media-player
                // handler is used when no adapter is registered.
                if (NetworkUtils.compareVersions(adapterBase.getSdkVersion(), "5.21.0") < 0) {
                    MyTargetRewardedPlayerHandler(
                        loader,
                        createPlayerSetup(params, AdObjectType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER)
                    )
                } else {
                    ExoPlayerMuteHandler(
                        createPlayerSetup(params, AdObjectType.MYTARGET_REWARDED_JSON_EXO_PLAYER)
                    )

                }
            } else {
                MyTargetRewardedPlayerHandler(
                    loader,
                    createPlayerSetup(params, AdObjectType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER)
                )
            }
        }

        fun createPlayerSetup(params: AdNetworkParams, adObjectType: AdObjectType): PlayerParams {
            return PlayerParams(
                adSdk = AdSdk.MYTARGET,
                adFormat = AdFormat.REWARDED,
                adDataType = AdMarkupType2.JSON,
                coroutineScope = params.scope,
                reflectionId = adObjectType,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = MyTargetRewardedAd::class.java.simpleName,
                playerConfigOwner = PlayerConfigOwner.AD
            )
        }
    }

    init {
        onAdReady(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Stops after the base handling when the activity is null or adInfo is not an AdExtractor;
        // only VIDEO content publishes the event.
        activity ?: return
        val adExtractor = networkAdapter.adInfo as? AdExtractor ?: return
        when (adExtractor.getType()) {
            AdContentType.VIDEO -> {
                eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
            }

            else -> return
        }
    }

    override fun parseResult(data: Any): JSONObject? {
        // Ignores data and reads the JSON from the wrapper's adInfo; the result is null until
        // attachAd has set networkAdapter, or when adInfo's data is not a JSONObject.
        return networkAdapter?.adInfo?.data as? JSONObject
    }

    override fun findAdObject(
        adObject: Any?,
        adType: String?
    ) = adObject

    /**
     * Always returns null; the ad object comes from attachAd instead.
     */
    override fun extractAd(adObject: Any?): Any? = null

    /**
     * Runs the base handling, then reloads the rewarded loader by calling `initLoader()`.
     */
    override fun onAdPaused() {
        super.onAdPaused()
        initLoader()
    }

    /**
     * Attaches an ad object and its extra data to the associated ad.
     * Stores a new [AdExtractor] in the network params and wraps the ad object in an [AdWrapper].
     *
     * @param adObject The ad object to be attached.
     *
     * @param extraData Additional data related to the ad, provided by the mediator.
     */
    override fun attachAd(
        adObject: Any?,
        extraData: MediatorExtraData?
    ) {
        adObject ?: return
        extraData ?: return

        // A fresh extractor is made on each attach and captures the loader as it is at that
        // moment. It is stored before the wrapper is built because the wrapper is given this same
        // object, read back from the params.
        adNetworkParams.adObject = AdExtractor(AdFormat.REWARDED, loader)

        networkAdapter = AdWrapper(
            adObject,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.REWARDED,
            extraData,
            adNetworkParams.adObject as AdExtractor,
            eventBus,
        )
    }

    /**
     * Shows the prepared ad by calling `showAd()`.
     *
     * @param adObject The prepared ad object, which will be shown.
     */
    override fun onAdPrepared(adObject: Any?) {
        showAd(adObject)
    }

}
