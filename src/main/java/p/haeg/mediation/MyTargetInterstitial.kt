/*
 * Verifies myTarget interstitials shown through a mediation SDK. The companion caches the myTarget
 * interstitial adapter config, and the loader passed to the base class wraps it in an ExoPlayer
 * video handler, so the cache is read while each instance is built. After construction the ad is
 * reported ready and attachAd wraps the displayed activity. When a video ad is displayed, the
 * activity is published as player data.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class MyTargetInterstitial(adNetworkParams: AdNetworkParams) :
    BaseAdVerifier(adNetworkParams, createLoader(adNetworkParams)) {

    companion object {

        /**
         * Filled when the companion initializes, which happens before any constructor runs, and
         * refreshed on pause. It is null when the config is not a MyTargetLoader.
         */
        var cachedRequest: MyTargetLoader? = null

        init {
            loadCachedRequest()
        }

        fun loadCachedRequest() {
            cachedRequest =
                AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetLoader
        }

        /**
         * Takes cachedRequest as it is at call time, so a refresh affects only instances created
         * afterwards.
         */
        fun createRequestParams(params: AdNetworkParams) = ExoPlayerVideoHandler(
            cachedRequest,
            PlayerParams(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL,
                AdMarkupType2.JSON,
                params.scope,
                AdObjectType.UNCACHEABLE,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
        )

        /**
         * Watches for myTarget's own activity class and tags events with the mediator SDK and
         * placement taken from the params.
         */
        fun createLoader(adNetworkParams: AdNetworkParams) =
            AdFeatureController(
                AdConfig5(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MYTARGET,
                    listOf("com.my.target.common.MyTargetActivity"),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placement,
                    createRequestParams(adNetworkParams)
                )
            )
    }

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Publishes only for a non-null activity whose attached ad info is an AdExtractor of VIDEO
        // type. Other content is displayed without this event.
        activity?.run {
            ((networkAdapter.adInfo) as? AdExtractor)?.getType()?.let {
                if (it == AdContentType.VIDEO) {
                    eventBus.publish(
                        AdEvent.ON_AD_PLAYER_DATA_READY,
                        this
                    )
                }
            }
        }
    }

    /**
     * Returns early when either argument is null, which leaves the previous networkAdapter in
     * place.
     */
    override fun attachAd(adActivity: Any?, mediatorExtraData: MediatorExtraData?) {
        adActivity ?: return
        mediatorExtraData ?: return
        networkAdapter = AdWrapper(
            adActivity,
            adInstance?.adParams?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adNetworkParams.adObject as AdExtractor,
            eventBus
        )
    }

    /**
     * Ignores data and returns the attached ad info's data when it is a JSONObject, otherwise
     * null.
     */
    override fun parseResult(data: Any): JSONObject? {
        return networkAdapter?.adInfo?.data as? JSONObject
    }

    override fun onAdPaused() {
        super.onAdPaused()
        // Reloads the cached config so that instances created later see the current adapter.
        loadCachedRequest()
    }

    override fun onAdPrepared(adObject: Any?) {
        notifyAdDisplayed(adObject)
    }

    /**
     * No ad is extracted here, and findAdObject hands back the parent unchanged as the ad object.
     */
    override fun extractAd(adObject: Any?): Any? = null
    override fun findAdObject(parent: Any?, fieldName: String?): Any? = parent
}
