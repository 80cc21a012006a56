/*
 * Picks the data holder for one ad and then the adapter class. A loaded ad gets a rewarded
 * AdResponseData wrapping the result. Otherwise it gets an AdSdkDataLoader for the mediator's SDK
 * wrapping the ad view. create returns an adapter only while the holder is not ready, choosing by
 * the markup type the holder reports, and isReady, getNetworkName and destroy all act on that held
 * state.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkRouter : AdStatus {

    private var adapterState: BaseAdData<Any>? = null

    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {
        adapterState = if (adNetworkParams.isLoaded) {
            AdResponseData(AdFormat.REWARDED)
        } else {
            AdSdkDataLoader(adNetworkParams.mediatorExtraData.sdk)
        }
        adapterState?.setRef(
            WeakReference(
                if (adNetworkParams.isLoaded) adNetworkParams.result else adNetworkParams.adView
            )
        )
        if ( !isReady()) {
            // Stores the holder on the params that are then passed to the adapter constructor.
            adNetworkParams.adObject = adapterState
            // MRAID or unknown markup gets UnityRewardedAd, JSON gets JsonAdapter, VAST gets
            // UnityRewardedPlayerAd, and any other or null state returns null.
            return when (adapterState?.getState()) {
                AdMarkupType2.MRAID, AdMarkupType2.UNKNOWN -> {
                    UnityRewardedAd(adNetworkParams)
                }
                AdMarkupType2.JSON -> {
                    JsonAdapter(adNetworkParams)
                }
                AdMarkupType2.VAST -> {
                    UnityRewardedPlayerAd(adNetworkParams)
                }
                else -> null
            }
        }
        return null
    }

    override fun getNetworkName(): String? {
        return adapterState?.let { it.getAdId() }
    }

    override fun isReady(): Boolean {
        // False when no holder exists, e.g. before create or after destroy.
        return adapterState?.isReady() ?: false
    }

    override fun destroy() {
        adapterState?.clear()
        adapterState = null
    }

}
